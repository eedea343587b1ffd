/*
 * Builds one onboarding page from its arguments: index selects the image and text, and the boolean
 * ssnt switches the third page's text between the alarms terms and the notifications description.
 * Any index other than 0, 1 or 2 finishes the host activity instead of filling the page.
 */
package app.dataplan.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.velnovel.android.mdm.R;

public class OnboardingStepFragment extends Fragment {

    public static final int FIRST_STEP = 0;

    public int step;

    public boolean showTermsOfService;

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getArguments must be non-null; a missing index defaults to FIRST_STEP, the first page.
        this.step = getArguments().getInt("index", FIRST_STEP);
        this.showTermsOfService = getArguments().getBoolean("ssnt", false);
        ImageView imageView = view.findViewById(R.id.onboarding_step_image_view);
        TextView textView = view.findViewById(R.id.onboarding_step_text_view);
        switch(this.step) {
            case 0:
                imageView.setImageResource(R.drawable.ic_onboarding_step_1);
                textView.setText(R.string.TermsOfService_DataManagement);
                break;
            case 1:
                imageView.setImageResource(R.drawable.ic_onboarding_step_2);
                textView.setText(R.string.Apps_Screen_AlternativeExplanation_Text);
                break;
            case 2:
                imageView.setImageResource(R.drawable.ic_onboarding_step_3);
                // Only step 2 depends on showTermsOfService; steps 0 and 1 ignore it.
                textView.setText(showTermsOfService ? R.string.TermsOfService_Alarms : R.string.Notifications_Description);
                break;
            default:
                // For example, index 3 finishes the activity, ending the flow.
                getActivity().finish();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the page; the content is filled in onViewCreated.
        return inflater.inflate(R.layout.onboarding_view_item, container, false);
    }
}
