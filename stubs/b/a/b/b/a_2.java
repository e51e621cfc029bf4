/* Stand-in for Branch's standard events. */
package b.a.b.b;

public enum a_2 {
    PURCHASE
}
