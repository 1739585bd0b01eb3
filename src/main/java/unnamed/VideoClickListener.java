/*
 * Hears a video click, given as the URL of that video.
 */
package unnamed;

public interface VideoClickListener {
    void onVideoClick(String url);
}
