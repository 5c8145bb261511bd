package billing.cache;

import java.util.Set;

/**
 * Subscription Invalidation observer
 **/
public class SubsInvalidationObserver extends g.u.f_2.c {

    public final g.o.b owner;

    public SubsInvalidationObserver(g.o.b owner, String firstTable, String... rest) {
        super(firstTable, rest);
        this.owner = owner;
    }

    /**
     * Ignores the table set it is given and always calls b() on the owner.
     */
    @Override
    public void a(Set<String> tables) {
        owner.b();
    }
}
