/* Stand-in for Facebook's app event logger (no upload): keeps each event's name and parameters. */
package com.facebook.a;

import android.content.Context;
import android.os.Bundle;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

public class g {
    public static final List<String> names = new ArrayList<>();
    public static final List<Bundle> params = new ArrayList<>();

    public static g a(Context context) {
        return new g();
    }

    public void a(String name) {
        a(name, null);
    }

    public void a(String name, Bundle parameters) {
        names.add(name);
        params.add(parameters);
    }

    /**
     * This logs the event as "purchase" with amount and currency as strings, unlike Facebook,
     * which logs fb_mobile_purchase with the amount as its value to sum.
     */
    public void a(BigDecimal amount, Currency currency) {
        Bundle purchase = new Bundle();
        purchase.putString("amount", amount.toString());
        purchase.putString("currency", currency.getCurrencyCode());
        a("purchase", purchase);
    }
}
