package unnamed;

import android.content.ContentUris;
import android.net.Uri;

import com.opera.android.news.newsfeed.internal.cache.NewsfeedContentProvider;

/** The URI of one row that NewsfeedContentProvider stored under "feedback_reasons". */
public class FeedbackReasonUri {

    public static Uri buildUri(long id) {
        return ContentUris.withAppendedId(Uri.withAppendedPath(NewsfeedContentProvider.contentUri, "feedback_reasons"), id);
    }
}
