/*
 * Converts a consent record into a status: explicit records are read from their status value, and
 * all other records are passed to resolveStatus.
 */
package app.util;

import androidx.annotation.NonNull;

import consent.ConsentData;

/**
 * Maps a permission consent to a permission status.
 */
public final class PermissionStatusMapper
{

  @NonNull
  public static ConsentData.PermissionStatus toPermissionStatus(ConsentData permissionConsent)
  {
    if (permissionConsent.explicit) {
      // Only the values 2 and 1 carry a meaning here, and any other explicit status maps to
      // UNKNOWN.
      switch (permissionConsent.status) {
        case 2:
          return ConsentData.PermissionStatus.GRANTED;
        case 1:
          return ConsentData.PermissionStatus.REVOKED;
        default:
          return ConsentData.PermissionStatus.UNKNOWN;
      }
    } else {
      return permissionConsent.resolveStatus();
    }
  }
}
