/*
 * An empty class with no fields, constructors or methods of its own.
 */
package com.velnovel.android.mdm.client.common.utils;

public class ImageGlideModule {}
