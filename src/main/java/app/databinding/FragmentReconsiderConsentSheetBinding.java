package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.velnovel.android.mdm.R;

/**
 * View holder for fragment_reconsider_consent_sheet.
 */
public final class FragmentReconsiderConsentSheetBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final Button allowButton;
    @NonNull
    public final Button denyButton;
    @NonNull
    public final ImageButton closeButton;
    @NonNull
    public final CheckBox shouldNotAskAgainCheckbox;

    private FragmentReconsiderConsentSheetBinding(@NonNull LinearLayout rootView, @NonNull Button allowButton,
            @NonNull Button denyButton, @NonNull ImageButton closeButton, @NonNull CheckBox shouldNotAskAgainCheckbox) {
        this.rootView = rootView;
        this.allowButton = allowButton;
        this.denyButton = denyButton;
        this.closeButton = closeButton;
        this.shouldNotAskAgainCheckbox = shouldNotAskAgainCheckbox;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentReconsiderConsentSheetBinding inflate(@NonNull LayoutInflater inflater) {
        View root = inflater.inflate(R.layout.fragment_reconsider_consent_sheet, null, false);
        return new FragmentReconsiderConsentSheetBinding((LinearLayout) root,
                root.findViewById(R.id.allow_button),
                root.findViewById(R.id.deny_button),
                root.findViewById(R.id.close_button),
                root.findViewById(R.id.should_not_ask_again_checkbox));
    }
}
