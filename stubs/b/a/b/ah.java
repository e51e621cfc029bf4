/* Stand-in for Branch's share sheet options. */
package b.a.b;

public class ah {
    public enum a_2 {
        FACEBOOK, EMAIL, MESSAGE, TWITTER
    }
}
