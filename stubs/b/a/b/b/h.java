/* Stand-in for Branch's share sheet style: message title and text, chooser title, options. */
package b.a.b.b;

import android.content.Context;
import b.a.b.ah;
import java.util.ArrayList;
import java.util.List;

public class h {
    public final String messageTitle;
    public final String messageBody;
    public final List<ah.a_2> options = new ArrayList<>();
    public boolean copyUrl;
    public String sharingTitle;

    /**
     * The context is ignored here, whereas Branch's own style keeps it to load its default icons.
     */
    public h(Context context, String messageTitle, String messageBody) {
        this.messageTitle = messageTitle;
        this.messageBody = messageBody;
    }

    public h a(ah.a_2 option) {
        options.add(option);
        return this;
    }

    public h a(boolean copyUrl) {
        this.copyUrl = copyUrl;
        return this;
    }

    public h a(String sharingTitle) {
        this.sharingTitle = sharingTitle;
        return this;
    }
}
