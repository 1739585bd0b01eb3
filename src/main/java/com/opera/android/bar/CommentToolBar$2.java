package com.opera.android.bar;

import java.util.List;

import unnamed.CommentCountInfo;
import unnamed.CommentListCallback;
import unnamed.CommentListResult;
import unnamed.CommentTarget;

/**
 * Applies the fetched count only while the bar still shows the requested target. An empty list
 * leaves the badge unchanged.
 */
final class CommentToolBar$2 implements CommentListCallback
{
	final CommentToolBar toolBar;
	final CommentTarget comment;

	CommentToolBar$2(CommentToolBar toolBar, CommentTarget comment)
	{
		this.toolBar = toolBar;
		this.comment = comment;
	}

	@Override
	public final void onResult(CommentListResult result)
	{
		if (!CommentToolBar.access$300(toolBar, comment))
		{
			final List<CommentCountInfo> list = (List<CommentCountInfo>) result.items;
			if (!list.isEmpty())
			{
				toolBar.countButton.setCount(list.get(0).count);
				toolBar.countButton.setShown(true);
			}
		}
	}
}
