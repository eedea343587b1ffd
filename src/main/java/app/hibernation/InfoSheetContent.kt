/*
 * Compose entry point for the info sheet; passes the ComposeView's resources and the fragment's
 * context into HibernationInfoBottomSheet.
 */
package app.hibernation

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView

@Composable
internal fun InfoSheetContent(fragment: HibernationInfoSheet, view: ComposeView) {
    HibernationInfoBottomSheet(resources = view.resources, context = fragment.requireContext())
}
