// Plain stand-in for Jetpack Compose (not usable here): names a downloadable font; nothing is downloaded, the system font stands in.
package androidx.compose.ui.text.googlefonts

import androidx.compose.ui.text.font.FontWeight

class GoogleFont(val name: String) {
    class Provider(val providerAuthority: String, val providerPackage: String, val certificates: Int)
}

fun Font(googleFont: GoogleFont, fontProvider: GoogleFont.Provider, weight: FontWeight): androidx.compose.ui.text.font.Font =
    androidx.compose.ui.text.font.Font(weight)
