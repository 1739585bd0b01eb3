package com.opera.android.bar;

import unnamed.CommentChangeListener;
import unnamed.CommentInfo;
import unnamed.CommentTarget;

/**
 * Keeps the badge in step with local additions and removals. Events for another target, or not
 * marked important, are ignored.
 */
public final class CommentToolBar$1 implements CommentChangeListener
{
	final CommentToolBar toolBar;

	CommentToolBar$1(CommentToolBar toolBar)
	{
		this.toolBar = toolBar;
	}

	@Override
	public final void onCommentAdded(CommentTarget target, boolean important, CommentInfo comment)
	{
		if (CommentToolBar.access$300(toolBar, target) || !important) {
			return;
		}

		CommentCountButton button = toolBar.countButton;
		button.setCount(button.count + 1);
		toolBar.countButton.setShown(true);
	}

	@Override
	public final void onCommentsRemoved(CommentTarget target, boolean important, CommentInfo lastComment, int removedCount)
	{
		if (CommentToolBar.access$300(toolBar, target) || !important) {
			return;
		}

		CommentCountButton button = toolBar.countButton;
		// Clamped at 0, so removing 3 from a count of 2 shows 0, not -1.
		button.setCount(Math.max(button.count - removedCount, 0));
		toolBar.countButton.setShown(true);
	}

	/**
	 * Score, state, load and update events leave the count unchanged.
	 */
	@Override
	public final void onCommentScoreChanged(CommentTarget target, CommentInfo comment, int diff) {
	}

	@Override
	public final void onCommentStateChanged(CommentTarget target, boolean important, CommentInfo comment,
											boolean updateThread) {
	}

	@Override
	public final void onCommentLoaded(CommentTarget target, CommentInfo comment) {
	}

	@Override
	public final void onCommentUpdated(CommentTarget target, CommentInfo comment, boolean updateThread) {
	}
}
