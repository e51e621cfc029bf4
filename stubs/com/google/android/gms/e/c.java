/* Stand-in for Google Play services' task completion listener. */
package com.google.android.gms.e;

public interface c<T> {
    void a(h<T> task);
}
