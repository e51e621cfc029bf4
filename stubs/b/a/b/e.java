/* Stand-in for a Branch error: its message. */
package b.a.b;

public class e {
    private final String message;

    public e(String message) {
        this.message = message;
    }

    public String a() {
        return message;
    }
}
