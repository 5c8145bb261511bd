package billing.cache;

import androidx.lifecycle.ComputableLiveData;
import androidx.room.InvalidationTracker;

import java.util.Set;

public class PremiumInvalidationObserver extends InvalidationTracker.Observer {

    public final ComputableLiveData owner;

    public PremiumInvalidationObserver(ComputableLiveData owner, String firstTable, String... rest) {
        super(firstTable, rest);
        this.owner = owner;
    }

    /**
     * Ignores the table set it is given. Every callback calls invalidate() on the owner.
     */
    @Override
    public void onInvalidated(Set<String> tables) {
        owner.invalidate();
    }
}
