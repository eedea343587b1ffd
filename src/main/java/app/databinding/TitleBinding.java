/*
 * Keeps the caption, subtitle and title text views it is given in final fields; it finds no views
 * itself.
 */
package app.databinding;

import android.widget.TextView;

import androidx.annotation.NonNull;

public final class TitleBinding {
    @NonNull
    public final TextView captionText;

    @NonNull
    public final TextView subtitleText;

    @NonNull
    public final TextView titleText;

    public TitleBinding(@NonNull TextView captionText, @NonNull TextView subtitleText, @NonNull TextView titleText) {
        this.captionText = captionText;
        this.subtitleText = subtitleText;
        this.titleText = titleText;
    }

}
