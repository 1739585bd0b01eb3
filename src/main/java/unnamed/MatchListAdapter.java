/*
 * Turns a ViewLayoutPolicy's video list into one plain text row per video. Each click passes that
 * video's URL to the VideoClickListener.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.opera.android.hub.internal.cricket.videosapi.VideoResponse;

/** Lists the videos by title. A click hands the video's address to the listener. */
public class MatchListAdapter extends ObservingAdapter<RecyclerView.ViewHolder> {
    private final ViewLayoutPolicy videos;
    private final VideoClickListener listener;

    public MatchListAdapter(ViewLayoutPolicy videos, DataSource loadState, VideoClickListener listener) {
        super(videos, loadState);
        this.videos = videos;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // Reads the list on every call, so the count follows whatever the policy holds now.
        return videos.getVideos().size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView title = new TextView(parent.getContext());
        int padding = DensityUtils.dpToPx(16);
        title.setPadding(padding, padding, padding, padding);
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the padded
        // TextView; there is only one view type.
        return new RecyclerView.ViewHolder(title) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final VideoResponse.Video video = videos.getVideos().get(position);
        ((TextView) holder.itemView).setText(video.title);
        // The listener is set again on every bind because rows are recycled. The captured video
        // makes a click report the video bound at that moment.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onVideoClick(video.url);
            }
        });
    }
}
