/*
 * Runs an onboarding survey screen. Once consent is ready it binds the device to the survey
 * server, fetches the survey's questions, walks the user through question fragments and posts the
 * answers. Network work runs in three inner AsyncTasks chained through their onPostExecute
 * callbacks: a successful bind starts the question fetch, a successful fetch builds a
 * SurveyController and shows the start fragment, and an error from either goes to retryBind.
 * Navigation state lives in the controller's stack of question indices, which advanceSurvey,
 * goBack and updateProgress read and change. Cases that end the flow, such as a finished, missing
 * or empty survey, go through finishOnboarding, which opens the summary screen as a new task.
 */
package com.velnovel.android.mdm.client.common.activity;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.hibernation.Logger;

import app.consent4.ConsentManagerHolder;
import app.presenter.PendingConsentListener;

import plans.UsageResponseListener;

import survey.SurveyHost;
import survey.SurveyController;

import surveynet.HostResolver;
import surveynet.SurveyApiService;

import app.survey.ui.EndSurveyFragment;
import app.survey.ui.StartSurveyFragment;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.client.common.activity.summary.SummaryActivity;
import com.velnovel.android.mdm.client.common.survey.exception.UnknownQuestionTypeException;
import com.velnovel.android.mdm.client.common.survey.model.Answer;
import com.velnovel.android.mdm.client.common.survey.model.AnswerOption;
import com.velnovel.android.mdm.client.common.survey.model.Question;
import com.velnovel.android.mdm.client.common.survey.model.Result;
import com.velnovel.android.mdm.client.common.survey.rest.model.post.AnswerPostData;
import com.velnovel.android.mdm.client.common.survey.rest.model.post.BindDevicePostData;
import com.velnovel.android.mdm.client.common.survey.rest.model.response.BaseResponse;
import com.velnovel.android.mdm.client.common.survey.rest.model.response.QuestionResponse;
import com.velnovel.android.mdm.client.common.utils.FirebaseEventsEnum;
import com.velnovel.android.mdm.client.common.view.AnimatingProgressBar;
import com.velnovel.android.mdm.client.common.view.CustomTypeFaceButton;
import com.velnovel.android.mdm.service.utils.DeviceUtils;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Stack;

import listeners.DenyClickListener;
import listeners.NextClickListener;
import listeners.ReconsiderCheckListener;

/**
 * The inner AsyncTask classes below are non-static, so each holds a reference to this activity;
 * the annotation silences the lint check for that.
 */
@SuppressLint("StaticFieldLeak")
public class SurveyActivity extends BaseActivity implements SurveyHost, UsageResponseListener.CompletionCallback, PendingConsentListener {

    private static final String TAG = "SurveyActivity";
    private static final String EXTRA_SHOW_NO_THANKS = "survey.show.no.thanks";
    private static final String EXTRA_SHOW_ONBOARDING_STEP_COUNT = "extra.show.onboarding.step.count";
    private static final String EXTRA_SURVEY_ID = "survey.id.key";
    private static final String EXTRA_END_PAGE_TEXT = "survey.end.page.text";
    private static final String EXTRA_BODY_TEXT = "body_text";
    private static final String PREF_QUESTIONNAIRE_ID = "OnboardingQuestionnaireSurveyID";
    private static final String PREF_ON_BOARDING_SURVEY_PRESENTED = "on_boarding_survey_presented";
    private static final String PREF_DEBUG_SURVEY_REGION = "debug_survey_region";
    /**
     * These SDK bundle and publisher identifiers are sent with both the question fetch and the
     * answer submission.
     */
    private static final String SDK_BUNDLE_ID = "com.example.surveyapp";
    private static final String SDK_PUBLISHER_ID = "ExamplePublisher";
    private static final String REQUEST_PLATFORM_ANDROID = "android";
    /**
     * Used twice: as the longest wait for the DNS lookup in resolveHost, and as the minimum time
     * between onStart and a bind retry in retryBind.
     */
    private static final long WAITING_TIME_MILLIS = 2000L;

    /** Returned in place of a question index when the survey is over. */
    private static final int END_OF_SURVEY_MARKER = -100;
    /** Returned in place of a question index when going back before the first question. */
    private static final int START_OF_SURVEY_MARKER = -300;

    /**
     * These are compared with Result.getStatus() in the tasks' onPostExecute; any other status
     * falls to an empty default branch.
     */
    private static final int RESULT_ERROR = 0;
    private static final int RESULT_SUCCESS = 1;

    public static final int DEFAULT_VALUE = 0;

    /**
     * Device identifier sent in the requests, both as is and as a token built by
     * DeviceUtils.buildSha256Token.
     */
    public String                       deviceId;
    public CustomTypeFaceButton         nextButton;
    public TextView                     skipText;
    /**
     * Created only in setSurveyAndInitUI once questions arrive. Until then it is null, which
     * goBack treats as nothing to navigate, falling back to the default back handling.
     */
    public SurveyController             controller;
    public SurveyApiService             apiService;
    public AnimatingProgressBar         progressBar;
    public CircularProgressBar          circularProgressBar;
    public ViewGroup                    buttonWrapper;
    /**
     * Handles of the bind and fetch tasks, kept so that onPause can cancel them and onResume can
     * restart one that did not finish.
     */
    public AsyncTask bindTask;
    public AsyncTask questionTask;
    /**
     * Set on the main thread in the tasks' onPostExecute. A cancelled AsyncTask never reaches
     * onPostExecute, so the flag stays false and onResume restarts the task.
     */
    public volatile boolean             bindingFinished = false;
    public volatile boolean             questionsLoaded = false;
    public boolean                      showNoThanks;
    public String                       endPageText;
    /**
     * Survey id read from preferences in onCreate. The value -1 means no survey, and
     * onConsentReady then ends onboarding instead of binding.
     */
    public int                          surveyId        = -1;
    public String                       region;
    public long startTime = 0L;
    public boolean                      showOnboardingStepCount;
    /**
     * Guards the landing event so it is logged once per activity instance, even if
     * setSurveyAndInitUI runs again.
     */
    public boolean landingShown = false;

    /**
     * Waits out the rest of WAITING_TIME_MILLIS, counted from onStart, and then posts a
     * DenyClickListener on the calling thread's looper (the main thread, since the callers are
     * onPostExecute methods). For example, 500 ms after onStart the delay is 1500 ms; after 3000
     * ms the delay is clamped to 0, so the listener is posted at once.
     */
    public static void retryBind(SurveyActivity surveyActivity) {
        Logger.error(TAG, "Error while binding device");

        final long delayMillis = Math.max(0L, WAITING_TIME_MILLIS -
                (System.currentTimeMillis() - surveyActivity.startTime));
        new Handler().postDelayed(new DenyClickListener(surveyActivity), delayMillis);
    }

    /**
     * Picks the next question index or the end page. A last question marks the controller finished
     * and ends the survey. A question without branching goes to the top index plus one. On a
     * branching question, the option whose value equals the first answer value decides whether to
     * end the survey or to jump to that option's next question id.
     */
    public static void advanceSurvey(SurveyActivity surveyActivity) {
        final SurveyController controller = surveyActivity.controller;
        final Stack<Integer> currentQIds = controller.currentQIds;
        final int nextQId;
        if (!controller.currentQuestion.isLastQuestion()) {
            if (!controller.currentQuestion.hasNextQId()) {
                // The stack holds question indices, so with [0, 1, 2] the next index is 3.
                nextQId = currentQIds.peek() + 1;
            } else {
                boolean found = false;
                int qId = -1;
                // Only the first matching option counts. If no option matches, or the matching one
                // has no next id, qId stays -1 and the lookup below decides.
                for (AnswerOption option : controller.currentQuestion.getOption()) {
                    final boolean equal = option.getValue().equals(controller.currentQuestion.getAnswer().getAnswer()[0]);
                    if (equal) {
                        if (option.isLastQuestion()) {
                            found = true;
                        } else {
                            qId = option.getNextQId() != null ? option.getNextQId() : -1;
                        }
                        break;
                    }
                }
                if (found) {
                    nextQId = END_OF_SURVEY_MARKER;
                } else {
                    // Option ids are question ids, not list positions, so they are mapped to an
                    // index. A negative result falls back to the sequential next index, e.g. a top
                    // of 4 gives 5.
                    final int qIndex = controller.findQuestionIndex(qId);
                    if (qIndex < 0) {
                        nextQId = currentQIds.peek() + 1;
                    } else {
                        nextQId = qIndex;
                    }
                }
            }
        } else {
            controller.finished = true;
            nextQId = END_OF_SURVEY_MARKER;
        }

        // End of survey. Answers are gathered from the first question on the stack up to the
        // current one, and they are posted without waiting for the response, so the end page is
        // shown right away.
        if (nextQId == END_OF_SURVEY_MARKER) {
            surveyActivity.progressBar.setProgress(100);
            // Disabling the button keeps further taps from reaching it while the end page replaces
            // the question.
            surveyActivity.nextButton.setEnabled(false);
            final AnswerPostData postData = new AnswerPostData();
            final Answer.AnswerList answers = new Answer.AnswerList();
            for (int qIndex : controller.currentQIds) {
                answers.add(controller.questions.get(qIndex).getAnswer());
            }
            postData.setAnswers(answers);
            postData.setsID(surveyActivity.surveyId);
            postData.setLanguage(surveyActivity.getString(R.string.iso639LanguageCode));
            postData.setRegion(surveyActivity.region);
            postData.setDeviceID(surveyActivity.deviceId);
            postData.setSdkBundleId(SDK_BUNDLE_ID);
            postData.setSdkPublisherId(SDK_PUBLISHER_ID);
            surveyActivity.new SubmitAnswersTask().execute(postData);
            surveyActivity.logEvent(FirebaseEventsEnum.EVENT_ON_BOARDING_SURVEY_SUBMIT);

            final Fragment fragment;
            // Without custom end text the end fragment gets no arguments; otherwise the text is
            // passed under EXTRA_BODY_TEXT.
            if (surveyActivity.endPageText == null) {
                fragment = new EndSurveyFragment();
            } else {
                final Bundle args = new Bundle();
                args.putString(EXTRA_BODY_TEXT, surveyActivity.endPageText);
                fragment = new EndSurveyFragment();
                fragment.setArguments(args);
            }

            surveyActivity.replaceFragment(fragment, false);
            surveyActivity.buttonWrapper.setVisibility(View.GONE);
        } else {
            try {
                // For any other index the controller builds the fragment. An unknown question type
                // only shows a toast and leaves the current fragment in place.
                surveyActivity.replaceFragment(surveyActivity.controller.getQuestionFragment(nextQId), false);
                surveyActivity.updateProgress();
            } catch (UnknownQuestionTypeException e) {
                Toast.makeText(surveyActivity.getBaseContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Forgets the stored questionnaire id, records that the onboarding survey was presented and
     * starts SummaryActivity. NEW_TASK together with CLEAR_TASK makes the summary the only
     * activity in a fresh task, and finish() closes this one.
     */
    public final void finishOnboarding() {
        prefsEditor.remove(PREF_QUESTIONNAIRE_ID);
        getPhoenixController().syncUpdatePreference(PREF_ON_BOARDING_SURVEY_PRESENTED, "true");
        final Intent intent = new Intent(this, SummaryActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        logEvent(FirebaseEventsEnum.EVENT_ON_BOARDING_SURVEY_COMPLETED);
        startActivity(intent);
        finish();
    }

    /**
     * Handles both back and up navigation. With no controller yet, meaning questions are not
     * loaded, the default back behaviour runs. After the survey has finished, going back ends
     * onboarding.
     */
    @SuppressLint("NewApi")
    public final void goBack() {
        if (controller != null) {

            final boolean finished = controller.finished;
            if (finished) {
                finishOnboarding();
                return;
            }

            final int backToQId;
            final Stack<Integer> currentQIds = controller.currentQIds;
            // With no history, or when backing out of the first question, the user returns to the
            // start fragment and the buttons are hidden.
            if (currentQIds == null || currentQIds.size() == 0) {
                backToQId = START_OF_SURVEY_MARKER;
            } else if (currentQIds.size() != 1) {
                // Pops the current index and then the previous one, which is shown again. For
                // example, [0, 3, 4] leaves [0] and shows index 3.
                currentQIds.pop();
                backToQId = currentQIds.pop();
            } else {
                currentQIds.pop();
                backToQId = START_OF_SURVEY_MARKER;
            }

            if (backToQId == START_OF_SURVEY_MARKER) {
                buttonWrapper.setVisibility(View.GONE);
                final Fragment fragment;
                fragment = getStartFragment(showNoThanks, showOnboardingStepCount);
                replaceFragment(fragment, false);
            } else {
                try {
                    replaceFragment(controller.getQuestionFragment(backToQId), false);
                    updateProgress();
                } catch (UnknownQuestionTypeException e) {
                    Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public final void showSkipLink() {
        nextButton.setVisibility(View.INVISIBLE);
        skipText.setVisibility(View.VISIBLE);
    }

    /**
     * Every call shown here passes false. Fragment changes therefore never go on the back stack,
     * and back navigation relies on goBack and the controller's stack instead.
     */
    public final void replaceFragment(Fragment fragment, boolean addToBackStack) {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.question_fragment_container, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    @Override
    public final void onComplete() {
    }

    @Override
    public final void onConsentReady() {
        if (!questionsLoaded) {
            String originalDeviceId = ConsentManagerHolder.readGuid(this);
            // compareTo returns 0 only for equal strings, so the id is replaced when it is null or
            // differs from the stored GUID.
            if (null == deviceId || deviceId.compareTo(originalDeviceId) != 0) {
                deviceId = originalDeviceId;
            }
            // A negative surveyId means there is no stored questionnaire, so onboarding ends
            // without contacting the server.
            if (surveyId >= 0) {
                bindTask = new BindDeviceTask().execute();
            } else {
                finishOnboarding();
            }
        }
    }

    /**
     * Registers the device with the survey server. onPreExecute reads the language on the main
     * thread for doInBackground to use. doInBackground resolves the API host first and skips the
     * request when that fails.
     */
    public final class BindDeviceTask extends AsyncTask<Void, Void, Result<BaseResponse>> {

        public String language;

        @NonNull
        @Override
        public final Result<BaseResponse> doInBackground(Void... voids) {
            final String deviceId = SurveyActivity.this.deviceId;
            String networkOperatorName =
                    ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
            // A null or empty operator name is sent as N/A.
            if (networkOperatorName == null || networkOperatorName.equals("")) {
                networkOperatorName = "N/A";
            }
            Logger.info(TAG, networkOperatorName);
            final BindDevicePostData data =
                    new BindDevicePostData(
                            deviceId,
                            networkOperatorName,
                            language,
                            getResources().getDisplayMetrics()
                    );
                try {
                    final Result<BaseResponse> baseResponseResult;
                    // resolveHost blocks this background thread for up to WAITING_TIME_MILLIS. A
                    // null address yields a result with no data, and the bind request is not sent.
                    final InetAddress apiHost = resolveHost(SurveyActivity.this);
                    if (apiHost == null) {
                        baseResponseResult = new Result<>((BaseResponse) null);
                    } else {
                        final BaseResponse response = apiService.api.bindDevice(DeviceUtils.buildSha256Token(deviceId), data);
                        // Only status 200 counts as bound. A null response or any other status
                        // gives a result with no data.
                        if (response == null || response.getStatus() != 200) {
                            baseResponseResult = new Result<>((BaseResponse) null);
                        } else {
                            baseResponseResult = new Result<>(response);
                        }
                    }
                    return baseResponseResult;
                } catch (Exception e) {
                    // Exceptions are wrapped in the result rather than thrown, so they reach
                    // onPostExecute through the result instead of ending the task abruptly.
                    return new Result<>(e);
                }
        }

        @Override
        public final void onPostExecute(@NonNull Result<BaseResponse> result) {
            super.onPostExecute(result);

            Logger.debug(TAG, "---> Done Binding device");
            // Set for every outcome, including failures, so onResume does not restart a bind that
            // has already completed.
            bindingFinished = true;

            switch (result.getStatus()) {
                case RESULT_ERROR:
                    result.getError();
                    retryBind(SurveyActivity.this);
                    break;
                case RESULT_SUCCESS:
                    final BaseResponse resultData = result.getData();
                    // Success with data starts the question fetch in the current language. Success
                    // without data ends onboarding, unless the activity is already closing.
                    if (resultData != null) {
                        questionTask = new FetchSurveyTask().execute(getString(R.string.iso639LanguageCode));
                    } else {
                        if (!isFinishing()) {
                            finishOnboarding();
                        }
                    }
                    break;
                default:
                    //should not happen!
            }
        }

        @Override
        public final void onPreExecute() {
            super.onPreExecute();

            setLoadingVisible(true);
            language = getString(R.string.iso639LanguageCode);

            Logger.debug(TAG, "<--- Start Binding device");
        }
    }

    /**
     * Fetches the survey questions for surveyId in the language passed as the single parameter;
     * any other parameter count yields a result with no data.
     */
    public final class FetchSurveyTask extends AsyncTask<String, Void, Result<QuestionResponse>> {

        @NonNull
        @Override
        public final Result<QuestionResponse> doInBackground(String... params) {
            Result<QuestionResponse> result;
            if (params.length != 1) {
                result = new Result<>((QuestionResponse) null);
            } else {
                final String language = params[0];
                try {
                    final QuestionResponse questionResponse = apiService.api.fetchQuestions(
                            DeviceUtils.buildSha256Token(deviceId),
                            deviceId,
                            surveyId,
                            language,
                            SDK_BUNDLE_ID,
                            SDK_PUBLISHER_ID
                    );
                    // A 200 status on a non-null response is the only success; anything else
                    // becomes a result with no data.
                    if (questionResponse != null && questionResponse.getStatus() == 200) {
                        result = new Result<>(questionResponse);
                    } else {
                        result = new Result<>((QuestionResponse) null);
                    }
                } catch (Exception e) {
                    Logger.error(TAG, "Error while fetching survey");
                    result = new Result<>(e);
                }
            }
            return result;
        }

        @Override
        public final void onPostExecute(@NonNull Result<QuestionResponse> result) {
            super.onPostExecute(result);

            // Set before the status check, so a later onConsentReady or onResume will not fetch
            // again, whatever the outcome.
            questionsLoaded = true;
            switch (result.getStatus()) {
                case RESULT_ERROR:
                    result.getError();
                    // A fetch error also goes to retryBind, the same delayed path as a bind error.
                    retryBind(SurveyActivity.this);
                    break;
                case RESULT_SUCCESS:
                    final QuestionResponse resultData = result.getData();
                    // A null or empty question list is treated as no survey.
                    if (resultData != null && resultData.getQuestions() != null && resultData.getQuestions().size() != 0) {
                        final Question.QuestionList question = resultData.getQuestions();
                        SurveyActivity.this.setSurveyAndInitUI(SurveyActivity.this, question);
                    } else {
                        //Handle the error in case the API call returns 200 but there are no questions
                        setLoadingVisible(false);
                        finishOnboarding();
                    }
                    break;
                default:
                    //should not happen!
            }
        }
    }

    /**
     * Posts the collected answers. The response is reduced to null on a non-200 status or an
     * exception, and onPostExecute does nothing with it, so a failed submission does not change
     * the screen; only an exception is logged.
     */
    public final class SubmitAnswersTask extends AsyncTask<AnswerPostData, Void, BaseResponse> {

        @Override
        public final BaseResponse doInBackground(AnswerPostData... params) {
            // Expects exactly one AnswerPostData, as passed by advanceSurvey.
            final AnswerPostData data = params[0];
            try {
                BaseResponse baseResponse =
                        apiService.api.postAnswers(
                                DeviceUtils.buildSha256Token(deviceId),
                                data,
                                REQUEST_PLATFORM_ANDROID,
                                deviceId
                        );
                if (baseResponse == null || baseResponse.getStatus() != 200) {
                    baseResponse = null;
                }
                return baseResponse;
            } catch (Exception e) {
                Logger.error(TAG, "Error while posting answers");
                return null;
            }
        }

        @Override
        public final void onPostExecute(BaseResponse response) {
            super.onPostExecute(response);
        }
    }

    /**
     * GONE rather than INVISIBLE, so the hidden spinner gives up its layout space.
     */
    public final void setLoadingVisible(final boolean visible) {
        if (visible) {
            circularProgressBar.setVisibility(View.VISIBLE);
        } else {
            circularProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the bar from the highest index reached on the stack, relative to the last index. With 5
     * questions and stack [0, 1, 2], the maximum 2 equals the top, the ratio is 2/4 = 0.5 and
     * progress is 50.
     */
    public final void updateProgress() {
        final float currentProgress = progressBar.getProgress();
        final Stack<Integer> currentQIds = controller.currentQIds;
        int maxQId = currentQIds.peek();
        for (int qId : currentQIds) {
            if (qId > maxQId) {
                maxQId = qId;
            }
        }
        // Worked case after going back, with 5 questions and stack [0, 3, 1]: the maximum is 3 and
        // the ratio 0.75, so the second branch gives (0.25 / (5 - 2) + 0.75) * 100, about 83.3.
        final float ratio = maxQId * 1.0F / (controller.totalQuestions - 1);
        // When the user went back, the remaining share is spread over the questions still to come
        final float progress = maxQId == currentQIds.peek()
                ? ratio * 100.0F
                : ((1.0F - ratio) / (controller.totalQuestions - (currentQIds.size() - 1)) + ratio) * 100.0F;
        // currentProgress was read from the same bar at the start, so the two terms cancel and the
        // bar is set to the computed progress truncated to an int, 83 in the example above.
        progressBar.setProgress((int) (progress - progressBar.getProgress() + currentProgress));
    }

    /**
     * Runs once questions arrive. It marks the onboarding survey as presented, picks the region
     * and creates the controller. It then either ends onboarding when the controller holds no
     * questions, or wires up the buttons and shows the start fragment.
     */
    private void setSurveyAndInitUI(Context context, Question.QuestionList question) {
        {
            getPhoenixController().syncUpdatePreference(PREF_ON_BOARDING_SURVEY_PRESENTED, "true");

            // A non-empty debug preference overrides the region. Otherwise the network country ISO
            // code is used, or null when the telephony service is unavailable.
            String region = getPhoenixController().syncFetchPreference(PREF_DEBUG_SURVEY_REGION, "");

            if (TextUtils.isEmpty(region)) {
                final TelephonyManager tm = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    region = tm.getNetworkCountryIso();
                } else {
                    region = null;
                }
            }

            this.region = region;

            final boolean isNotEmpty;
            controller = new SurveyController(question, region);
            // The controller's own list is checked here; the fetched list was already known to be
            // non-empty when this method was called.
            isNotEmpty = controller.questions.size() != 0;

            if (!isNotEmpty) {
                Logger.warn(TAG, "Survey invalid!");
                finishOnboarding();
            } else {
                if (!landingShown) {
                    logEvent(FirebaseEventsEnum.EVENT_ON_BOARDING_SURVEY_LANDING);
                    landingShown = true;
                }
                nextButton.setEnabled(true);
                nextButton.setOnClickListener(new NextClickListener(this));

                progressBar.setMax(100);
                progressBar.setProgress(0);

                // The span covers the whole skip text, so a tap anywhere on it reaches
                // ReconsiderCheckListener. LinkMovementMethod is what lets a TextView deliver taps
                // to clickable spans.
                final ReconsiderCheckListener span = new ReconsiderCheckListener(SurveyActivity.this);

                final TextView textView = skipText;
                final String text = textView.getText().toString();
                final SpannableString ss = new SpannableString(text);
                ss.setSpan(span, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                textView.setText(ss, TextView.BufferType.SPANNABLE);
                textView.setMovementMethod(LinkMovementMethod.getInstance());
                textView.setLinkTextColor(ContextCompat.getColor(SurveyActivity.this, R.color.white));
                progressBar.setVisibility(View.VISIBLE);
                final boolean showNoThanks = SurveyActivity.this.showNoThanks;
                final boolean showOnboardingStepCount = SurveyActivity.this.showOnboardingStepCount;
                final Fragment fragment = getStartFragment(showNoThanks, showOnboardingStepCount);
                SurveyActivity.this.replaceFragment(fragment, false);
            }
            // Runs on both branches, so the spinner is hidden whether the survey starts or
            // onboarding ends.
            setLoadingVisible(false);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey);

        final Bundle extras = getIntent().getExtras();
        // The no-thanks option defaults to on when the extra is missing; the step count defaults
        // to off.
        showNoThanks = true;
        if (extras != null) {
            if (extras.containsKey(EXTRA_SHOW_NO_THANKS)) {
                showNoThanks = extras.getBoolean(EXTRA_SHOW_NO_THANKS);
            }
            if (extras.containsKey(EXTRA_END_PAGE_TEXT)) {
                endPageText = extras.getString(EXTRA_END_PAGE_TEXT);
            }
            showOnboardingStepCount = extras.getBoolean(EXTRA_SHOW_ONBOARDING_STEP_COUNT, false);
        }

        nextButton = findViewById(R.id.next_btn);
        skipText = findViewById(R.id.txt_skip);
        progressBar = findViewById(R.id.progress);
        circularProgressBar = findViewById(R.id.progress_circular);
        buttonWrapper = findViewById(R.id.button_wrapper);

        nextButton.setVisibility(View.INVISIBLE);
        skipText.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        buttonWrapper.setVisibility(View.GONE);

        apiService = new SurveyApiService(this);

        // Without a stored questionnaire id, surveyId stays -1, which later ends onboarding.
        if (prefs != null && prefs.contains(PREF_QUESTIONNAIRE_ID)) {
            surveyId = prefs.getInt(PREF_QUESTIONNAIRE_ID, -1);
        }

        // If the consent receiver is already registered, the flow starts now. Otherwise this
        // activity is queued in pendingListeners for a later onConsentReady call.
        final boolean isListenerRegistered = ConsentManagerHolder.receiverRegistered;
        if (isListenerRegistered) {
            onConsentReady();
        } else {
            ConsentManagerHolder.pendingListeners.add(this);
        }
    }

    /**
     * Both flags go to StartSurveyFragment as arguments, under the same keys used for the
     * activity's extras.
     */
    private Fragment getStartFragment(boolean showNoThanks, boolean showOnboardingStepCount) {
        final Bundle bundle = new Bundle();
        bundle.putBoolean(EXTRA_SHOW_NO_THANKS, showNoThanks);
        bundle.putBoolean(EXTRA_SHOW_ONBOARDING_STEP_COUNT, showOnboardingStepCount);
        final Fragment fragment = new StartSurveyFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public final void onBackPressed() {
        goBack();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar home (up) item follows the same path as the back key.
        final boolean isUp = item.getItemId() == android.R.id.home;
        boolean handled;

        if (isUp) {
            goBack();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public final void onPause() {
        super.onPause();

        setLoadingVisible(false);
        if (isTaskRunning(bindTask)) {
            bindTask.cancel(true);
        }

        if (isTaskRunning(questionTask)) {
            questionTask.cancel(true);
        }
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        // This callback runs after onStart, so onCreate has already called onConsentReady with the
        // value taken from preferences.
        if (savedInstanceState != null && savedInstanceState.containsKey(EXTRA_SURVEY_ID)) {
            surveyId = savedInstanceState.getInt(EXTRA_SURVEY_ID);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Only a task created earlier is restarted. An unfinished bind that is not running takes
        // priority; otherwise an unfinished question fetch is started again in the current
        // language.
        if (bindTask != null && !bindingFinished && !bindTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
            bindTask = new BindDeviceTask().execute();
        } else if (questionTask != null && !questionsLoaded && !questionTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
            questionTask = new FetchSurveyTask().execute(getString(R.string.iso639LanguageCode));
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Saved under EXTRA_SURVEY_ID and read back in onRestoreInstanceState.
        outState.putInt(EXTRA_SURVEY_ID, surveyId);
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Reference time for delaying a retry of the device binding.
        startTime = System.currentTimeMillis();
    }

    @Override
    public final void setNextEnabled(boolean enabled) {
        nextButton.setEnabled(enabled);
        if (enabled) {
            final Question question = controller.currentQuestion;
            final Question.QuestionType inputType = question.getInputType();
            if (inputType.equals(Question.QuestionType.singleselect)) {
                nextButton.performClick();
            } else {

                if (nextButton.getVisibility() != View.VISIBLE) {
                    // The start radius is 0 and the end radius is max(width, height), e.g. 200 for
                    // a 200 by 80 button.
                    @SuppressLint("NewApi") final Animator revealAnimator = ViewAnimationUtils.createCircularReveal(
                            nextButton,
                            (nextButton.getLeft() + nextButton.getRight()) / 2,
                            (nextButton.getTop() + nextButton.getBottom()) / 2,
                            0,
                            Math.max(nextButton.getWidth(), nextButton.getHeight())
                    );

                    // Made visible before the animator starts, so the reveal is drawn.
                    nextButton.setVisibility(View.VISIBLE);
                    revealAnimator.start();
                }

                skipText.setVisibility(View.INVISIBLE);
                nextButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * PENDING counts as running too, so a task that was executed but has not begun is still
     * cancelled in onPause.
     */
    public static boolean isTaskRunning(AsyncTask task) {
        return task != null && (task.getStatus().equals(AsyncTask.Status.RUNNING) || task.getStatus().equals(AsyncTask.Status.PENDING));
    }

    /**
     * Resolves the survey server's host name on a separate thread, waiting at most
     * WAITING_TIME_MILLIS. If no address is ready by then, the thread is interrupted and null is
     * returned. A malformed URL or an interrupted wait is logged, and then the method reads
     * whatever address the resolver holds, or returns null when no resolver was created.
     */
    public static InetAddress resolveHost(SurveyActivity surveyActivity) {
        HostResolver resolver = null;
        InetAddress address = null;
        try {
            URL url = new URL(surveyActivity.getString(R.string.survey_server_url));
            resolver = new HostResolver(url.getHost());
            Thread thread = new Thread(resolver);
            thread.start();
            thread.join(WAITING_TIME_MILLIS);
            if (null == resolver.getResolvedAddress()) {
                thread.interrupt();
                return address;
            }
        } catch (InterruptedException | MalformedURLException e) {
            Logger.error(TAG, "Error while resolving DNS: ");
        }
        if (resolver != null) {
            synchronized (resolver) {
                address = resolver.resolvedAddress;
            }
        }
        return address;
    }
}
