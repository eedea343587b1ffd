package surveynet;

import retrofit.RestAdapter;

/**
 * The survey server's REST interface, bound to the server. Its calls run synchronously on the
 * calling thread.
 */
public class SurveyApiService {
    public static final String API_URL = "https://api.survey.example";

    public final com.velnovel.android.mdm.client.common.survey.rest.service.SurveyApiService api;

    public SurveyApiService() {
        api = new RestAdapter.Builder()
                .setEndpoint(API_URL)
                .build()
                .create(com.velnovel.android.mdm.client.common.survey.rest.service.SurveyApiService.class);
    }
}
