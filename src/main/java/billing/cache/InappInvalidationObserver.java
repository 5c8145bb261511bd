package billing.cache;

import androidx.lifecycle.ComputableLiveData;
import androidx.room.InvalidationTracker;

import java.util.Set;

/**
 * Inapp Invalidation observer
 **/
public class InappInvalidationObserver extends InvalidationTracker.Observer {

    public final ComputableLiveData owner;

    public InappInvalidationObserver(ComputableLiveData owner, String firstTable, String... rest) {
        super(firstTable, rest);
        this.owner = owner;
    }

    /**
     * Ignores the table set it is given and always calls invalidate() on the owner.
     */
    @Override
    public void onInvalidated(Set<String> tables) {
        owner.invalidate();
    }
}
