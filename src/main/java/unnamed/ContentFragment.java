package unnamed;

import android.app.Fragment;
import android.os.Bundle;

/** A fragment of the app's content. Its arguments are at hand from onCreate on. */
public abstract class ContentFragment extends Fragment {
    protected Bundle arguments;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        arguments = getArguments();
    }
}
