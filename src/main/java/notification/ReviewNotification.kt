package notification

/**
 * One consent notification (review or reconsider) with its channel.
 */
interface ReviewNotification {
    fun createChannel()

    fun showNotification()

    fun cancelNotification()
}
