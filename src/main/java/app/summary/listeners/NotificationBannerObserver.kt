/*
 * Shows or hides the notification banner on the summary screen as the observed request type
 * changes. For NONE it hides the banner. For any other type it shrinks the banner to 1px, measures
 * the height its content needs and animates from 1 up to that height. It then binds the two
 * buttons: one gets the banner, the other gets the current state.
 */
package app.summary.listeners

import android.animation.ValueAnimator
import android.content.res.Resources
import android.view.View
import androidx.lifecycle.Observer
import app.consent2.ConsentSheetClickListener
import app.consent2.SheetActionClickListener
import app.request.RequestType
import app.utils.SlideAnimatorUpdateListener
import com.velnovel.android.mdm.R
import com.velnovel.android.mdm.client.common.activity.summary.SummaryActivity

/**
 * Observer function which sets up the banner which directs the user to enable notifications
 */
class NotificationBannerObserver (
    private val activity: SummaryActivity
) : Observer<RequestType> {

    override fun onChanged(state: RequestType) {
        val context = activity
        val banner = context.findViewById<View>(R.id.notification_banner)!!

        // Only NONE hides the banner, so each non-NONE value, even a repeated one, replays the
        // slide animation.
        if (state == RequestType.NONE)
            banner.visibility = View.GONE
        else {
            banner.visibility = View.VISIBLE

            // Set the height to 1px before measuring
            val layoutParams = banner.layoutParams
            layoutParams.height = 1
            // Assigning the params back, not just changing them, makes the view apply the new
            // height.
            banner.layoutParams = layoutParams

            // Measure at the full screen width to get the expanded height for the animation
            banner.measure(
                View.MeasureSpec.makeMeasureSpec(
                    Resources.getSystem().displayMetrics.widthPixels,
                    View.MeasureSpec.EXACTLY
                ), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            )
            // With an UNSPECIFIED height spec of 0 the banner reports its full content height. If
            // that is 180, the animator runs from 1 to 180.
            val height = banner.measuredHeight
            val animator = ValueAnimator.ofInt(1, height)
            animator.addUpdateListener(SlideAnimatorUpdateListener(height, banner, layoutParams))
            animator.start()

            // Set the click listeners
            val noThanks = context.findViewById<View>(R.id.no_thanks)!!
            noThanks.setOnClickListener(
                SheetActionClickListener(
                    context,
                    3,
                    banner
                )
            )
            // Each call replaces the earlier click listeners, so the enable button always carries
            // the latest state.
            val enableNow = context.findViewById<View>(R.id.enable_now)!!
            enableNow.setOnClickListener(
                ConsentSheetClickListener(
                    context,
                    2,
                    state
                )
            )
        }
    }

}
