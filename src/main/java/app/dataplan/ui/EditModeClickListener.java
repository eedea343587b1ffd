/*
 * Toggles the zero-rated time fragment between edit and normal mode on click, inverting the
 * adapter's current editing flag.
 */
package app.dataplan.ui;

import android.view.View;

public final class EditModeClickListener implements View.OnClickListener
{
    public final ZeroRatedTimeFragment fragment;

    public EditModeClickListener(ZeroRatedTimeFragment zeroRatedTimeFragment)
    {
        fragment = zeroRatedTimeFragment;
    }

    @Override
    public final void onClick(View v)
    {
        fragment.setEditMode(!fragment.adapter.editing);
    }
}
