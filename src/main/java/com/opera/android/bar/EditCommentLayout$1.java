package com.opera.android.bar;

import java.util.Iterator;

import unnamed.AppCore;
import unnamed.CommentInfo;
import unnamed.CommentPostListener;
import unnamed.CommentTarget;
import unnamed.Toaster;

/**
 * Acts only while the layout still shows the target the post belongs to, then forwards the event
 * to commentListeners.
 */
public final class EditCommentLayout$1 implements CommentPostListener
{
	final EditCommentLayout layout;

	EditCommentLayout$1(EditCommentLayout layout)
	{
		this.layout = layout;
	}

	@Override
	public final void onCommentPosted(CommentTarget target, CommentInfo comment)
	{
		if (!layout.hasTargetChanged(target))
		{
			layout.editText.setText("");
			Toaster.makeText(AppCore.getContext(), 2131296787, 2500).show(false);
			Iterator i = layout.commentListeners.iterator();

			while (i.hasNext())
			{
				CommentPostListener listener = (CommentPostListener) i.next();
				listener.onCommentPosted(target, comment);
			}

		}
	}

	@Override
	public final void onCommentPostResult(CommentTarget target, boolean result, CommentInfo comment)
	{
		// Success fully resets the field and drops any reply target. Failure re-enables the field
		// and restores the comment's text.
		if (!layout.hasTargetChanged(target))
		{
			if (result)
			{
				layout.reset();
			}
			else
			{
				layout.clearInput();
				layout.editText.setText(comment.text);
				Toaster.makeText(AppCore.getContext(), 2131296786, 2500).show(false);
			}

			Iterator i = layout.commentListeners.iterator();

			while (i.hasNext())
			{
				CommentPostListener listener = (CommentPostListener) i.next();
				listener.onCommentPostResult(target, result, comment);
			}

		}
	}
}
