/*
 * Stand-in for the Branch link SDK (no server): a session reads the launching link's query into the
 * referring params, marks a link of LINK_HOST as clicked and the install's first session as such, and
 * keeps the identity. A link of LINK_HOST without a path names no link: that is an error.
 */
package b.a.b;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import org.json.JSONException;
import org.json.JSONObject;

public class c_2 {
    public static final String LINK_HOST = "share.link.invalid";
    private static c_2 instance;
    private boolean sessionStarted;
    public String identity;

    public static c_2 b() {
        if (instance == null) {
            instance = new c_2();
        }
        return instance;
    }

    public void a(final f callback, Uri link, Activity activity) {
        JSONObject params = new JSONObject();
        e error = null;
        try {
            boolean ours = link != null && LINK_HOST.equals(link.getHost());
            if (ours && link.getPathSegments().isEmpty()) {
                error = new e("No link at " + link);
            } else if (ours) {
                for (String key : link.getQueryParameterNames()) {
                    params.put(key, link.getQueryParameter(key));
                }
                params.put(m.a_2.Clicked_Branch_Link.a(), true);
            }
            params.put(m.a_2.IsFirstSession.a(), !sessionStarted);
        } catch (JSONException ex) {
            error = new e(ex.getMessage());
        }
        sessionStarted = true;
        post(callback, params, error);
    }

    public void a(String userId, f callback) {
        identity = userId;
        post(callback, new JSONObject(), null);
    }

    private static void post(final f callback, final JSONObject params, final e error) {
        new Handler(Looper.getMainLooper()).post(() -> callback.a(params, error));
    }

    public interface f {
        void a(JSONObject referringParams, e error);
    }

    public interface c {
        void a(String sharedLink);

        void a();

        void a(String sharedLink, String sharedChannel, e error);

        void b();
    }

    public interface b_2 {
        void a(String link, e error);
    }
}
