package consent;

/**
 * One stored data-consent record, kept by the persistent-store provider under
 * data_consent_local / data_consent_remote as "level:consentRequired:operatorCode:status:choice:version:explicit".
 */
public final class ConsentData {

    public enum PermissionStatus {
        GRANTED,
        REVOKED,
        UNKNOWN
    }

    /** 2 granted, 1 not granted, 0 not known (derived consent level). */
    public int level = 0;
    public boolean consentRequired = true;
    public int operatorCode = -1;
    /** 2 granted, 1 revoked, 0 not known (explicit consent status). */
    public int status = 0;
    /** The user's last choice: 2 granted, 1 denied, 0 none. */
    public int choice = 0;
    public int version = 0;
    public boolean explicit = false;
    /** Set when the record changed and has not been synced yet; not stored. */
    public boolean dirty = false;

    public ConsentData() {
    }

    /**
     * Parses the serialized form; fields that are missing or not numeric keep their defaults.
     */
    public ConsentData(String serialized) {
        String[] parts = serialized.split(":");
        try {
            if (parts.length > 0) level = Integer.parseInt(parts[0]);
            if (parts.length > 1) consentRequired = Integer.parseInt(parts[1]) == 1;
            if (parts.length > 2) operatorCode = Integer.parseInt(parts[2]);
            if (parts.length > 3) status = Integer.parseInt(parts[3]);
            if (parts.length > 4) choice = Integer.parseInt(parts[4]);
            if (parts.length > 5) version = Integer.parseInt(parts[5]);
            if (parts.length > 6) explicit = Integer.parseInt(parts[6]) == 1;
        } catch (NumberFormatException e) {
            // keep the values parsed so far
        }
    }

    public String serialize() {
        return level + ":" + (consentRequired ? 1 : 0) + ":" + operatorCode + ":" + status + ":" + choice + ":" + version + ":" + (explicit ? 1 : 0);
    }

    /**
     * The status of an implicit consent, from its derived level.
     */
    public PermissionStatus resolveStatus() {
        switch (level) {
            case 2:
                return PermissionStatus.GRANTED;
            case 1:
                return PermissionStatus.REVOKED;
            default:
                return PermissionStatus.UNKNOWN;
        }
    }

    @Override
    public String toString() {
        return "ConsentData(" + serialize() + ", dirty=" + dirty + ")";
    }
}
