/*
 * Stand-in for Branch's shared object: its link is made locally from its id and metadata on
 * c_2.LINK_HOST (a host that cannot resolve); sharing starts an ACTION_SEND chooser.
 */
package b.a.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import b.a.b.b.f;
import b.a.b.b.h;
import b.a.b.c_2;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class a_2 {
    public static final List<String> userActions = new ArrayList<>();
    private final Map<String, String> metadata = new LinkedHashMap<>();
    private String id;
    private String title;
    private String description;
    public String imageUrl;

    public a_2 a(String id) {
        this.id = id;
        return this;
    }

    public a_2 b(String title) {
        this.title = title;
        return this;
    }

    public a_2 c(String description) {
        this.description = description;
        return this;
    }

    public a_2 d(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    public a_2 a(String key, String value) {
        metadata.put(key, value);
        return this;
    }

    public String c() {
        return description;
    }

    public String d() {
        return title;
    }

    public void e(String action) {
        userActions.add(action);
    }

    private String link(f properties) {
        Uri.Builder builder = new Uri.Builder().scheme("https").authority(c_2.LINK_HOST).appendPath(id);
        for (Map.Entry<String, String> entry : metadata.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        return builder.appendQueryParameter("feature", properties.feature).build().toString();
    }

    public void a(Activity activity, f properties, h style, final c_2.c listener) {
        final String link = link(properties);
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, style.messageTitle)
                .putExtra(Intent.EXTRA_TEXT, style.messageBody + " " + link);
        activity.startActivity(Intent.createChooser(send, style.sharingTitle));
        // In this stub the listener hears of the open and of the link on the next main-loop turn
        // without any target being picked, whereas Branch's share sheet waits for the user's
        // choice.
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.a();
            listener.a(link);
        });
    }

    public void a(Context context, f properties, final c_2.b_2 callback) {
        final String link = link(properties);
        new Handler(Looper.getMainLooper()).post(() -> callback.a(link, null));
    }
}
