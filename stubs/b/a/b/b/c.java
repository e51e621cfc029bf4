/* Stand-in for a Branch commerce event (no upload): logging keeps it with its fields. */
package b.a.b.b;

import android.content.Context;
import java.util.ArrayList;
import java.util.List;

public class c {
    public static final List<c> logged = new ArrayList<>();
    public final a_2 type;
    public String product;
    public e currency;
    public double revenue;
    public String orderId;

    public c(a_2 type) {
        this.type = type;
    }

    public c a(String product) {
        this.product = product;
        return this;
    }

    public c a(e currency) {
        this.currency = currency;
        return this;
    }

    public c a(double revenue) {
        this.revenue = revenue;
        return this;
    }

    public c b(String orderId) {
        this.orderId = orderId;
        return this;
    }

    /**
     * Only appends this event to logged; Branch would send it to its servers.
     */
    public void a(Context context) {
        logged.add(this);
    }
}
