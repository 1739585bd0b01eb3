package com.opera.android.favorites;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import unnamed.Favorite;
import unnamed.FavoriteChange;
import unnamed.FavoriteChangeListener;
import unnamed.FavoriteFolder;
import unnamed.FolderPreviewIcon;

/**
 * Draws up to a 2x2 grid of preview icons for the first children of a folder, and refreshes them
 * when the folder's children are added, moved or removed.
 */
public class FavoriteSyncListFolder extends View implements FavoriteChangeListener {

	// How many cells we have
	private static final int COLUMNS = 2;
	private static final int ROWS = 2;
	private final int gap;

	// Which icons we will show
	private SparseArray<FolderPreviewIcon> itemViews = new SparseArray<FolderPreviewIcon>(COLUMNS * ROWS);
	private int cellSize; // Width and height of each cell
	private FavoriteFolder folder;

	public FavoriteSyncListFolder(Context context) {
		super(context);
		gap = getResources().getDimensionPixelSize(R.dimen.favorite_folder_icon_spacing);
	}

	public FavoriteSyncListFolder(Context context, AttributeSet attrs) {
		super(context, attrs);
		gap = getResources().getDimensionPixelSize(R.dimen.favorite_folder_icon_spacing);
	}

	public FavoriteSyncListFolder(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		gap = getResources().getDimensionPixelSize(R.dimen.favorite_folder_icon_spacing);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		// Calculate each cell size
		cellSize = ((right - left) - getPaddingLeft() - getPaddingRight() - (gap)) / COLUMNS;

		// Example: 200 px wide, 10 px padding on each side and an 8 px gap give (200 - 20 - 8) / 2
		// = 86 px cells. Icons are created at the current cell size, so they are rebuilt only when
		// the bounds changed, and only once a folder is set.
		if (changed && folder != null) {
			updateItems();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (int i = 0; i < itemViews.size(); i++) {
			// Cells fill row by row, so index 3 lands in row 1, column 1.
			int viewRow = i / COLUMNS;
			int viewColumn = i % COLUMNS;

			// Set translation for each subview
			int left = (viewColumn * (cellSize + gap)) + getPaddingLeft();
			int top = (viewRow * (cellSize + gap)) + getPaddingTop();

			// Save and restore around each cell so one cell's translation does not add onto the
			// next.
			int saveCount = canvas.save();
			canvas.translate(left, top);

			final FolderPreviewIcon itemView = itemViews.get(i);
			// An icon without a bitmap leaves its cell blank.
			if (itemView.bitmap != null) {
				canvas.drawRect(0, 0, itemView.size, itemView.size, itemView.paint);
			}

			// Set canvas to original origin
			canvas.restoreToCount(saveCount);
		}
	}


	public final void setFolder(FavoriteFolder folder) {
		// Setting the same folder again does nothing, so this view never registers as a listener
		// twice.
		if (this.folder != folder) {
			if (this.folder != null) {
				this.folder.removeListener(this);
			}
			this.folder = folder;
			if (this.folder != null) {
				this.folder.addListener(this);
			}
			// With no folder, every icon is released and dropped, so nothing is drawn.
			if (this.folder != null) {
				updateItems();
			} else if (itemViews.size() > 0) {
				for (int i = 0; i < itemViews.size(); i++) {
					itemViews.get(i).release();
				}
				itemViews.clear();
			}
			invalidate();
		}
	}

	// The icons should be updated when the folder changes
	private void updateItems() {
		// Only update if we know our size
		if (cellSize > 0) {
			// row is both the folder child index and the icon key, and is capped at four cells.
			int row = 0;
			while (row < ROWS * COLUMNS && row < folder.getChildCount()) {
				Favorite item = folder.getChild(row);
				FolderPreviewIcon view = itemViews.get(row);
				// An icon is replaced only when a different child (by reference) now sits in that
				// slot; otherwise it is just updated.
				if (view == null || item != view.favorite) {
					if (view != null) {
						view.release();
					}
					itemViews.put(row, new FolderPreviewIcon(this, item, cellSize));
				}
				itemViews.get(row).update();
				row++;
			}
			// Remove excessive icons
			while (row < itemViews.size()) {
				// Keys are always 0..size-1 here, so index row holds key row, and removing at index
				// row shrinks size until it equals row.
				itemViews.valueAt(row).release();
				itemViews.removeAt(row);
			}
			invalidate();
		}
	}

	@Override
	public final void onFavoriteChanged(Favorite favorite, int flags) {
		// flags must equal exactly one of these structural changes; any other value leaves the
		// icons as they are.
		if (flags == FavoriteChange.ADDED || flags == FavoriteChange.MOVED || flags == FavoriteChange.REMOVED) {
			updateItems();
		}
	}
}
