// Plain stand-in for Jetpack Compose (not usable here): arrangements are Android gravity values.
package androidx.compose.foundation.layout

import android.view.Gravity

object Arrangement {

    class Horizontal internal constructor(internal val gravity: Int)

    class Vertical internal constructor(internal val gravity: Int)

    val Top = Vertical(Gravity.TOP)
    val Start = Horizontal(Gravity.START)
}
