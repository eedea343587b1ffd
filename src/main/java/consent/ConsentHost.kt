package consent

/**
 * The activity that hosts the consent flow: it closes once the flow is done and tells whether it
 * shows as a transparent bottom sheet.
 */
interface ConsentHost {
    fun onDone()

    fun isTransparent(): Boolean
}
