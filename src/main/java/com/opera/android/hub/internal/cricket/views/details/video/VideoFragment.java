/*
 * Shows a scrollable list of videos inside a RecyclerView built in code, either for the single
 * match named by the MATCH_KEY argument or for all matches. onCreateView picks the layout policy
 * and an optional partner color. updateLayout then chooses between a one-column list and a
 * two-column grid, and onConfigurationChanged reruns that choice. A video click sends an analytics
 * event and launches the URL with a title, the referrer and the partner color. useLinearLayout and
 * itemDecoration carry the applied layout between these calls and are reset in onDestroyView.
 */
package com.opera.android.hub.internal.cricket.views.details.video;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.opera.android.hub.internal.cricket.views.common.ObservingRecyclerView;

import unnamed.ActivityLauncher;
import unnamed.AnalyticsEvent;
import unnamed.AppUtils;
import unnamed.ContentFragment;
import unnamed.EmptyView;
import unnamed.EventType;
import unnamed.MatchItem;
import unnamed.MatchListAdapter;
import unnamed.MatchStatus;
import unnamed.ReferrerProvider;
import unnamed.ResourceUtils;
import unnamed.SpacingDecoration;
import unnamed.VideoClickListener;
import unnamed.ViewLayoutPolicy;

public class VideoFragment extends ContentFragment {
    private ViewLayoutPolicy viewLayoutPolicy;
    private ObservingRecyclerView recyclerView;
    /**
     * Boxed so that null can mean no layout has been applied to the current view yet; updateLayout
     * then always installs one.
     */
    private Boolean useLinearLayout;

    /**
     * Kept so the previous decoration can be removed before another is added; otherwise spacing
     * would stack on each layout switch.
     */
    private RecyclerView.ItemDecoration itemDecoration;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup ignored, Bundle savedState) {
        String matchKey = arguments == null ? null : arguments.getString("MATCH_KEY");
        final Integer partnerColor;
        // Captured as final locals because the anonymous click listener reads them; hasKey also
        // selects between the match event and the all-videos event.
        final boolean hasKey = !TextUtils.isEmpty(matchKey);
        if (hasKey) {
            MatchItem item = AppUtils.getCricketManager(getContext()).getMatch(matchKey);
            viewLayoutPolicy = item.videoPolicy;
            // Completed matches use one color resource and every other status uses another; the
            // resulting color is passed to the launcher with each video.
            int colorId = item.status == MatchStatus.COMPLETED
                    ? 2131689583
                    : 2131689575;
            partnerColor = ResourceUtils.getColor(getContext(), colorId);
        } else {
            viewLayoutPolicy = AppUtils.getCricketManager(getContext()).videoPolicy;
            partnerColor = null;
        }

        recyclerView = new ObservingRecyclerView(getContext());
        recyclerView.setBackgroundColor(Color.WHITE);
        // Must run after recyclerView and viewLayoutPolicy are set, since updateLayout reads both.
        updateLayout();

        VideoClickListener listener = new VideoClickListener() {
            @Override
            public void onVideoClick(String url) {
                AppUtils.sendEvent(getContext(), new AnalyticsEvent(hasKey
                        ? EventType.MATCH_VIDEOS : EventType.ALL_VIDEOS));
                String referrer = ReferrerProvider.getReferrer();
                String title = getString(2131297532);

                ActivityLauncher.launch(VideoFragment.this, url, title,
                        referrer, partnerColor, null, null);
            }
        };

        // The same policy object is passed for both adapter parameters.
        recyclerView.setAdapter(new MatchListAdapter(viewLayoutPolicy, viewLayoutPolicy, listener));

        // Inflated with attachToRoot false, so the view is not added to the list as a child; it is
        // only wrapped as the list's empty view below.
        View emptyView = inflater.inflate(2130903225, recyclerView, false);
        // Replace the shown empty view only when it actually changes
        if (recyclerView.emptyView != null ? recyclerView.emptyView.view != emptyView : emptyView != null) {
            if (emptyView == null) {
                recyclerView.emptyView = null;
            } else {
                recyclerView.emptyView = new EmptyView(emptyView);
            }
            recyclerView.updateEmptyView();
        }

        return recyclerView;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Clearing the adapter and the decoration unhooks them from the old view, and resetting
        // useLinearLayout makes the next onCreateView install a fresh layout manager.
        recyclerView.setAdapter(null);
        clearDecoration();
        useLinearLayout = null;
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // This only changes anything when the new configuration flips the list-or-grid choice.
        updateLayout();
    }

    private void updateLayout() {
        boolean inPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // Portrait always gives a list. Landscape gives a list only when the policy prefers one,
        // and otherwise a two-column grid.
        boolean useLinLayout = inPortrait | viewLayoutPolicy.prefersLinearLayout();
        // Skips rebuilding when the choice is unchanged, so a rotation that keeps the same mode
        // keeps the current layout manager.
        if (useLinearLayout == null || useLinearLayout != useLinLayout) {
            useLinearLayout = useLinLayout;

            // Typed as LinearLayoutManager because GridLayoutManager extends it, so both branches
            // can share one variable.
            LinearLayoutManager layoutManager;
            SpacingDecoration newDecoration;
            if (useLinLayout) {
                int spacing = getResources().getDimensionPixelSize(2131493136);
                layoutManager = new LinearLayoutManager(getContext());
                newDecoration = new SpacingDecoration(true, spacing, 0, 0);
            } else {
                int spacing = getResources().getDimensionPixelSize(2131493135);
                int margin = getResources().getDimensionPixelSize(2131493134);
                layoutManager = new GridLayoutManager(getContext(), 2);
                DisplayMetrics dm = getResources().getDisplayMetrics();
                // The grid decoration gets an extra margin and the screen width in pixels; the
                // list decoration gets zero for both.
                newDecoration = new SpacingDecoration(false, spacing, margin, dm.widthPixels);
            }

            recyclerView.setLayoutManager(layoutManager);

            // The old decoration is removed before the new one is added, so only one spacing rule
            // applies at a time.
            clearDecoration();
            itemDecoration = newDecoration;
            recyclerView.addItemDecoration(itemDecoration);
        }
    }

    private void clearDecoration() {
        if (itemDecoration != null) {
            recyclerView.removeItemDecoration(itemDecoration);
            itemDecoration = null;
        }
    }
}
