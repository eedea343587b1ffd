package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

import com.velnovel.android.mdm.R;

/**
 * View holder for fragment_consent_intelligence.
 */
public final class FragmentConsentIntelligenceBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final Button allowButton;
    @NonNull
    public final Button denyButton;
    @NonNull
    public final ImageView image;
    @NonNull
    public final CheckBox nonGdprCheckbox;
    @NonNull
    public final CheckBox shouldAskAgainCheckbox;
    @NonNull
    public final LinearLayout reconsiderHeaderLayout;
    @NonNull
    public final ImageButton closeButton;
    @NonNull
    public final TextView title;
    @NonNull
    public final TextView subtitle;
    @NonNull
    public final NestedScrollView intelligenceScrollView;
    @NonNull
    public final TextView bodyText;
    @NonNull
    public final TextView tosText;
    @NonNull
    public final TextView scrollDownText;
    @NonNull
    public final ImageView scrollDownImage;

    private FragmentConsentIntelligenceBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        this.allowButton = rootView.findViewById(R.id.allow_button);
        this.denyButton = rootView.findViewById(R.id.deny_button);
        this.image = rootView.findViewById(R.id.image);
        this.nonGdprCheckbox = rootView.findViewById(R.id.non_gdpr_checkbox);
        this.shouldAskAgainCheckbox = rootView.findViewById(R.id.should_ask_again_checkbox);
        this.reconsiderHeaderLayout = rootView.findViewById(R.id.reconsider_header_layout);
        this.closeButton = rootView.findViewById(R.id.close_button);
        this.title = rootView.findViewById(R.id.title);
        this.subtitle = rootView.findViewById(R.id.subtitle);
        this.intelligenceScrollView = rootView.findViewById(R.id.intelligence_scroll_view);
        this.bodyText = rootView.findViewById(R.id.body_text);
        this.tosText = rootView.findViewById(R.id.tos_text);
        this.scrollDownText = rootView.findViewById(R.id.scroll_down_text);
        this.scrollDownImage = rootView.findViewById(R.id.scroll_down_image);
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentConsentIntelligenceBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_consent_intelligence, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new FragmentConsentIntelligenceBinding((LinearLayout) root);
    }
}
