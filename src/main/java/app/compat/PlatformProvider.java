/*
 * Picks the RandomSource implementation from the Android SDK level: PlatformRandomSource at SDK 34
 * or above, DefaultRandomSource below it. The level is read once, by reflection, in the nested
 * holder's static initializer.
 */
package app.compat;

import org.jetbrains.annotations.NotNull;

import app.platform.BasePlatformProvider;
import app.random.DefaultRandomSource;
import app.random.RandomSource;
import app.random.platform.PlatformRandomSource;

public class PlatformProvider extends BasePlatformProvider {

    @Override
    public final @NotNull RandomSource createImpl() {
        Integer sdkInt = SdkVersionHolder.sdkInt;
        // An unknown SDK level is treated like SDK 34 or newer
        return (sdkInt == null || sdkInt >= 34)?
                new PlatformRandomSource() :
                new DefaultRandomSource();
    }

    public static final class SdkVersionHolder {
        public static final Integer sdkInt;

        static {
            Integer parsedSdkInt = null;
            try {
                // Reflection keeps this class loadable where android.os.Build is absent; any
                // failure here is swallowed and leaves the level null.
                Class<?> versionClass = Class.forName("android.os.Build$VERSION");
                Object value = versionClass.getField("SDK_INT").get(null);
                if (value instanceof Integer) {
                    parsedSdkInt = (Integer) value;
                }
            } catch (Throwable ignored) {
            }

            // Zero or negative readings also count as unknown, so they select
            // PlatformRandomSource.
            if (parsedSdkInt == null || parsedSdkInt <= 0) {
                parsedSdkInt = null;
            }
            sdkInt = parsedSdkInt;
        }
    }
}
