/*
 * Card that inflates the notification permission banner, binds it through TitleBinding, and gives
 * callers two click setters and an icon tint setter. The optional first attribute of
 * ForecastUtil.notificationPermissionViewAttrs supplies an initial tint when it is set in XML.
 */
package com.lorsatia.appsupport.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.annotation.ColorInt
import androidx.core.widget.TintableCompoundDrawablesView
import androidx.core.widget.u_2
import app.databinding.TitleBinding
import com.google.android.material.card.MaterialCardView
import com.velnovel.android.mdm.R
import provider.ForecastUtil

class DANotificationPermissionView(
    context: Context,
    attrs: AttributeSet?
) : MaterialCardView(context, attrs) {

    private val binding: TitleBinding

    init {
        // Inflated without attaching, so the returned view is the banner root, which is then added
        // and bound.
        val view = LayoutInflater.from(context).inflate(R.layout.notification_permission_banner, this, false)
        addView(view)
        binding = TitleBinding.bind(view)
        attrs?.apply {
            val typedArray = context.obtainStyledAttributes(this, ForecastUtil.notificationPermissionViewAttrs)
            // Only an explicitly set value tints the icon; without it the layout's own tint stays.
            if (typedArray.hasValue(0)) {
                setIconColor(typedArray.getColor(0, Color.BLACK))
            }
            typedArray.recycle()
        }
    }

    /**
     * The titleText serves as the left button; the clicked View is dropped before the lambda is
     * called.
     */
    fun setLeftButtonClickListener(onClickListener: () -> Unit) = binding.titleText.setOnClickListener { onClickListener() }

    fun setRightButtonClickListener(onClickListener: () -> Unit) = binding.captionText.setOnClickListener { onClickListener() }

    fun setIconColor(@ColorInt color: Int) {
        val description = binding.subtitleText
        val colors = ColorStateList.valueOf(color)
        // From API 24 the tint goes through u_2.c_2.f; below that, only a
        // TintableCompoundDrawablesView can take the tint, and any other view stays untinted.
        if (Build.VERSION.SDK_INT >= 24) {
            u_2.c_2.f(description, colors)
        } else if (description is TintableCompoundDrawablesView) {
            description.setSupportCompoundDrawablesTintList(colors)
        }
    }
}
