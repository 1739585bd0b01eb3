package unnamed;

import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaBrowserServiceCompat;

import java.util.List;

/** The app's media browser service: one root, whose children are the service's playable items. */
public abstract class MediaBrowserService extends MediaBrowserServiceCompat {
    /** Takes the result of a load. */
    public interface ResultCallback<T> {
        void sendResult(T result);
    }

    /** The root that a media browser client is given. */
    public static class BrowserRoot {
        public final String rootId;

        public BrowserRoot(String rootId) {
            this.rootId = rootId;
        }
    }

    /** Returns the root for an allowed client, or null to refuse it. */
    public abstract BrowserRoot onGetRoot(String clientPackageName, int clientUid);

    public abstract void onLoadChildren(ResultCallback<List<MediaBrowserCompat.MediaItem>> result);

    @Override
    public MediaBrowserServiceCompat.BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
        BrowserRoot root = onGetRoot(clientPackageName, clientUid);
        return root == null ? null : new MediaBrowserServiceCompat.BrowserRoot(root.rootId, null);
    }

    @Override
    public void onLoadChildren(String parentId, final Result<List<MediaBrowserCompat.MediaItem>> result) {
        onLoadChildren(new ResultCallback<List<MediaBrowserCompat.MediaItem>>() {
            @Override
            public void sendResult(List<MediaBrowserCompat.MediaItem> items) {
                result.sendResult(items);
            }
        });
    }
}
