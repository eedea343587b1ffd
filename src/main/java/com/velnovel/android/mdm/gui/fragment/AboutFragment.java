/*
 * Concrete About screen that inherits all behaviour from its parent.
 */
package com.velnovel.android.mdm.gui.fragment;

public class AboutFragment extends AbstractAboutFragment
{

}
