/*
 * Wraps a RecyclerView so that the adapter a caller sets is watched rather than always shown: for
 * an ObservingAdapter, setAdapter hooks the adapter's observer to its data source and, if there is
 * one, its load state. updateState maps their empty, loaded, broken and loading flags to a
 * RecyclerState. That state picks the adapter that is actually displayed through swapAdapter: a
 * loading or broken placeholder, the empty-state adapter, or the observed adapter itself. Broken
 * non-empty states raise a network error toast, guarded by a flag. updateEmptyView rebuilds the
 * empty-state adapter from emptyView and then applies the state again.
 */
package com.opera.android.hub.internal.cricket.views.common;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.Toast;

import com.opera.android.R;

import unnamed.BrokenPlaceholderAdapter;
import unnamed.EmptyStateAdapter;
import unnamed.EmptyView;
import unnamed.LoadingPlaceholderAdapter;
import unnamed.ObservingAdapter;
import unnamed.RecyclerState;

/**
 * A {@link RecyclerView} that shows placeholder adapters while the observed adapter is initially
 * loading or broken, and an optional empty-state adapter when it has no data.
 */
public class ObservingRecyclerView extends RecyclerView {

    /**
     * The adapter last passed to setAdapter, which differs from getAdapter() while a placeholder
     * or the empty-state adapter is on screen.
     */
    private Adapter currentAdapter;

    /**
     * State from the last updateState call; null before the first call.
     */
    private RecyclerState currentState;
    /**
     * Whether the network error toast has already been shown; updateState clears it on most state
     * changes.
     */
    private boolean toastShown;

    public ObservingRecyclerView(Context context) {
        this(context, null);
    }

    public ObservingRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ObservingRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public final void setAdapter(Adapter adapter) {
        // Passing the adapter that is already set does nothing, so its observer is not
        // unregistered and registered again.
        if (adapter != currentAdapter) {
            if (currentAdapter instanceof ObservingAdapter) {
                ObservingAdapter oldAdapter = (ObservingAdapter) currentAdapter;
                // The outgoing adapter is detached first, so it no longer refers to this view and
                // its observer leaves both sources; loadState is optional, hence the null check.
                oldAdapter.recyclerView = null;
                oldAdapter.dataSource.unregisterObserver(oldAdapter.observer);
                if (oldAdapter.loadState != null) {
                    oldAdapter.loadState.unregisterObserver(oldAdapter.observer);
                }
            }

            // Stored before the new adapter is wired up, because updateState below reads this
            // field.
            currentAdapter = adapter;

            if (currentAdapter instanceof ObservingAdapter) {
                ObservingAdapter newAdapter = (ObservingAdapter) currentAdapter;
                newAdapter.recyclerView = this;
                newAdapter.dataSource.registerObserver(newAdapter.observer);
                if (newAdapter.loadState != null) {
                    newAdapter.loadState.registerObserver(newAdapter.observer);
                }
            }

            // Applies the new adapter's state at once instead of waiting for a change
            // notification; an adapter that is not observing, including null, is shown directly.
            updateState();
        }
    }

    /**
     * Recomputes the state and shows the matching adapter. With unchanged inputs the shown adapter
     * stays as it is, because swapAdapter skips the adapter already displayed, except in
     * placeholder states, which build a new placeholder on each call.
     */
    public final void updateState() {
        RecyclerState newState;
        if (currentAdapter instanceof ObservingAdapter) {
            // Derive the display state from the adapter's data and loading status
            ObservingAdapter adapter = (ObservingAdapter) currentAdapter;
            // Without a load state only emptiness counts, so the data is treated as loaded and
            // never loading or broken.
            if (adapter.loadState == null) {
                if (adapter.dataSource.isEmpty()) {
                    newState = RecyclerState.EMPTY;
                } else {
                    newState = RecyclerState.NON_EMPTY;
                }
            } else if (!adapter.loadState.hasLoaded()) {
                if (adapter.loadState.isBroken()) {
                    if (adapter.loadState.isLoading()) {
                        newState = RecyclerState.INITIALLY_BROKEN_LOADING;
                    } else {
                        newState = RecyclerState.INITIALLY_BROKEN;
                    }
                } else {
                    newState = RecyclerState.INITIALLY_LOADING;
                }
            } else if (adapter.dataSource.isEmpty()) {
                if (adapter.loadState.isBroken()) {
                    if (adapter.loadState.isLoading()) {
                        newState = RecyclerState.EMPTY_BROKEN_LOADING;
                    } else {
                        newState = RecyclerState.EMPTY_BROKEN;
                    }
                } else if (adapter.loadState.isLoading()) {
                    newState = RecyclerState.EMPTY_LOADING;
                } else {
                    newState = RecyclerState.EMPTY;
                }
            } else if (adapter.loadState.isBroken()) {
                if (adapter.loadState.isLoading()) {
                    newState = RecyclerState.NON_EMPTY_BROKEN_LOADING;
                } else {
                    newState = RecyclerState.NON_EMPTY_BROKEN;
                }
            } else if (!adapter.loadState.isLoading()) {
                newState = RecyclerState.NON_EMPTY;
            } else {
                newState = RecyclerState.NON_EMPTY_LOADING;
            }
        } else {
            // A non-observing or null adapter has no status to read; NON_EMPTY_LOADING reaches the
            // default branch, so that adapter is shown as it is.
            newState = RecyclerState.NON_EMPTY_LOADING;
        }

        // The toast flag is cleared on a state change, except when leaving NON_EMPTY_BROKEN or
        // when entering NON_EMPTY_BROKEN_LOADING. For example, NON_EMPTY_BROKEN to
        // NON_EMPTY_BROKEN_LOADING keeps it set, so no second toast appears, but going back from
        // NON_EMPTY_BROKEN_LOADING to NON_EMPTY_BROKEN clears it and the toast shows again.
        if (currentState != newState &&
                currentState != RecyclerState.NON_EMPTY_BROKEN &&
                newState != RecyclerState.NON_EMPTY_BROKEN_LOADING) {
            toastShown = false;
        }
        currentState = newState;

        switch (currentState) {
            case INITIALLY_LOADING:
                // A new placeholder on every call, so it is swapped in even when a placeholder is
                // already shown.
                swapAdapter(new LoadingPlaceholderAdapter());
                break;

            case INITIALLY_BROKEN:
            case INITIALLY_BROKEN_LOADING:
                swapAdapter(new BrokenPlaceholderAdapter());
                break;

            // Existing data stays visible when a later load breaks; the error is reported by a
            // short toast instead of a placeholder.
            case NON_EMPTY_BROKEN:
            case NON_EMPTY_BROKEN_LOADING:
                swapAdapter(currentAdapter);
                if (!toastShown) {
                    Toast.makeText(getContext(),
                            getContext().getResources().getString(R.string.network_error_text),
                            Toast.LENGTH_SHORT).show();
                    toastShown = true;
                }
                break;

            case EMPTY:
            case EMPTY_LOADING:
            case EMPTY_BROKEN:
            case EMPTY_BROKEN_LOADING:
                // Without an empty-state adapter the observed adapter is shown even when it is
                // empty.
                swapAdapter(emptyAdapter != null ? emptyAdapter : currentAdapter);
                break;

            default:
                swapAdapter(currentAdapter);
        }
    }

    /**
     * Does nothing when adapter is already the one shown.
     */
    private void swapAdapter(Adapter adapter) {
        if (getAdapter() != adapter) {
            // Bypass this class's setAdapter() override, which tracks the observed adapter
            if (getAdapter() != null && adapter != null) {
                super.swapAdapter(adapter, true);
            } else {
                super.setAdapter(adapter);
            }
        }
    }

    /**
     * Shown in the four EMPTY states in place of the observed adapter; updateEmptyView rebuilds it
     * from emptyView, and null keeps the observed adapter on screen.
     */
    public EmptyStateAdapter emptyAdapter;

    /** The view shown in empty states; updateEmptyView() puts a change in force. */
    public EmptyView emptyView;

    public final void updateEmptyView() {
        // Builds a new EmptyStateAdapter around emptyView's view on each call, or clears it when
        // emptyView is null; updateState then shows it if the current state is empty.
        emptyAdapter = emptyView == null ? null : new EmptyStateAdapter(emptyView.view);
        updateState();
    }
}
