package com.opera.android.bar;

import unnamed.DimensionUtils;

/**
 * Opens the keyboard on a later UI pass, after setEditing has finished.
 */
final class EditCommentLayout$2 implements Runnable
{
	final EditCommentLayout layout;

	EditCommentLayout$2(EditCommentLayout layout)
	{
		this.layout = layout;
	}

	@Override
	public final void run()
	{
		DimensionUtils.showKeyboard(layout.editText);
	}
}
