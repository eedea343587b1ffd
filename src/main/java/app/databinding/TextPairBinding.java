/*
 * Built from a first and a second text view.
 */
package app.databinding;

import android.widget.TextView;

import androidx.annotation.NonNull;

public final class TextPairBinding {

    public TextPairBinding(@NonNull TextView firstText, @NonNull TextView secondText) {
    }

}
