package schema

/**
 * The Zendesk app id and OAuth client id of the feedback screen, kept encoded like the app's other
 * hidden strings (see database2.DatabaseMigrations.emptyBytesA). Their encoded bytes are not in the
 * sources, so each stays empty.
 */
object ZendeskSettings {
    @JvmField val appId = byteArrayOf()
    @JvmField val oauthId = byteArrayOf()
}
