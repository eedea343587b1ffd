package surveynet;

import android.content.Context;

import com.velnovel.android.mdm.R;

import retrofit.RestAdapter;

/**
 * The survey server's REST interface, bound to the server named by the survey_server_url setting.
 * Its calls run synchronously on the calling thread.
 */
public class SurveyApiService {
    public final com.velnovel.android.mdm.client.common.survey.rest.service.SurveyApiService api;

    public SurveyApiService(Context context) {
        api = new RestAdapter.Builder()
                .setEndpoint(context.getString(R.string.survey_server_url))
                .build()
                .create(com.velnovel.android.mdm.client.common.survey.rest.service.SurveyApiService.class);
    }
}
