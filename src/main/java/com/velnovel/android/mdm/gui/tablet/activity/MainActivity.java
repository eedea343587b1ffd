package com.velnovel.android.mdm.gui.tablet.activity;

/**
 * The main Tablet activity.
 */
public class MainActivity extends AbstractMainActivity {}
