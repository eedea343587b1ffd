package app.databinding;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatSpinner;

/**
 * Plain holder for form views: a spinner, four icons, four labels and two inputs, each final and
 * set once.
 */
public final class FormBinding {
    @NonNull
    public final AppCompatSpinner spinner;

    @NonNull
    public final ImageView firstIcon;

    @NonNull
    public final ImageView secondIcon;

    @NonNull
    public final TextView firstLabel;

    @NonNull
    public final EditText firstInput;

    @NonNull
    public final ImageView thirdIcon;

    @NonNull
    public final TextView secondLabel;

    @NonNull
    public final EditText secondInput;

    @NonNull
    public final ImageView fourthIcon;

    @NonNull
    public final TextView thirdLabel;

    @NonNull
    public final TextView fourthLabel;

    /**
     * Arguments follow field order, so swapping two of the many ImageView or TextView parameters
     * still compiles.
     */
    public FormBinding(@NonNull AppCompatSpinner spinner, @NonNull ImageView firstIcon,
        @NonNull ImageView secondIcon, @NonNull TextView firstLabel,
        @NonNull EditText firstInput, @NonNull ImageView thirdIcon,
        @NonNull TextView secondLabel, @NonNull EditText secondInput,
        @NonNull ImageView fourthIcon, @NonNull TextView thirdLabel,
        @NonNull TextView fourthLabel) {
        this.spinner = spinner;
        this.firstIcon = firstIcon;
        this.secondIcon = secondIcon;
        this.firstLabel = firstLabel;
        this.firstInput = firstInput;
        this.thirdIcon = thirdIcon;
        this.secondLabel = secondLabel;
        this.secondInput = secondInput;
        this.fourthIcon = fourthIcon;
        this.thirdLabel = thirdLabel;
        this.fourthLabel = fourthLabel;
    }

}
