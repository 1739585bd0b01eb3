/*
 * Comment toolbar with an action button, a separator, a count badge and an edit field. update
 * takes new comment data, works out the login state and the target, and on a target change resets
 * the edit field and asks the comment service for the count. The listener, active between attach
 * and detach, adjusts the badge as comments are added or removed. Clicks become event bus posts,
 * and focus changes arrive through onStateChanged to hide the other controls while editing.
 */
package com.opera.android.bar;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.opera.android.custom_views.PrivateLinearLayout;
import com.opera.android.custom_views.StylingImageView;

import java.util.List;

import unnamed.AppCore;
import unnamed.AppUtils;
import unnamed.ActionEvent;
import unnamed.ActionType;
import unnamed.CommentChangeListener;
import unnamed.CommentCountInfo;
import unnamed.CommentData;
import unnamed.CommentInfo;
import unnamed.CommentLifecycle;
import unnamed.CommentListCallback;
import unnamed.CommentListResult;
import unnamed.CommentService;
import unnamed.CommentTarget;
import unnamed.ClickListeners;
import unnamed.EventBus;
import unnamed.OpenCommentsEvent;
import unnamed.ShowCommentEvent;
import unnamed.StateListener;
import unnamed.ThreadMode;
import unnamed.ToggleActionEvent;
import unnamed.ToolBarUpdater;

public class CommentToolBar extends PrivateLinearLayout implements View.OnClickListener, StateListener
{
	public StylingImageView actionButton;
	CommentCountButton countButton;
	public View separator;
	public EditCommentLayout editLayout;

	private CommentData data;
	private boolean loggedIn;
	/**
	 * Read only when controls are shown; when false, the action button and separator keep whatever
	 * visibility they had.
	 */
	public boolean showExtras;

	public static void doNothing() {}

	private final CommentChangeListener listener = new CommentChangeListener()
	{
		@Override
		public final void onCommentAdded(CommentTarget target, boolean important, CommentInfo comment)
		{
			// Events for another target, or for comments that are not important, leave the badge
			// alone.
			if (hasTargetChanged(target) || !important) {
				return;
			}

			countButton.setCount(countButton.count + 1);
			countButton.setShown(true);
		}

		@Override
		public final void onCommentsRemoved(CommentTarget target, boolean important, CommentInfo lastComment, int removedCount)
		{
			if (hasTargetChanged(target) || !important) {
				return;
			}

			// Clamped at zero, so removing 2 from a count of 1 shows 0 rather than -1.
			countButton.setCount(Math.max(countButton.count - removedCount, 0));
			countButton.setShown(true);
		}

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
	};
	private CommentLifecycle lifecycleHelper;

	public CommentToolBar(Context context)
	{
		super(context);
	}

	public CommentToolBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public CommentToolBar(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	@Override
	public void onFinishInflate()
	{
		super.onFinishInflate();

		actionButton = (StylingImageView) findViewById(R.id.action_button);
		actionButton.setOnClickListener(ClickListeners.wrap(this));

		countButton = (CommentCountButton) findViewById(R.id.count_button);
		countButton.setOnClickListener(ClickListeners.wrap(this));

		separator = findViewById(R.id.separator);
		separator.setOnClickListener(ClickListeners.wrap(this));

		editLayout = (EditCommentLayout) findViewById(R.id.edit_layout);
		editLayout.setBackgroundResource(0);
		editLayout.addListener(this);

		setControlsVisible(false);

		EventBus.subscribe(new ToolBarUpdater(this), ThreadMode.Main);
		// lifecycleHelper is created only here, so the view must be inflated before it is attached
		// or onAttachedToWindow finds it null.
		lifecycleHelper = new CommentLifecycle(listener);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Listener delivery runs only while the view is attached; stop in onDetachedFromWindow
		// ends it.
		lifecycleHelper.start();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		lifecycleHelper.stop();
	}

	public final boolean hasCommentFocus()
	{
		return editLayout.editText.hasFocus();
	}

	public final void resetCount()
	{
		countButton.setCount(0);
		countButton.setShown(false);
	}

	@Override
	public void onClick(View v) {
		if (v == actionButton) {
			// Logged-in users toggle the action; everyone else gets a default action event.
			if (loggedIn)
				EventBus.post(new ToggleActionEvent());
			else
				EventBus.post(new ActionEvent(ActionType.DEFAULT));
		} else if (v == separator) {
			EventBus.post(new OpenCommentsEvent());
		} else if (v == countButton) {
			// Clears any reply in progress before showing the target's comments; with no target,
			// nothing is posted.
			editLayout.reset();
			CommentTarget target = editLayout.target;
			if (target != null)
				EventBus.post(new ShowCommentEvent(target));
		}
	}

	private boolean hasTargetChanged(CommentTarget target)
	{
		return editLayout.hasTargetChanged(target);
	}

	/**
	 * True hides all three controls. onStateChanged passes the edit field's focus, so the controls
	 * vanish while typing.
	 */
	private void setControlsVisible(boolean shouldHide)
	{
		if (shouldHide)
		{
			actionButton.setVisibility(GONE);
			separator.setVisibility(GONE);
			countButton.setVisibility(GONE);
		}
		else
		{
			if (showExtras)
			{
				actionButton.setVisibility(VISIBLE);
				separator.setVisibility(VISIBLE);
			}
			countButton.setVisibility(VISIBLE);
		}
	}

	@Override
	public final void onStateChanged()
	{
		setControlsVisible(hasCommentFocus());
	}

	public static void update(final CommentToolBar toolBar, CommentData data)
	{
		toolBar.data = data;
		// Null data counts as logged out.
		toolBar.loggedIn = toolBar.data != null && toolBar.data.isLoggedIn();

		// The icon depends only on login state. For logged-out users the button stays enabled when
		// the data allows replies.
		final int imageId = toolBar.loggedIn ? 2131297367 : 2131297362;
		toolBar.actionButton.setImageResource(imageId);
		toolBar.actionButton.setEnabled(toolBar.loggedIn || (toolBar.data != null && toolBar.data.canReply()));

		CommentTarget newTarget;
		if (toolBar.data == null)
			newTarget = null;
		else
		{
			final String id = toolBar.data.getId();
			final String url = toolBar.data.getUrl();
			final String creator = toolBar.data.getAuthor();
			// A target needs a non-empty id, url and author; a missing title goes through orEmpty.
			if (TextUtils.isEmpty(id) || TextUtils.isEmpty(url) || TextUtils.isEmpty(creator))
				newTarget = null;
			else
				newTarget = new CommentTarget(id, url, AppUtils.orEmpty(toolBar.data.getTitle()), creator);
		}

		// Targets compare by id only, so new data with the same id leaves the edit field and badge
		// untouched and requests no count.
		if (toolBar.hasTargetChanged(newTarget))
		{
			toolBar.editLayout.setTarget(newTarget);

			// The badge is not cleared on a target change; it changes only when a non-empty count
			// list arrives.
			if (AppUtils.isEnabled())
			{
				final CommentTarget target = toolBar.editLayout.target;
				if (target != null)
				{
					final CommentService service = AppCore.getInstance().getServices().commentService;
					// Remembers the target it was requested for, so a late result for an older
					// target is dropped. An empty list leaves the badge unchanged.
					final CommentListCallback onResult = new CommentListCallback()
					{
						@Override
						public final void onResult(CommentListResult result)
						{
							if (!toolBar.hasTargetChanged(target))
							{
								// Only the first entry's count is used.
								final List<CommentCountInfo> list = (List<CommentCountInfo>) result.items;
								if (!list.isEmpty())
								{
									toolBar.countButton.setCount(list.get(0).count);
									toolBar.countButton.setShown(true);
								}
							}
						}
					};
					// Without an account no request is sent, and the badge keeps its previous
					// value.
					if (AppUtils.isEnabled() && service.account != null)
					{
						service.apiFactory.forAccount(service.account).requestCommentCount(onResult, target);
					}
				}
			}
		}
	}
}
