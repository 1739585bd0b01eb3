/*
 * Shows a popup that asks the user to continue or cancel, and reports the outcome once through a
 * DisableDataCallback. createDescriptor builds the popup's descriptor; the callback is handed to
 * the popup only when its layout loads, and a cancelled load reports onClosed(null) instead. After
 * loading, whichever comes first reports to the callback and then sets it to null: the continue
 * button, the cancel button, dismiss() or clearCallback.
 */
package com.opera.android.browser;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.opera.android.R;

import unnamed.ActionType;
import unnamed.BasePopupView;
import unnamed.DataSettingsPopupControllers;
import unnamed.DisableDataCallback;
import unnamed.PopupContainer;
import unnamed.PopupController;
import unnamed.PopupDescriptor;
import unnamed.PopupHost;
import unnamed.PopupLoadListener;
import unnamed.SafeClickListener;

public class TemporaryDisableDataSettingsPopup extends BasePopupView {
	/**
	 * Set only by the descriptor's load listener; null before load and after any outcome has been
	 * reported.
	 */
	DisableDataCallback callback;

	/**
	 * Reports CLEARED without closing the popup, so a later dismiss finds no callback and reports
	 * nothing.
	 */
	public static void clearCallback(TemporaryDisableDataSettingsPopup popup) {
		if (popup.callback != null) {
			popup.callback.onClosed(ActionType.CLEARED);
			popup.callback = null;
		}
	}

	public static PopupDescriptor createDescriptor(final DisableDataCallback callback) {
		return new PopupDescriptor(R.layout.temporary_disable_data_settings, new PopupLoadListener() {
			@Override
			public final void onLoad(PopupHost host) {
				((TemporaryDisableDataSettingsPopup) host).callback = callback;
			}

			@Override
			public final void onLoadCancelled() {
				// A load that never finished has no action to report, so null stands in for the
				// action type.
				if (callback != null) {
					callback.onClosed(null);
				}
			}
		}) {
			@Override
			protected final PopupController createController(int layout, PopupLoadListener listener, PopupContainer parent) {
				return DataSettingsPopupControllers.create(layout, listener, parent);
			}
		};
	}

	public TemporaryDisableDataSettingsPopup(Context context) {
		super(context);
	}

	public TemporaryDisableDataSettingsPopup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TemporaryDisableDataSettingsPopup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public final void dismiss() {
		if (this.callback != null) {
			this.callback.onClosed(ActionType.DISMISSED);
			this.callback = null;
		}

		super.dismiss();
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		TextView continueButton = this.findViewById(R.id.disable_data);
		TextView cancelButton = this.findViewById(R.id.cancel_disable_data);
		continueButton.setOnClickListener(new SafeClickListener() {
			@Override
			public final void onSafeClick(View v) {
				// Nulling the callback before requestClose means any later dismiss() cannot report
				// a second outcome.
				if (callback != null) {
					callback.onContinue();
					callback = null;
				}

				TemporaryDisableDataSettingsPopup.this.requestClose();
			}
		});
		cancelButton.setOnClickListener(new SafeClickListener() {
			@Override
			public final void onSafeClick(View v) {
				if (callback != null) {
					callback.onCancel();
					callback = null;
				}

				TemporaryDisableDataSettingsPopup.this.requestClose();
			}
		});
	}
}
