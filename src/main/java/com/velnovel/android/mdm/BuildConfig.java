package com.velnovel.android.mdm;

public final class BuildConfig {
}
