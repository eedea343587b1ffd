package com.velnovel.android.mdm.gui.input;

import android.text.method.DigitsKeyListener;

/**
 * Key listener of whole-number fields: digits only.
 */
public class DigitKeyListener extends DigitsKeyListener {

    public DigitKeyListener() {
        super(false, false);
    }
}
