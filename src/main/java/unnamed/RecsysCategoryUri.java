package unnamed;

import android.content.ContentUris;
import android.net.Uri;

import com.opera.android.news.recsys.internal.cache.RecsysContentProvider;

/** The URI of one row that RecsysContentProvider stored under "category". */
public class RecsysCategoryUri {

    public static Uri buildUri(long id) {
        return ContentUris.withAppendedId(Uri.withAppendedPath(RecsysContentProvider.contentUri, "category"), id);
    }
}
