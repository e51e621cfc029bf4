/*
 * Stand-in for Google Play services' task: already complete, with a result or an exception; completion
 * listeners are posted to the main looper.
 */
package com.google.android.gms.e;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class h<T> {
    private final T result;
    private final Exception exception;

    public h(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public boolean b() {
        return exception == null;
    }

    public T d() {
        return result;
    }

    public Exception e() {
        return exception;
    }

    public h<T> a(final c<T> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.a(this));
        return this;
    }

    public h<T> a(Activity activity, c<T> listener) {
        return a(listener);
    }
}
