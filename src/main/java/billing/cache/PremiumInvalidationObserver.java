package billing.cache;

import java.util.Set;

public class PremiumInvalidationObserver extends g.u.f_2.c {

    public final g.o.b owner;

    public PremiumInvalidationObserver(g.o.b owner, String firstTable, String... rest) {
        super(firstTable, rest);
        this.owner = owner;
    }

    /**
     * Ignores the table set it is given. Every callback calls b() on the owner.
     */
    @Override
    public void a(Set<String> tables) {
        owner.b();
    }
}
