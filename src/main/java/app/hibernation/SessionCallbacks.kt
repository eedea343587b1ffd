package app.hibernation

/**
 * Host of the hibernation-disable flow, told when a flow session starts, ends or is reset.
 */
interface SessionCallbacks {
    fun onSessionStart()

    fun onSessionEnd()

    fun onSessionReset()
}
