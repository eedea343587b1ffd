package com.velnovel.android.mdm.client.common.interfaces;

/**
 * Opens the screen of the option at the given position.
 */
public interface OptionSelectListener
{
   void openOption(int position);
}
