package config

/**
 * The Firebase project settings, kept encoded like the app's other hidden strings
 * (see database2.DatabaseMigrations.emptyBytesA). Their encoded bytes are not in the sources,
 * so each stays empty.
 */
object FirebaseSettings {
    @JvmField val FIREBASE_API_KEY = byteArrayOf()
    @JvmField val FIREBASE_APPLICATION_ID = byteArrayOf()
    @JvmField val FIREBASE_DATABASE_URL = byteArrayOf()
    @JvmField val FIREBASE_GCM_SENDER_ID = byteArrayOf()
    @JvmField val FIREBASE_PROJECT_ID = byteArrayOf()
    @JvmField val FIREBASE_STORAGE_BUCKET = byteArrayOf()
}
