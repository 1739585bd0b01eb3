/*
 * Reader mode popup that offers two choices. createDescriptor ties a listener to the popup's
 * layout and attaches it to the view when it loads. A click on either button records the matching
 * choice and closes the dialog. onClose reports the recorded choice, which is NO_OPTION unless a
 * button was clicked, and onCancel reports a cancellation instead.
 */
package com.opera.android.readermode;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import unnamed.BasePopupView;
import unnamed.PopupDescriptor;
import unnamed.PopupHost;
import unnamed.PopupLoadListener;
import unnamed.ReaderModeChoice;
import unnamed.ReaderModeDialogListener;

public class DefaultReaderModeDialog extends BasePopupView
        implements View.OnClickListener
{
    /**
     * Package-private so that the load callback can set it. While it is null, neither close nor
     * cancel reaches anyone.
     */
    ReaderModeDialogListener listener;
    private int choice = ReaderModeChoice.NO_OPTION;

    public DefaultReaderModeDialog(Context context)
    {
        super(context);
    }

    public DefaultReaderModeDialog(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public DefaultReaderModeDialog(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public static PopupDescriptor createDescriptor(final ReaderModeDialogListener listener)
    {
        return new PopupDescriptor(2130903099, new PopupLoadListener()
        {
            @Override
            public final void onLoadCancelled()
            {
            }

            @Override
            public final void onLoad(PopupHost host)
            {
                ((DefaultReaderModeDialog)host).listener = listener;
            }
        });
    }

    @Override
    protected final int getDialogGravity()
    {
        return getResources().getInteger(2131558432);
    }

    public void onClick(View view)
    {
        // Clicks from any view other than the two buttons are ignored and leave the recorded
        // choice unchanged.
        switch (view.getId())
        {
            case 2131755327:
                this.choice = ReaderModeChoice.FIRST_OPTION;
                closeDialog();
                break;
            case 2131755328:
                this.choice = ReaderModeChoice.SECOND_OPTION;
                closeDialog();
                break;
            default:
                break;
        }
    }

    @Override
    protected final void onCancel(Runnable runnable)
    {
        super.onCancel(runnable);
        if (this.listener != null)
            this.listener.onCancelled();
    }

    @Override
    protected final void onClose(Runnable runnable)
    {
        super.onClose(runnable);
        // The base close handling runs first, then the listener receives whatever choice was last
        // recorded.
        if (this.listener != null)
            this.listener.onChoice(this.choice);
    }

    public void onFinishInflate()
    {
        super.onFinishInflate();
        // Both buttons route their clicks through onClick on this view.
        findViewById(2131755327).setOnClickListener(this);
        findViewById(2131755328).setOnClickListener(this);
    }
}
