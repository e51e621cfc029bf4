/* Stand-in for Branch's currency type: null for a code that names no currency. */
package b.a.b.b;

import java.util.Currency;

public class e {
    public final Currency currency;

    private e(Currency currency) {
        this.currency = currency;
    }

    public static e a(String code) {
        try {
            return new e(Currency.getInstance(code));
        } catch (IllegalArgumentException | NullPointerException ex) {
            return null;
        }
    }
}
