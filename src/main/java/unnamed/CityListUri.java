package unnamed;

import android.content.ContentUris;
import android.net.Uri;

import com.opera.android.news.newsfeed.internal.cache.NewsfeedContentProvider;

/** The URI of one row that NewsfeedContentProvider stored under "citylist". */
public class CityListUri {

    public static Uri buildUri(long id) {
        return ContentUris.withAppendedId(Uri.withAppendedPath(NewsfeedContentProvider.contentUri, "citylist"), id);
    }
}
