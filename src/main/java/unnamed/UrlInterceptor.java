package unnamed;

import android.net.Uri;

/** Decides which web links the browser opens itself instead of handing them to another app. */
public class UrlInterceptor {
    /** Store pages belong to the store app; every other web page opens in the browser. */
    public static boolean shouldIntercept(String url) {
        Uri uri = Uri.parse(url);
        return !("play.google.com".equals(uri.getHost()) && uri.getPath() != null && uri.getPath().startsWith("/store"));
    }
}
