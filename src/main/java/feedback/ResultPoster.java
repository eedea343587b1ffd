/*
 * Supplies a zero-argument callback that reports a result to a two-argument Boolean and list
 * callback. Each invoke builds a new empty list and posts a delivery runnable to the main thread.
 * The callback therefore receives false and no tokens, whatever thread invoke ran on.
 */
package feedback;

import android.os.Handler;
import android.os.Looper;

import com.lorsatia.appsupport.feedback.FeedbackUseCase;
import com.lorsatia.appsupport.feedback.SubmitFeedbackLambda;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

public final class ResultPoster extends Lambda<Unit> implements Function0<Unit> {
    public final FeedbackUseCase presenter;
    public final Function2<Boolean, List<String>, Unit> resultCallback;

    @Override
    public final Unit invoke() {
        List<String> emptyTokenList = new ArrayList<>();

        // Deliver the (empty) result on the main thread
        Handler handler = new Handler(Looper.getMainLooper());
        Runnable runnable = new TokensDeliveryRunnable(this.resultCallback, false, emptyTokenList);
        handler.post(runnable);
        return Unit.INSTANCE;
    }

    public ResultPoster(FeedbackUseCase presenter, SubmitFeedbackLambda resultCallback) {
        super(0);
        this.presenter = presenter;
        // The cast is unchecked and relies on the submit lambda being a Function2 at runtime;
        // otherwise a ClassCastException is thrown.
        this.resultCallback = (Function2) resultCallback;
    }
}
