package com.velnovel.android.mdm.gui.input;

import android.text.method.DigitsKeyListener;

/**
 * Key listener of the amount fields: digits with a decimal point, no sign.
 */
public class DecimalKeyListener extends DigitsKeyListener {

    public DecimalKeyListener() {
        super(false, true);
    }
}
