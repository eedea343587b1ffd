// Plain stand-in for Jetpack Compose (not usable here): font weights and families; text is drawn in the system font at the given weight.
package androidx.compose.ui.text.font

class FontWeight(val weight: Int) {
    companion object {
        val Normal = FontWeight(400)
        val Medium = FontWeight(500)
        val Bold = FontWeight(700)
    }
}

open class Font(val weight: FontWeight)

class FontFamily(val fonts: List<Font>)
