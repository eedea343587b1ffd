package schema

/**
 * The feedback notification channel's id and tag, kept encoded like the app's other hidden strings
 * (see database2.DatabaseMigrations.emptyBytesA). Their encoded bytes are not in the sources,
 * so each stays empty.
 */
object SchemaUpgrades1 {
    @JvmField val channelId = byteArrayOf()
    @JvmField val channelTag = byteArrayOf()
}
