/*
 * Phone entry activity that inherits all its behavior from AbstractMainActivity.
 */
package com.velnovel.android.mdm.gui.phone.activity;

public class MainActivity extends AbstractMainActivity
{}
