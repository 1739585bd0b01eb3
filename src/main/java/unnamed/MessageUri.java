package unnamed;

import android.content.ContentUris;
import android.net.Uri;

import com.opera.android.news.newsfeed.internal.cache.NewsfeedContentProvider;

/** The URI of one row that NewsfeedContentProvider stored under "message". */
public class MessageUri {

    public static Uri buildUri(long id) {
        return ContentUris.withAppendedId(Uri.withAppendedPath(NewsfeedContentProvider.contentUri, "message"), id);
    }
}
