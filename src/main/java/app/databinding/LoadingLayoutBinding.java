package app.databinding;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * View holder for a loading screen: two buttons, nested form content, a progress bar and a
 * toolbar.
 */
public final class LoadingLayoutBinding {
    @NonNull
    public final Button primaryButton;
    @NonNull
    public final LinearLayout buttonsLayout;
    @NonNull
    public final FormBinding contentView;
    @NonNull
    public final ProgressBar progressBar;
    @NonNull
    public final Button secondaryButton;
    @NonNull
    public final Toolbar toolbar;

    /**
     * The argument order sets the mapping: button becomes primaryButton and button2 becomes
     * secondaryButton.
     */
    public LoadingLayoutBinding(@NonNull ConstraintLayout rootView, @NonNull Button button, @NonNull LinearLayout buttonslayout, @NonNull FormBinding binding, @NonNull ProgressBar progress, @NonNull Button button2, @NonNull Toolbar toolbar) {
        this.primaryButton = button;
        this.buttonsLayout = buttonslayout;
        this.contentView = binding;
        this.progressBar = progress;
        this.secondaryButton = button2;
        this.toolbar = toolbar;
    }
}
