// Plain stand-in for Jetpack Compose (not usable here): alignments are Android gravity values.
package androidx.compose.ui

import android.view.Gravity

class Alignment internal constructor(internal val gravity: Int) {

    class Horizontal internal constructor(internal val gravity: Int)

    class Vertical internal constructor(internal val gravity: Int)

    companion object {
        val TopStart = Alignment(Gravity.TOP or Gravity.START)
        val Center = Alignment(Gravity.CENTER)
        val Start = Horizontal(Gravity.START)
        val CenterHorizontally = Horizontal(Gravity.CENTER_HORIZONTAL)
        val CenterVertically = Vertical(Gravity.CENTER_VERTICAL)
    }
}
