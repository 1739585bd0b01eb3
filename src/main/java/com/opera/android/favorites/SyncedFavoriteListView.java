/*
 * Shows favorites in an animated list and turns clicks into actions: plain favorites go to the
 * public listener, and folders expand or collapse in place with a two-stage animation. setAdapter
 * ties the adapter and this view to each other, and the adapter's change callbacks refresh the
 * list only while no animation runs. Clicks, long clicks and refreshes all read the adapter cast
 * to FavoriteAdapter.
 */
package com.opera.android.favorites;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.opera.android.custom_views.AnimatingListView;

import unnamed.BaseFavoriteAdapter;
import unnamed.Favorite;
import unnamed.FavoriteAdapter;
import unnamed.FavoriteAdapterListener;
import unnamed.FavoriteClickListener;
import unnamed.FavoriteFolder;
import unnamed.FavoriteItemCallback;

public class SyncedFavoriteListView extends AnimatingListView implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, FavoriteAdapterListener {

	/**
	 * Receives clicks and long clicks; while it is null every click is ignored, folder clicks
	 * included, so folders cannot expand either.
	 */
	public FavoriteClickListener listener;

	/**
	 * Each constructor sets the row height, later used for the folder slide distance, from the
	 * divider-height dimension.
	 */
	public SyncedFavoriteListView(Context context) {
		super(context);
		setItemHeight(getResources().getDimensionPixelSize(R.dimen.sync_list_divider_height));
	}

	public SyncedFavoriteListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setItemHeight(getResources().getDimensionPixelSize(R.dimen.sync_list_divider_height));
	}

	public SyncedFavoriteListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setItemHeight(getResources().getDimensionPixelSize(R.dimen.sync_list_divider_height));
	}

	/**
	 * Click registration happens only here, so a view built in code rather than inflated gets no
	 * click callbacks.
	 */
	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		setOnItemClickListener(this);
		setOnItemLongClickListener(this);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The adapter must be both a BaseFavoriteAdapter and a FavoriteAdapter, or the casts
		// throw. This view is first detached from the current adapter.
		FavoriteAdapter favoriteAdapter = (FavoriteAdapter) super.getAdapter();
		if (favoriteAdapter != null) {
			favoriteAdapter.removeListener(this);
		}
		if (adapter != null) {
			((BaseFavoriteAdapter)adapter).itemCallback = new FavoriteItemCallback(this);
			((FavoriteAdapter)adapter).addListener(this);
		}
		super.setAdapter(adapter);
	}


	/**
	 * Convenience method to cast the current adapter to FavoriteAdapter
	 * @return The currently set adapter
	 */
	public final FavoriteAdapter getFavoriteAdapter() {
		return (FavoriteAdapter) super.getAdapter();
	}

	/**
	 * Refreshes are skipped while animating; onItemChanged and onListReloaded follow the same
	 * rule.
	 */
	@Override
	public final void onListChanged() {
		if (!isAnimating()) {
			((FavoriteAdapter) super.getAdapter()).notifyDataSetChanged();
		}
	}

	@Override
	public final void onItemChanged(Favorite favorite) {
		if (!isAnimating()) {
			((FavoriteAdapter) super.getAdapter()).notifyDataSetChanged();
		}
	}

	@Override
	public final void onListReloaded() {
		if (!isAnimating()) {
			((FavoriteAdapter) super.getAdapter()).notifyDataSetChanged();
		}
	}

	private Favorite getItem(int position) {
		return ((FavoriteAdapter)super.getAdapter()).getFavorite(position);
	}

	private void animateAlpha(Favorite item, int startAlpha, int endAlpha, Runnable endAction) {
		animateItemAlpha(item.id, startAlpha, endAlpha, endAction);
	}

	private void animateTranslation(Favorite item, float from, float to, Runnable endAction) {
		animateItemTranslation(item.id, from, to, endAction);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (listener != null && !isAnimating()) {
			final Favorite favorite = getItem(position);

			if (favorite instanceof FavoriteFolder) {
				final FavoriteFolder folder = (FavoriteFolder)favorite;

				// Expand or collapse the folder with an animation
				pendingAnimation = true;

				// Collapse fades the folder row out, stores takeSnapshot() in snapshot, collapses
				// the folder in the adapter, then slides from the children's total height back to
				// 0; for 3 children and a 48 px row that is 144 px down to 0.
				if (((FavoriteAdapter)super.getAdapter()).isExpanded(folder)) {
					animateAlpha(folder, 255, 0, new Runnable() {
								@Override
								public void run() {
									snapshot = takeSnapshot();
									getFavoriteAdapter().setExpanded(folder, false);

									float translation = itemHeight * folder.getChildCount();
									animateTranslation(folder, translation, 0, animationEndAction);
								}
							});
				} else {
					// Expand runs the other way: slide down by the children's total height, then
					// expand in the adapter and fade the row back in.
					animateTranslation(folder, 0, itemHeight * folder.getChildCount(), new Runnable() {
								@Override
								public void run() {
									getFavoriteAdapter().setExpanded(folder, true);

									animateAlpha(folder, 0, 255, animationEndAction);
								}
							});
				}

			} else {
				listener.onFavoriteClicked(getItem(position));
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		if (listener != null && !isAnimating()) {
			final Favorite favorite = getItem(position);
			return listener.onFavoriteLongClicked(view, favorite);
		}
		// Returning false leaves the long click unconsumed when there is no listener or an
		// animation is running.
		return false;
	}

	// The primary action view is never animated
	@Override
	protected final boolean shouldAnimate(View view, int id) {
		return super.shouldAnimate(view, id) && view.getId() != R.id.sync_primary_action;
	}
}
