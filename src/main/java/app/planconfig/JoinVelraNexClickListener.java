package app.planconfig;

import android.os.Handler;
import android.view.View;

import com.velnovel.android.mdm.client.common.utils.FirebaseEventsEnum;

public final class JoinVelraNexClickListener implements View.OnClickListener
{
    public final VelraNexSetupFragment owner;

    public JoinVelraNexClickListener(VelraNexSetupFragment owner)
    {
        super();
        this.owner = owner;
    }

    /**
     * The event is logged at once; onJoinVelraNex runs 300 ms later through a Handler on the
     * current thread's looper.
     */
    @Override
    public void onClick(View v)
    {
        owner.analytics.logEvent(FirebaseEventsEnum.EVENT_SCREEN_JOIN_SHARED_PLAN);
        new Handler().postDelayed(
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        owner.callback.onJoinVelraNex();
                    }
                }, 300L);
    }
}
