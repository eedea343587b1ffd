package app.dataplan.ui;

import android.content.res.Resources;
import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * Base of the data-plan fragments: holds the inflated root view and the resources the subclasses
 * read while building their views.
 */
public abstract class BaseFragment extends Fragment
{
    public View rootView;
    public Resources resources;
}
