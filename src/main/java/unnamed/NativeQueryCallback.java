package unnamed;

import com.opera.android.autocomplete.NativeSuggestionManager;
import com.opera.android.autocomplete.NativeSuggestionProvider;
import com.opera.android.autocomplete.Suggestion;

/** Hands a Java provider's results to a native callback, which is freed with this object. */
public class NativeQueryCallback implements NativeSuggestionManager.QueryCallback {
    private final long nativeCallbackPtr;

    public NativeQueryCallback(long nativeCallbackPtr) {
        this.nativeCallbackPtr = nativeCallbackPtr;
    }

    @Override
    public void run(Suggestion[] result) {
        NativeSuggestionProvider.runCallback(nativeCallbackPtr, result);
    }

    @Override
    protected void finalize() {
        NativeSuggestionProvider.destroyCallback(nativeCallbackPtr);
    }
}
