package app.suppress

import android.os.Build
import app.throwable.ExceptionSuppressor

open class SuppressingThrowableHelper : ExceptionSuppressor() {

    object BuildVersion {
        /**
         * Read by reflection so it is null where the class is absent; a value of zero or less also
         * becomes null.
         */
        val sdkInt: Int? =
            runCatching {
                Class.forName("android.os.Build\$VERSION")
                    .getField("SDK_INT")
                    .get(null) as? Int
            }.getOrNull()?.takeIf { it > 0 }
    }

    final override fun addSuppressedSafely(cause: Throwable, exception: Throwable) {
        // Check if BuildVersion.sdkInt is not null and less than KITKAT
        val sdkInt = BuildVersion.sdkInt
        // An unknown SDK (null) falls through to Throwable.addSuppressed; only a known SDK below
        // KitKat goes to the base helper.
        if (sdkInt?.takeIf { it < Build.VERSION_CODES.KITKAT } != null) {
            // Invoke the super method
            super.addSuppressedSafely(cause, exception)
        } else {
            // Add the exception as a suppressed exception
            cause.addSuppressed(exception)
        }
    }

}
