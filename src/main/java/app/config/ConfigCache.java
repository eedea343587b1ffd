/*
 * Holds one shared, raw-typed static HashMap, which nothing here creates.
 */
package app.config;

import android.annotation.SuppressLint;

import java.util.HashMap;

@SuppressLint("UseSparseArrays")
public final class ConfigCache {

    public static HashMap cache;

}
