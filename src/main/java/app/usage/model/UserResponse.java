/*
 * User entry read by Gson from a GroupResponse's users list, with an id, a display name and a map
 * of that user's devices as DeviceResponse values.
 */
package app.usage.model;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class UserResponse {
    @SerializedName("user_id")
    private String mUserId;

    @SerializedName("user_display_name")
    private String mUserDisplayName;

    @SerializedName("devices")
    private Map<String, DeviceResponse> mDevices;

    public Map<String, DeviceResponse> getDevices() { return mDevices; }
    public String getUserDisplayName() { return mUserDisplayName; }
    public String getUserId() { return mUserId; }

    /* Return true if this object is considered empty (not initialized). */
    public boolean isEmpty() {
        // Empty only when all three fields are null, as when the JSON object had none of these
        // keys; an empty devices map still counts as present.
        if (mUserId == null &&
                mUserDisplayName == null &&
                mDevices == null) {
            return true;
        }

        return false;
    }

    @Override
    public String toString() {
        return "UserResponse{" +
                "mUserId='" + mUserId + '\'' +
                ", mUserDisplayName='" + mUserDisplayName + '\'' +
                ", mDevices=" + mDevices +
                '}';
    }
}
