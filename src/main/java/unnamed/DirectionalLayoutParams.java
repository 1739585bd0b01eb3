package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.opera.android.R;

/** Relative layout rules by start and end, which LayoutDirectionRelativeLayout turns into left and right ones. */
public class DirectionalLayoutParams extends RelativeLayout.LayoutParams {
    public int startAnchor;
    public int endAnchor;
    public int startSibling;
    public int endSibling;
    public boolean startParent;
    public boolean endParent;

    public DirectionalLayoutParams() {
        super(WRAP_CONTENT, WRAP_CONTENT);
    }

    public DirectionalLayoutParams(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DirectionalLayout);
        startAnchor = a.getResourceId(R.styleable.DirectionalLayout_layout_startAnchor, 0);
        endAnchor = a.getResourceId(R.styleable.DirectionalLayout_layout_endAnchor, 0);
        startSibling = a.getResourceId(R.styleable.DirectionalLayout_layout_startSibling, 0);
        endSibling = a.getResourceId(R.styleable.DirectionalLayout_layout_endSibling, 0);
        startParent = a.getBoolean(R.styleable.DirectionalLayout_layout_startParent, false);
        endParent = a.getBoolean(R.styleable.DirectionalLayout_layout_endParent, false);
        a.recycle();
    }
}
