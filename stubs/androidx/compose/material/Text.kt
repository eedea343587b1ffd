// Plain stand-in for Jetpack Compose (not usable here): Text adds a TextView.
package androidx.compose.material

import android.graphics.Typeface
import android.os.Build
import android.util.TypedValue
import android.widget.TextView
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ViewTree
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit

@Composable
fun Text(
    text: String,
    modifier: Modifier = Modifier,
    color: Int? = null,
    fontSize: TextUnit? = null,
    fontFamily: FontFamily? = null,
    fontWeight: FontWeight? = null
) {
    val view = TextView(ViewTree.context)
    view.text = text
    (color ?: ViewTree.contentColor)?.let { view.setTextColor(it) }
    fontSize?.let { view.setTextSize(TypedValue.COMPLEX_UNIT_SP, it.value) }
    // The family's downloadable font is not fetched; the system font is drawn at the weight.
    fontWeight?.let {
        view.typeface = if (Build.VERSION.SDK_INT >= 28) {
            Typeface.create(Typeface.DEFAULT, it.weight, false)
        } else {
            Typeface.create(Typeface.DEFAULT, if (it.weight >= 600) Typeface.BOLD else Typeface.NORMAL)
        }
    }
    ViewTree.add(view, modifier)
}
