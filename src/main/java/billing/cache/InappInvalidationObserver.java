package billing.cache;

import java.util.Set;

/**
 * Inapp Invalidation observer
 **/
public class InappInvalidationObserver extends g.u.f_2.c {

    public final g.o.b owner;

    public InappInvalidationObserver(g.o.b owner, String firstTable, String... rest) {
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
