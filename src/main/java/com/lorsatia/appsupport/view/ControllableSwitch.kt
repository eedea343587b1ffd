/*
 * Material switch that keeps its checked-change listener to itself instead of passing it to the
 * base class, so the listener fires only from setChecked. The listener runs only when the new
 * value differs from lastChecked, which is refreshed after every call.
 */
package com.lorsatia.appsupport.view

import android.content.Context
import android.util.AttributeSet
import android.widget.CompoundButton
import com.appsflyer.R
import com.google.android.material.switchmaterial.SwitchMaterial

class ControllableSwitch : SwitchMaterial {
    private var lastChecked: Boolean
    private var onCheckedChangeListener: CompoundButton.OnCheckedChangeListener? = null

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, R.attr.switchStyle)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        lastChecked = isChecked
    }

    override fun setChecked(checked: Boolean) {
        // Compared before super.setChecked changes the state: with lastChecked false,
        // setChecked(true) gives true and one callback, and a second setChecked(true) gives false
        // and no callback.
        val listenerChanged = lastChecked != checked

        super.setChecked(checked)
        lastChecked = isChecked

        if (listenerChanged) {
            onCheckedChangeListener?.onCheckedChanged(this, isChecked)
        }
    }

    /**
     * Register callback to receive updates when switch is changed, in similar to setOnCheckedChangeListener
     * but combine with setChecked to update the switch state
     */
    override fun setOnCheckedChangeListener(listener: CompoundButton.OnCheckedChangeListener?) {
        onCheckedChangeListener = listener
    }
}
