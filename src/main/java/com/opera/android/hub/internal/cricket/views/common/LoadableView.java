/*
 * A ViewFlipper that shows one child per loading state of a data source. Each of eleven states can
 * name an existing child id or a layout to inflate through XML attributes. readAttributes records
 * these and onFinishInflate turns them into child indexes. updateDisplayedChild maps the source's
 * loaded, empty, broken and loading flags to a state, walks fallback states until one has a view,
 * and flips to that child or hides the whole view. Attaching registers the observer with the data
 * source, and detaching removes it.
 */
package com.opera.android.hub.internal.cricket.views.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ViewFlipper;

import java.util.HashMap;
import java.util.Map;

import unnamed.DataSource;
import unnamed.LoadableObserver;
import unnamed.RecyclerState;
import unnamed.ResourceIds;
import unnamed.StateConfig;
import unnamed.StateViewInfo;

public class LoadableView extends ViewFlipper {
    /**
     * Static and shared by all instances. In each entry the layout index is eleven above the view
     * id index, so attribute indexes 0 to 10 hold view ids and 11 to 21 hold layouts.
     */
    private static final HashMap<RecyclerState, StateConfig> stateConfigs = new HashMap<>();

    // Each state: fallback state, view id attribute index, layout attribute index.
    static {
        stateConfigs.put(RecyclerState.INITIALLY_LOADING, new StateConfig(null, 0, 11));
        stateConfigs.put(RecyclerState.INITIALLY_BROKEN, new StateConfig(null, 1, 12));
        stateConfigs.put(RecyclerState.INITIALLY_BROKEN_LOADING, new StateConfig(RecyclerState.INITIALLY_BROKEN, 2, 13));
        stateConfigs.put(RecyclerState.EMPTY, new StateConfig(null, 3, 14));
        stateConfigs.put(RecyclerState.EMPTY_LOADING, new StateConfig(RecyclerState.EMPTY, 4, 15));
        stateConfigs.put(RecyclerState.EMPTY_BROKEN, new StateConfig(RecyclerState.EMPTY, 5, 16));
        stateConfigs.put(RecyclerState.EMPTY_BROKEN_LOADING, new StateConfig(RecyclerState.EMPTY_BROKEN, 6, 17));
        stateConfigs.put(RecyclerState.NON_EMPTY, new StateConfig(null, 7, 18));
        stateConfigs.put(RecyclerState.NON_EMPTY_LOADING, new StateConfig(RecyclerState.NON_EMPTY, 8, 19));
        stateConfigs.put(RecyclerState.NON_EMPTY_BROKEN, new StateConfig(RecyclerState.NON_EMPTY, 9, 20));
        stateConfigs.put(RecyclerState.NON_EMPTY_BROKEN_LOADING, new StateConfig(RecyclerState.NON_EMPTY_BROKEN, 10, 21));
    }

    /**
     * Only states whose attributes set a view id or a layout get an entry; the rest are reached
     * through fallback.
     */
    private final HashMap<RecyclerState, StateViewInfo> viewsByState = new HashMap<>();
    private RecyclerState currentState;
    /**
     * True while attached to a window.
     */
    public boolean loaded;

    /**
     * Must be set before attach for the observer to be registered; setting it later registers
     * nothing until the next attach.
     */
    public DataSource dataSource;

    public final LoadableObserver observer = new LoadableObserver(this);

    public LoadableView(Context context) {
        this(context, null);
    }

    public LoadableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            final TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.LoadableView, 0, 0);
            try {
                for (Map.Entry<RecyclerState, StateConfig> entry : stateConfigs.entrySet()) {
                    // 0 means the attribute was not set.
                    int layoutId = a.getResourceId(entry.getValue().layoutAttr, 0);
                    int viewId = a.getResourceId(entry.getValue().viewIdAttr, 0);
                    if (layoutId != 0 || viewId != 0) {
                        StateViewInfo info = new StateViewInfo();
                        info.layoutId = layoutId;
                        info.viewId = viewId;
                        viewsByState.put(entry.getKey(), info);
                    }
                }
            } finally {
                // Recycled in finally, so the TypedArray is returned even if a lookup throws.
                a.recycle();
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Runs once the XML children exist, so configured ids can be found among them before any
        // layout is inflated.
        for (StateViewInfo info : viewsByState.values()) {
            info.view = findViewById(info.viewId);
            if (info.view == null) {
                if (info.layoutId != 0) {
                    View v = LayoutInflater.from(getContext()).inflate(info.layoutId, this, false);
                    // A view id of 0 means none was given, so the inflated view keeps whatever id
                    // its layout set.
                    if (info.viewId > 0) {
                        v.setId(info.viewId);
                    }
                    // Read before addView, so it equals the new child's position: with three XML
                    // children, the first inflated view gets index 3.
                    info.index = getChildCount();
                    addView(v);
                } else {
                    // With neither an existing child nor a layout, index -1 makes this state hide
                    // the whole view when chosen.
                    info.index = -1;
                }
            } else {
                // findViewById also searches deeper descendants, and for a view that is not a
                // direct child indexOfChild gives -1.
                info.index = indexOfChild(info.view);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The observer is registered before the first update, so the shown child matches the
        // source as of attach.
        loaded = true;
        if (dataSource != null) {
            dataSource.add(observer);
        }
        updateDisplayedChild();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregisters the observer that attach added; the next attach adds it again.
        this.loaded = false;
        if (this.dataSource != null) {
            this.dataSource.remove(observer);
        }
    }

    /**
     * Not loaded takes priority over empty, and empty over non-empty; the broken and loading flags
     * then pick the variant. Example: loaded, empty, broken and not loading gives EMPTY_BROKEN.
     */
    public final void updateDisplayedChild() {
        RecyclerState newState;
        if (dataSource != null) {
            if (!dataSource.isLoaded()) {
                if (dataSource.isBroken()) {
                    newState = dataSource.isLoading() ? RecyclerState.INITIALLY_BROKEN_LOADING : RecyclerState.INITIALLY_BROKEN;
                } else {
                    // When nothing has loaded yet and the source is not broken, the loading flag
                    // is ignored.
                    newState = RecyclerState.INITIALLY_LOADING;
                }
            } else if (dataSource.isEmpty()) {
                if (dataSource.isLoading()) {
                    newState = dataSource.isBroken() ? RecyclerState.EMPTY_BROKEN_LOADING : RecyclerState.EMPTY_LOADING;
                } else {
                    newState = dataSource.isBroken() ? RecyclerState.EMPTY_BROKEN : RecyclerState.EMPTY;
                }
            } else {
                if (dataSource.isLoading()) {
                    newState = dataSource.isBroken() ? RecyclerState.NON_EMPTY_BROKEN_LOADING : RecyclerState.NON_EMPTY_LOADING;
                } else {
                    newState = dataSource.isBroken() ? RecyclerState.NON_EMPTY_BROKEN : RecyclerState.NON_EMPTY;
                }
            }
        } else {
            // Without a data source the view acts as if content is present.
            newState = RecyclerState.NON_EMPTY;
        }
        currentState = newState;
        RecyclerState state = currentState;
        int index = -1;
        // Fall back through parent states until one has a configured view.
        while (state != null) {
            StateViewInfo viewInfo = viewsByState.get(state);
            if (viewInfo != null) {
                index = viewInfo.index;
                break;
            }
            // Example: EMPTY_BROKEN_LOADING with no view of its own tries EMPTY_BROKEN, then
            // EMPTY; a null parent ends the loop with index -1.
            state = stateConfigs.get(state).parent;
        }
        // A state that has an entry with index -1 stops the walk at that state, so its fallbacks
        // are not tried and the view is hidden.
        if (index == -1) {
            if (getVisibility() != GONE) {
                setVisibility(GONE);
            }
        } else {
            if (getVisibility() != VISIBLE) {
                setVisibility(VISIBLE);
            }
            if (index != getDisplayedChild()) {
                setDisplayedChild(index);
            }
        }
    }

    /**
     * Static wrapper with the same effect as calling updateDisplayedChild on the view.
     */
    public static void refresh(LoadableView loadableView) {
        loadableView.updateDisplayedChild();
    }

}
