/*
 * Uses the onboarding layout as a plain notice: the checklist and header are hidden, the body
 * shows the no-connection text, and there is a single OK center button.
 */
package com.velnovel.android.mdm.client.common.dialog;

import com.velnovel.android.mdm.R;

public class NoInternetDialog extends OnboardingDialog
{
    /**
     * Configures the content of each subview.
     */
    @Override
    public final void populateContent()
    {
        hideChecklist();
        // Passing null makes setTextOrHide hide the header view.
        setHeaderText(null);
        setHeaderSubtext(null);
        setBodyText(getResources().getString((R.string.NoInternetConnectionAlert_Message)));

        setCenterButton(getResources().getString(R.string.OK), true);

    }

}
