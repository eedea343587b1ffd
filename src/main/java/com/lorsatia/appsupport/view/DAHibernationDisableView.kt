/*
 * Hibernation screen layout that inflates its content, then on the first measure pass lays a
 * MaskView over the container that dims everything except a circle around the toggle. onMeasure
 * creates the mask once, sized to the measured view, and starts a one-time animation: the mask
 * fades in, then its focusRadius grows to 96. MaskAnimatorListener turns anti-aliasing off while
 * the radius grows and back on at the end, and HibernationEndListener is attached to the whole
 * sequence.
 */
package com.lorsatia.appsupport.view

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.view.ContextThemeWrapper
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import app.animation.HibernationEndListener
import app.hibernation2.ResourceUtils
import com.google.android.material.switchmaterial.SwitchMaterial
import com.velnovel.android.mdm.R
import androidx.core.content.res.ResourcesCompat

class DAHibernationDisableView(
    context: Context,
    attrs: AttributeSet?
) : RelativeLayout(context, attrs) {

    val hibernationToggle: SwitchMaterial
    /**
     * Stays null until the first onMeasure builds the mask; MaskAnimatorListener dereferences it
     * with !! when the radius animation ends.
     */
    var maskView: MaskView?
    private var maskAnimated = false

    init {
        // Inflated with the Hibernation_View theme, so the layout's styled attributes resolve from
        // that style.
        View.inflate(
            ContextThemeWrapper(context, R.style.Hibernation_View),
            R.layout.view_hibernation_disable, this
        )
        maskView = null
        hibernationToggle = findViewById<SwitchMaterial>(R.id.hibernation_toggle)!!
        val backIcon: ImageView = findViewById<ImageView>(R.id.back_icon)!!
        backIcon.background = ResourcesCompat.getDrawable(context.resources, ResourceUtils.backgroundResId(), context.theme)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The null check means the mask is built and added only once, although measuring repeats.
        if (maskView == null && context != null) {
            val iconOffset = resources.getDimensionPixelSize(R.dimen.as_hibernation_view_icon_offset).toFloat()
            val measuredWidth = measuredWidth
            val measuredHeight = measuredHeight
            // The focus point is the toggle's centre, taken as iconOffset in from the bottom-right
            // corner; for example, a 1080x600 view, offset 16 and a 100x60 toggle give (1014,
            // 554). The halves use integer division.
            maskView = MaskView(
                context,
                measuredWidth,
                measuredHeight,
                PointF(
                    measuredWidth - (iconOffset + hibernationToggle.measuredWidth / 2),
                    measuredHeight - (iconOffset + hibernationToggle.measuredHeight / 2)
                )
            )
            // The mask covers the full measured size of this view.
            val params = RelativeLayout.LayoutParams(measuredWidth, measuredHeight)
            params.addRule(RelativeLayout.ALIGN_TOP)
            maskView?.apply {
                layoutParams = params
                (this@DAHibernationDisableView.findViewById<RelativeLayout>(R.id.view_container)!!).addView(maskView)
            }
        }

        // Runs once, on the first measure pass that has a mask.
        if (!maskAnimated) maskView?.run {
            // Set first, so later measure passes skip the animation block.
            maskAnimated = true
            alpha = 0f
            // Waits 1000 ms, then fades the mask in from 0 over 300 ms.
            val alphaAnimator = ObjectAnimator.ofFloat(this, "alpha", 0f, 1f).apply {
                interpolator = DecelerateInterpolator()
                startDelay = 1000
                duration = 300
            }
            // Drives setFocusRadius, which ObjectAnimator finds by the property name; the radius
            // goes from 0 to 96 after 200 ms over 600 ms, overshooting slightly before it settles.
            val focusRadiusAnimator = ObjectAnimator.ofFloat(this, "focusRadius", 0f, 96f).apply {
                addUpdateListener { valueAnimator: ValueAnimator ->
                    this@run.invalidate()
                }
                addListener(MaskAnimatorListener(this@run, this@DAHibernationDisableView))
                startDelay = 200
                duration = 600
                interpolator = OvershootInterpolator(0.8f)
            }
            AnimatorSet().apply {
                // Played in order, so the circle is fully open about 2100 ms after start: 1000 +
                // 300 for the fade, then 200 + 600 for the radius.
                playSequentially(alphaAnimator, focusRadiusAnimator)
                start()
                addListener(HibernationEndListener(this@DAHibernationDisableView))
            }
        }
    }

    /**
     * Dims the whole view and cuts a transparent circle of [focusRadius] around the focus point.
     */
    class MaskView(
        context: Context,
        width: Int, height: Int, focusPoint: PointF
    ) : View(context) {

        /**
         * DST_OUT erases destination pixels under the circle, which makes the dimmed layer
         * transparent inside the focus circle.
         */
        var maskPaint: Paint = Paint().apply {
            isAntiAlias = false
            xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
        }

        /**
         * Offscreen layer sized once from the first measurement; cutting the circle here means
         * DST_OUT erases only the dim layer, not the view content behind it.
         */
        var bitmap: Bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        var canvas: Canvas = Canvas(bitmap)

        private val focusPoint: PointF = focusPoint
        /**
         * The setter redraws on every change, so animating this property refreshes the cut-out.
         */
        var focusRadius: Float = 0f
            set(focusRadius) {
                field = focusRadius
                invalidate()
            }

        /**
         * Rebuilds the layer on each frame: clear it, fill it with translucent black, punch out
         * the circle, then copy it onto the view's canvas.
         */
        override fun onDraw(localCanvas: Canvas) {
            bitmap.eraseColor(Color.TRANSPARENT)
            canvas.drawColor(0x33000000)
            canvas.drawCircle(focusPoint.x, focusPoint.y, focusRadius, maskPaint)
            localCanvas.drawBitmap(bitmap, 0f, 0f, null)
        }

        /**
         * Toggled by MaskAnimatorListener: off while the radius animates, on when it ends.
         */
        fun setAntiAlias(value: Boolean) {
            maskPaint.isAntiAlias = value
        }
    }
}
