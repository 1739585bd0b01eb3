package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/** Opens a URI that a push names: web links in this browser, other URIs in their own app. */
public class UriAction {
    private final Uri uri;
    private final Bundle extras;

    public UriAction(Uri uri, Bundle extras) {
        this.uri = uri;
        this.extras = extras;
    }

    public Intent createIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String scheme = uri.getScheme();
        if ("http".equals(scheme) || "https".equals(scheme)) {
            intent.setPackage(context.getPackageName());
        }
        if (extras != null) {
            intent.putExtras(extras);
        }
        return intent;
    }
}
