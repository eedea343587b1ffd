package app.network;

import android.text.TextUtils;

/**
 * The correction of one stored mobile network for the 72 to 73 upgrade: an MNC that is not a
 * number is stored as "-1", the value NetworkContextMonitor now gives such networks.
 */
public final class MobileNetworkKey {

    public final String sql;
    public final Object[] args;

    private MobileNetworkKey(int id, String mnc) {
        this.sql = "UPDATE mobile_network SET mnc = ? WHERE id = ?";
        this.args = new Object[]{mnc, id};
    }

    /**
     * Returns null when the row needs no change, that is when its MNC is a number.
     */
    public static MobileNetworkKey create(int id, String mcc, String mnc) {
        if (!TextUtils.isEmpty(mnc) && TextUtils.isDigitsOnly(mnc)) {
            return null;
        }
        return new MobileNetworkKey(id, "-1");
    }
}
