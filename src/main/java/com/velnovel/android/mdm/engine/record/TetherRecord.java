package com.velnovel.android.mdm.engine.record;

/**
 * One interface's statistics as the native library returns them (KEInterface.getIfStats and
 * getTetherInfo create the records through JNI).
 */
public class TetherRecord {
}
