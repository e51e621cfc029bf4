/* Stand-in for Branch link properties: the link's feature. */
package b.a.b.b;

public class f {
    public String feature;

    public f a(String feature) {
        this.feature = feature;
        return this;
    }
}
