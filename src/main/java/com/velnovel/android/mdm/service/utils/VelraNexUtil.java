package com.velnovel.android.mdm.service.utils;

import app.hibernation.Logger;
import util.StringUtils;

import com.velnovel.android.mdm.service.entities.VelraNexDevice;
import com.velnovel.android.mdm.service.entities.VelraNexGroup;
import com.velnovel.android.mdm.service.entities.VelraNexPlanConfig;
import com.velnovel.android.mdm.service.entities.VelraNexQuotaTypeEnum;

import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.List;

public final class VelraNexUtil
{

    /**
     * Returns the usage limit of a device under the given shared plan.
     * 
     * @param device The shared plan device whose usage limit is to be retrieved.
     * 
     * @param group The shared plan to which the device belongs.
     * 
     * @param planConfig The configuration of the shared plan to which the device belongs.
     * 
     * @param assignedDevices The list of devices assigned to the shared plan.
     * 
     * @return The usage limit of the device, or -1 if the plan is unlimited.
     */
    public static long getUsageLimitForDevice(VelraNexDevice device,
            VelraNexGroup group,
            VelraNexPlanConfig planConfig,
            List<VelraNexDevice> assignedDevices)
    {
        Logger.debug("VelraNexUtil", "getUsageLimitForDevice: " + device);

        long result;

        long planBaseLimit = planConfig.getUsageLimit();
        if (planBaseLimit < 0) // unlimited
        {
            result = -1L;
        }
        else
        {
            long planLimitForCurrentPeriod =
                    Math.max(0L,
                            planBaseLimit - planConfig.getPlanAdjustmentValueAtTime(new Date()));

            long quota = device.getQuota();
            VelraNexQuotaTypeEnum quotaType = group.getQuotaType();
            long usageLimit;

            if (!hasAnyQuota(assignedDevices) || quotaType == VelraNexQuotaTypeEnum.Unknown)
            {
                quotaType = VelraNexQuotaTypeEnum.Relative;
                quota = 100 / (assignedDevices.size() == 0 ? 1 : assignedDevices.size());
            }

            switch (quotaType)
            {
                case Relative:
                    usageLimit = (long) ((((float) quota) / 100.0f) * planLimitForCurrentPeriod);
                    break;

                case Absolute:
                    if (planBaseLimit != 0)
                    {
                        usageLimit =
                                (long) ((((float) quota) / ((float) planBaseLimit)) *
                                planLimitForCurrentPeriod);
                    }
                    else
                    {
                        usageLimit = 0;

                    }
                    break;

                default:
                    usageLimit = 0; // We shouldn't be here!
                    Logger.warn("VelraNexUtil", "We shouldn't be here!");
                    break;
            }

            result = usageLimit;
        }

        Logger.debug("VelraNexUtil", "getUsageLimitForDevice result: " + result);
        return result;
    }

    /**
     * Returns whether any of the devices in the given list have a non-zero quota.
     * 
     * @param devices A list of shared plan devices to check for non-zero quotas.
     * 
     * @return Whether any of the devices in the given list have non-zero quotas.
     */
    public static boolean hasAnyQuota(List<VelraNexDevice> devices)
    {
        long totalQuota = 0;
        for (VelraNexDevice device : devices)
        {
            totalQuota += device.getQuota();
        }
        return (totalQuota > 0);
    }

    /**
     * Returns true if the quota is evenly split among all the members
     * 
     * @param devices A list of shared plan devices to check for evenly distributed quota.
     * @param groupQuota The total quota for the group.
     * @return Whether quotas are evenly distributed between the devices in the group
     */
    public static boolean isQuotaEvenlySplit(List<VelraNexDevice> devices, long groupQuota)
    {
        boolean approximateEvenSplit = true;
        boolean hasBeenRemainderDistributed = false;

        long quotaPerMember = groupQuota / devices.size();
        long quotaRemainder = groupQuota - (quotaPerMember * devices.size());

        for (VelraNexDevice device : devices)
        {
            if (device.getQuota() == quotaPerMember)
            {
                continue;
            }

            if (quotaRemainder > 0 && !hasBeenRemainderDistributed
                    && device.getQuota() == (quotaPerMember + quotaRemainder))
            {
                hasBeenRemainderDistributed = true;
            }
            else
            {
                approximateEvenSplit = false;
            }
        }

        return approximateEvenSplit;

    }

    /**
     * Verifies the given key using the expected key.
     * 
     * @param expectedKey The key that should be present, if the given key is valid.
     * 
     * @param groupName The name of the group.
     * 
     * @param userSubmittedAdminKey The key to be verified.
     * 
     * @return Whether the given key is valid.
     */
    public static boolean verifyHashedKey(String expectedKey, String groupName,
            String userSubmittedAdminKey)
    {
        if (userSubmittedAdminKey.length() < 32)
        {
            return false;
        }

        String verifyKey =
                new StringBuilder(groupName)
                        .append(userSubmittedAdminKey.toLowerCase().substring(0, 32)).toString();

        String hashedString = null;
        try
        {
            StringBuffer hexBuffer = new StringBuffer();
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] rawVerifyKeyBytes = verifyKey.getBytes(Charset.forName("UTF-8"));
            byte[] hashedBytes = md.digest(rawVerifyKeyBytes);
            for (byte hashedByte : hashedBytes)
            {
                hexBuffer.append(String.format("%02x", hashedByte));
            }
            hashedString = hexBuffer.toString();
        }
        catch (NoSuchAlgorithmException nsae)
        {
            Logger.error("Util", nsae.getMessage());
        }
        catch (IllegalCharsetNameException icse)
        {
            Logger.error("Util", icse.getMessage());
        }
        catch (UnsupportedCharsetException uce)
        {
            Logger.error("Util", uce.getMessage());
        }
        catch (Exception e)
        {
            hashedString = null;
        }

        if (expectedKey == null || hashedString == null)
        {
            return StringUtils.isEqual(expectedKey, hashedString);
        }

        return MessageDigest.isEqual(expectedKey.getBytes(Charset.forName("UTF-8")),
                hashedString.getBytes(Charset.forName("UTF-8")));
    }
}
