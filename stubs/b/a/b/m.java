/* Stand-in for Branch's referring-params keys. */
package b.a.b;

public class m {
    /**
     * Only two of Branch's many keys.
     */
    public enum a_2 {
        Clicked_Branch_Link("+clicked_branch_link"), IsFirstSession("+is_first_session");

        private final String key;

        a_2(String key) {
            this.key = key;
        }

        public String a() {
            return key;
        }
    }
}
