// Plain stand-in for Jetpack Compose (not usable here): resources read through the Context of the running content.
package androidx.compose.ui.res

import android.graphics.drawable.Drawable
import androidx.compose.ui.platform.ViewTree
import androidx.core.content.ContextCompat

fun stringResource(id: Int): String = ViewTree.context.resources.getString(id)

fun colorResource(id: Int): Int = ContextCompat.getColor(ViewTree.context, id)

fun painterResource(id: Int): Drawable = ContextCompat.getDrawable(ViewTree.context, id)!!
