/*
 * Comment input with a text field and a send view. setTarget and reset clear the field and any
 * reply target. Send disables the field, prepares the text and enqueues a comment or reply request
 * on the comment service. A CommentPostListener then re-enables or refills the field and forwards
 * results to registered listeners. setEditing switches between collapsed single-line and expanded
 * multi-line editing, handles the keyboard and dimming, and notifies StateListeners.
 */
package com.opera.android.bar;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.opera.android.Dimmer;
import com.opera.android.custom_views.ObservableEditText;
import com.opera.android.custom_views.PrivateLinearLayout;
import com.opera.android.custom_views.StylingTextView;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppCore;
import unnamed.AppUtils;
import unnamed.Author;
import unnamed.ClickListeners;
import unnamed.ColorMath;
import unnamed.ColorPalette;
import unnamed.CommentInfo;
import unnamed.CommentPostListener;
import unnamed.CommentRequest;
import unnamed.CommentRequest$1;
import unnamed.CommentRequest$2;
import unnamed.CommentService$1;
import unnamed.CommentService$7;
import unnamed.CommentService$8;
import unnamed.CommentService$9;
import unnamed.CommentTarget;
import unnamed.DimensionUtils;
import unnamed.InputWatcher;
import unnamed.KeyboardDimmerListener;
import unnamed.ReplyTarget;
import unnamed.RequestCallback;
import unnamed.ResourceUtils;
import unnamed.StateListener;
import unnamed.ThemeAware;
import unnamed.Toaster;
import unnamed.UiThread;

public class EditCommentLayout extends PrivateLinearLayout implements View.OnClickListener, ThemeAware
{
	private final KeyboardDimmerListener keyboardListener = new KeyboardDimmerListener(this);
	public ObservableEditText editText;
	public Dimmer dimmer;
	/**
	 * When set, send posts a reply to this target instead of a top-level comment; reset clears it.
	 */
	public ReplyTarget replyTarget;
	private StylingTextView sendView;
	/**
	 * Current comment target; post results are dropped when it no longer matches the target they
	 * were made for.
	 */
	CommentTarget target;

	/**
	 * Notified from setEditing after each expand or collapse.
	 */
	private List<StateListener> listeners = new ArrayList<>();
	/**
	 * Receive the posted and result callbacks after this layout has handled them.
	 */
	List<CommentPostListener> commentListeners = new ArrayList<>();

	public EditCommentLayout(Context context)
	{
		super(context);
	}

	public EditCommentLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public EditCommentLayout(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	public final void addListener(StateListener listener)
	{
		listeners.add(listener);
	}

	public final void addCommentListener(CommentPostListener listener)
	{
		commentListeners.add(listener);
	}

	@Override
	public void onFinishInflate()
	{
		super.onFinishInflate();

		sendView = (StylingTextView) findViewById(R.id.send);
		sendView.setOnClickListener(ClickListeners.wrap(this));

		editText = (ObservableEditText) findViewById(R.id.edit_text);
		editText.setOnClickListener(ClickListeners.wrap(this));

		InputWatcher watcher = new InputWatcher(this);
		editText.listener = watcher;
		editText.addTextChangedListener(watcher);
		// Starts single-line unless the field already has focus.
		setMultiline(editText.isFocused());

		updateColors();
		setSendVisible(false);
	}

	public final void setTarget(CommentTarget target)
	{
		this.target = target;
		reset();
	}

	public final boolean hasTargetChanged(CommentTarget target)
	{
		// Compares ids only. Null to null is unchanged, null against non-null in either direction
		// is a change, and two targets with equal ids count as the same even if their other fields
		// differ.
		return (target == null && this.target != null)
			|| (target != null && (this.target == null || !target.id.equals(this.target.id)));
	}

	public final boolean isDisabled()
	{
		return !editText.isEnabled();
	}

	@Override
	public final void onThemeChanged()
	{
		updateColors();
	}

	@Override
	protected final void onSelectedStateChanged()
	{
		updateColors();
	}

	private void updateColors()
	{
		// The selected state uses a fixed resource color, otherwise the palette default; either
		// one is blended with a second resource color for the send text.
		int accentColor = isSelectedState()
				? ResourceUtils.getColor(getContext(), 2131689669)
				: ColorPalette.getDefaultColor();

		int textColor = ColorMath.blend(accentColor, ResourceUtils.getColor(getContext(), 2131689489));
		sendView.setTextColor(textColor);
	}

	@Override
	public void onClick(View v)
	{
		if (v == editText)
		{
			DimensionUtils.showKeyboard(editText);
		}
		else if (v == sendView)
		{
			// The field is disabled while the post is pending. clearInput, through reset or the
			// post-result listener, enables it again. When nothing is posted, it is enabled here.
			String rawText = editText.getText().toString();
			editText.setEnabled(false);
			editText.clearFocus();
			if (target != null)
			{
				if (replyTarget != null)
				{
					// Reply targets marked with the literal FAKE, or with an invalid author, are
					// refused: the field is re-enabled with its text kept and nothing is sent.
					if ("FAKE".equals(replyTarget.id) || "FAKE".equals(replyTarget.name) || Author.isInvalid(replyTarget.author))
					{
						editText.setEnabled(true);
						return;
					}
				}

				CommentPostListener listener = new CommentPostListener()
				{
					@Override
					public final void onCommentPosted(CommentTarget target, CommentInfo comment)
					{
						// A callback for a target the user has since left is ignored, and the
						// forwarded listeners do not hear of it either.
						if (!hasTargetChanged(target))
						{
							editText.setText("");
							Toaster.makeText(AppCore.getContext(), 2131296787, 2500).show(false);
							for (CommentPostListener commentListener : commentListeners)
							{
								commentListener.onCommentPosted(target, comment);
							}

						}
					}

					@Override
					public final void onCommentPostResult(CommentTarget target, boolean result, CommentInfo comment)
					{
						if (!hasTargetChanged(target))
						{
							// Success also drops the reply target and hint. Failure keeps the
							// reply target, re-enables the field and puts the comment's text back
							// into it.
							if (result)
							{
								reset();
							}
							else
							{
								clearInput();
								editText.setText(comment.text);
								Toaster.makeText(AppCore.getContext(), 2131296786, 2500).show(false);
							}

							for (CommentPostListener commentListener : commentListeners)
							{
								commentListener.onCommentPostResult(target, result, comment);
							}

						}
					}
				};
				CommentRequest request = new CommentRequest(target, listener);
				if (replyTarget != null)
				{
					String targetID = replyTarget.id;
					String targetName = replyTarget.name;
					Author targetAuthor = replyTarget.author;
					// The prepared text is what gets sent, while rawText travels with the request.
					// If the prepared text is empty, the field is re-enabled and nothing is sent.
					String text = request.prepareText(rawText);
					if (!TextUtils.isEmpty(text))
					{
						RequestCallback callback = new CommentRequest$2(request, targetID, targetName, targetAuthor);
						// When AppUtils.isEnabled is false, the callback's onSkipped runs instead
						// of enqueuing.
						if (!AppUtils.isEnabled())
							callback.onSkipped();
						else
							request.service.requestQueue.enqueue(
									new CommentService$8(request.service, callback, request.target, targetID, targetName, targetAuthor.token, text, rawText),
									new CommentService$9(request.service, callback, rawText));
					}
					else
						editText.setEnabled(true);
				}
				else
				{
					String text = request.prepareText(rawText);
					if (!TextUtils.isEmpty(text))
					{
						RequestCallback callback = new CommentRequest$1(request);
						if (!AppUtils.isEnabled())
							callback.onSkipped();
						else
							request.service.requestQueue.enqueue(
									new CommentService$1(request.service, callback, request.target, text, rawText),
									new CommentService$7(request.service, callback, rawText));
					}
					else
						editText.setEnabled(true);
				}
			}
			else
				editText.setEnabled(true);
		}
	}

	private void setSendVisible(boolean shouldShow)
	{
		if (shouldShow)
		{
			sendView.setVisibility(VISIBLE);
		}
		else
		{
			sendView.setVisibility(GONE);
		}

	}

	/**
	 * Re-enables the field as well as emptying it, which ends the pending-post lock set in
	 * onClick.
	 */
	final void clearInput()
	{
		editText.setText("");
		editText.setEnabled(true);
	}

	public final void setReplyHint(String name)
	{
		// For example, "x" gives the hint "@x:".
		editText.setHint('@' + name + ':');
	}

	public final void reset()
	{
		replyTarget = null;
		// Restores the default hint after a reply hint.
		editText.setHint(2131296406);
		clearInput();
	}

	private void setMultiline(boolean shouldExpand)
	{
		editText.setSingleLine(!shouldExpand);
		// Expanded editing allows up to seven lines; collapsed editing allows exactly one.
		editText.setMaxLines(shouldExpand ? 7 : 1);
		editText.setMinLines(1);
	}

	public static StylingTextView getSendView(EditCommentLayout layout)
	{
		return layout.sendView;
	}

	public static void setEditing(final EditCommentLayout layout, boolean visible)
	{
		if (visible)
		{
			// Multi-line input with suggestions while editing.
			layout.editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
			// Posted so the keyboard opens on a later UI pass, after setEditing has finished.
			UiThread.post(new Runnable()
			{
				@Override
				public final void run()
				{
					DimensionUtils.showKeyboard(layout.editText);
				}
			});
			if (layout.dimmer != null)
			{
				layout.dimmer.dim(layout.keyboardListener, 0, 0);
			}
		}
		else
		{
			// Collapsing trims surrounding whitespace and writes the text back after the switch to
			// no-suggestion input.
			String text = layout.editText.getText().toString().trim();
			DimensionUtils.hideKeyboard(layout.editText);
			layout.editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
			layout.editText.setText("");
			layout.editText.append(text);
			if (layout.dimmer != null)
			{
				layout.dimmer.undim(layout.keyboardListener);
			}
		}

		layout.setMultiline(visible);
		// Listeners such as the toolbar run after the line mode is set but before the send view is
		// shown or hidden.
		for (StateListener stateListener : layout.listeners)
		{
			stateListener.onStateChanged();
		}

		layout.setSendVisible(visible);
	}
}
