// Plain stand-in for Jetpack Compose (not usable here): an ordered chain of changes applied to the Android view a layout function adds.
package androidx.compose.ui

import android.view.View

open class Modifier internal constructor(internal val actions: List<(View) -> Unit>) {

    internal fun then(action: (View) -> Unit): Modifier = Modifier(actions + action)

    internal fun applyTo(view: View) = actions.forEach { it(view) }

    companion object : Modifier(emptyList())
}
