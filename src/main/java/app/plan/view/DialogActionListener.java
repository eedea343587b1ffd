/*
 * Declares callbacks for the positive, negative and dismissed outcomes of an AppDialog.
 */
package app.plan.view;

import com.velnovel.android.mdm.client.common.dialog.AppDialog;

public interface DialogActionListener {
    void onDialogPositive(AppDialog dialog);

    void onDialogNegative(AppDialog dialog);

    void onDialogDismissed(AppDialog dialog);
}
