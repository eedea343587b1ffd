/*
 * Keeps one ControllableSwitch from a switch row. The constructor accepts nine views but stores
 * only the fifth argument, as toggleSwitch, and keeps none of the others.
 */
package app.databinding;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lorsatia.appsupport.view.ControllableSwitch;

public final class SwitchRowBinding {
    @NonNull
    public final ControllableSwitch toggleSwitch;

    public SwitchRowBinding(@NonNull LinearLayout linearLayout, @NonNull TextView view, @NonNull TextView border, @NonNull ImageView descriptionImage, @NonNull ControllableSwitch controllableSwitchToggleSwitch, @NonNull TextView title, @NonNull TextView view2, @NonNull TextView view3, @NonNull TextView view4) {
        this.toggleSwitch = controllableSwitchToggleSwitch;
    }
}
