/*
 * Describes one hibernation tip entry with Int values; counterNumber defaults to null.
 */
package app.hibernation

data class HibernationTipsInfoItem(
    val title: Int,
    val text: Int,
    val iconRes: Int,
    val iconColor: Int,
    val boxBackgroundColor: Int?,
    val counterNumber: Int? = null
)
