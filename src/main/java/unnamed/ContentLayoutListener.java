package unnamed;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import com.opera.android.custom_views.CardView;

/** Keeps a card's content view bounds, which its background ends at, and redraws the card when they change. */
public class ContentLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final Rect bounds = new Rect();
    private final CardView card;

    public ContentLayoutListener(CardView card) {
        this.card = card;
    }

    @Override
    public void onGlobalLayout() {
        View content = card.contentView;
        if (bounds.left != content.getLeft() || bounds.top != content.getTop()
                || bounds.right != content.getRight() || bounds.bottom != content.getBottom()) {
            bounds.set(content.getLeft(), content.getTop(), content.getRight(), content.getBottom());
            card.invalidate();
        }
    }
}
