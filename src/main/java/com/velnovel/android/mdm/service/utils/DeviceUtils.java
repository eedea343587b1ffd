/*
 * Stateless file, identifier, hashing, storage, network and permission helpers that share only the
 * two log-tag constants. The copy methods open their own streams and report failure as false
 * instead of throwing. buildSha256Token relies on xorBytesToString and sha256Hex to prepare its
 * inputs before hashing the joined string itself. The usage-access checks pass their work to
 * AppPermissionUtils.
 */
package com.velnovel.android.mdm.service.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import app.hibernation.Logger;

import com.velnovel.android.mdm.service.entities.AppPermission;
import com.velnovel.android.mdm.service.entities.AppPermissionStates;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;
import java.util.zip.DeflaterOutputStream;

/**
 * 
 * {@link DeviceUtils} is a utility class that provides file, hashing, identifier and
 * network helper methods.
 *
 */
public final class DeviceUtils 
{
    /*
	 * Public Methods
	 * ------------------------------------------------------------
	 */
	
    public static boolean
    	copyFile (
    		final File srcFile,
    		final File dstFile
        )
    {
        // Entry and exit are logged, so the finally block reports the outcome on both the success
        // and the failure path.
        Logger.debug(LogTagUtil, Logger.format("--> copyFile([%s] -> [%s])", srcFile, dstFile));
        boolean succeeded = true;
        try
        {
            // The source is opened first, so a missing source throws before anything is done to
            // the destination.
            FileChannel src = (new FileInputStream(srcFile)).getChannel();
            if (!dstFile.exists())
            	dstFile.createNewFile();
            FileChannel dst = (new FileOutputStream(dstFile)).getChannel();
            // Copies the whole source in one channel transfer, from position 0 through src.size()
            // bytes.
            dst.transferFrom(src, 0, src.size());
            src.close();
            dst.close();
            succeeded = true;
        }
       
        catch (Exception e)
		{ 
			// Any exception, including a missing source or a failed createNewFile, turns into a
			// false result instead of reaching the caller.
			succeeded = false;
		}
        finally
        {
        	Logger.debug(LogTagUtil, Logger.format("<-- copyFile(%s)", succeeded));
        }
        
        return succeeded;
    }
    
    public static boolean
	copyFileCompressed (
		final File srcFile,
		final File dstFile
    )
	{
	    Logger.debug(LogTagUtil, Logger.format("--> copyFileCompressed([%s] -> [%s])", srcFile, dstFile));
	    boolean succeeded = true;
	    try
	    {
	        FileInputStream src = new FileInputStream(srcFile);
	        
	        if ( !dstFile.exists() )
	        	dstFile.createNewFile();
	        
            FileOutputStream dst = new FileOutputStream(dstFile);
            
	        // The destination holds deflate-compressed bytes, not a plain copy, so it must be read
	        // back through a matching inflater.
	        DeflaterOutputStream zip = new DeflaterOutputStream(dst);
	        
	        // Reads in 1024-byte chunks; a read returning -1 ends the loop, and each positive
	        // count writes only that many bytes.
	        byte[] buffer = new byte[1024];
	        
	        int count = 0;
	        while (true)
	        {
	        	count = src.read(buffer);
	        	
	        	if (count < 0)
	        	{
	        		break;
	        	}
	        	
	        	zip.write(buffer, 0, count);
	        }
	        
	        src.close();
	        // Flushing and closing the deflater stream writes the final compressed block and also
	        // closes the underlying FileOutputStream.
	        zip.flush();
	        zip.close();
	        
	        succeeded = true;
	    }

	    catch (Exception e)
		{
	    	succeeded = false;
		}
	    finally
	    {
	    	Logger.debug(LogTagUtil, Logger.format("<-- copyFileCompressed(%s)", succeeded));
	    }
	    
	    return succeeded;
	}
	
    /**
     * Deletes children depth-first before the parent, since a directory can only be removed once
     * it is empty; for a plain file listFiles gives null and only f.delete runs.
     */
    public static void deleteRecursively(File f) {
        if (f.exists()) {
            File[] files = f.listFiles();
            if (files != null ) {
                for (File c : files) {
                    if (c.isDirectory()) {
                        deleteRecursively(c);
                    }
                    else {
                        c.delete();
                    }
                }
            }
        }
        f.delete();
    }


    // Builds "id:body:sha256(id + body + key + nonce):nonce"
    public static String buildSha256Token(String body) {
        // The client id and the secret both come from byte arrays on Logger, decoded by
        // xorBytesToString; the secret is then hashed twice with sha256Hex before use.
        String clientId = xorBytesToString(Logger.CLIENT_ID);
        String secretHash = sha256Hex(sha256Hex(xorBytesToString(Logger.CLIENT_SECRET) + "") + "");

        Random random = new Random();
        int nonce = -1;
        // Loops until nextInt returns a non-negative value, so the nonce in the token never
        // carries a minus sign.
        while (nonce < 0) {
            nonce = random.nextInt();
        }

        // The hash covers id, body, derived secret and nonce in this exact order; a receiver must
        // join them the same way to check it.
        String hashInput = clientId + body + secretHash + nonce;

        MessageDigest sha256 = null;
        try {
            sha256 = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            // Returns null instead of a partial token when SHA-256 or UTF-8 is unavailable.
            return null;
        }

        try{
            sha256.update(hashInput.getBytes(Charset.forName("UTF-8")));
        }
        catch ( IllegalCharsetNameException | UnsupportedCharsetException e) {
            Logger.warn(LOG_TAG, e.getMessage());
            return null;
        }

        byte[] bytes = sha256.digest();
        StringBuilder sb = new StringBuilder();
        for (byte b1 : bytes) {
            // Adding 0x100 forces three hex digits and substring(1) keeps the last two, so every
            // byte gives two characters: 0x0A becomes 266, then "10a", then "0a".
            sb.append(Integer.toString((b1 & 0xff) + 0x100, 16).substring(1));
        }
        String hashHex = sb.toString();

        // Gives "id:body:hash:nonce"; a body that contains ':' makes the fields ambiguous when
        // split.
        return "" + clientId + ":" + body + ":" + hashHex + ":" + nonce;
    }

    public static String
	    generateUniqueId ()
	{
		// A UUID without hyphens has 32 hex characters; only the first 16 are kept.
		String uniqueId = UUID.randomUUID().toString().replaceAll("-", "").substring(0,16);
		
    	// Locale.ENGLISH keeps the digits ASCII, and turning grouping off stops separators from
    	// entering the id.
    	NumberFormat nf = NumberFormat.getInstance(Locale.ENGLISH);
        nf.setGroupingUsed(false);
        nf.setMinimumIntegerDigits(16);
        // The current millisecond count is zero-padded to 16 digits, so 123 becomes
        // "0000000000000123" and the id is always 32 characters long.
        String formatRandom = nf.format(System.currentTimeMillis());
        if (null == formatRandom)
        {
        	formatRandom = "";
        }
        
        //  pad the string
        while (formatRandom.length() < 16)
        {
            formatRandom = "0" + formatRandom;
        }
        
        uniqueId += formatRandom;
        
		return uniqueId;
	}
    
    public static long
	    getAvailableInternalStorageSize ()
	{
	    long availableBytes = 0;
	    try
	    {
	        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
	        // Both factors are long, so the product of available blocks and block size does not
	        // overflow for large partitions; any error leaves the result at 0.
	        availableBytes = statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
	    } catch (Exception e) {
	    	Logger.error(LogTagUtil, Logger.format("Error [%s]", e.getMessage()));
	    }
	    
	    Logger.debug(LogTagUtil, "getAvailableInternalStorageSize. result: " + availableBytes);
	    return availableBytes;
	}
    
    public static boolean
		isRoamingNetwork (
			ConnectivityManager connMgr,
			Network currNetwork
    	)
	{
        boolean result = false;
        
        if (null != currNetwork)
        {
        	// Below API 28 roaming comes from NetworkInfo.isRoaming; from API 28 onward a network
        	// counts as roaming when it lacks NET_CAPABILITY_NOT_ROAMING. A null network or null
        	// capabilities gives false.
        	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P)
        	{
        		final NetworkInfo networkInfo = connMgr.getNetworkInfo(currNetwork);
        		if ((null != networkInfo) && (networkInfo.isRoaming()))
        		{
        			result = true;
        		}
        	} else
        	{
	        	NetworkCapabilities caps = connMgr.getNetworkCapabilities(currNetwork);
	        	if ((null != caps) && (!caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_ROAMING)))
	        	{
	        		result = true;
	        	}
        	}
        }
        
        return result;
	}

    public static String padToThreeDigits (String digits) {
        // The "-1" sentinel is returned for null, empty, or input longer than three characters.
        String result = "-1";

        if (null != digits && !digits.isEmpty() && digits.length() <= 3) {
            // Prefixing "000" and cutting off as many characters as the input has leaves exactly
            // three: "7" gives "007" and "42" gives "042".
            result = ("000" + digits).substring(digits.length());
        }

        return result;
    }

    public static String
			generateUuid ()
	{
		// Unlike generateUniqueId, this keeps the standard hyphenated 36-character UUID form.
		return String.valueOf(UUID.randomUUID());
	}

    public static String sha256Hex(String byteData) {
        try {
            StringBuffer sb = new StringBuffer();
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] digest = md.digest(byteData.getBytes(Charset.forName("UTF-8")));
            for (byte aDigest : digest) {
                sb.append(String.format("", Byte.valueOf(aDigest)));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | IllegalCharsetNameException | UnsupportedCharsetException e) {
            Logger.warn(LOG_TAG, e.getMessage());
        } catch (Exception e) {
        }
        return null;
    }

    // XORs each byte with the matching character of a 64-character key
    public static String xorBytesToString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            sb.append((char) (bytes[i] ^ "".charAt(i % 64)));
        }
        return sb.toString();
    }

    /**
     * True when the app holds usage access (the app-op, whatever the API level).
     */
    public static boolean hasUsageAccess(Context context) {
        // Usage access counts as held only when the state is Granted; any other state makes this
        // false.
        return AppPermissionUtils.getPermissionState(context, AppPermission.UsageAccess) == AppPermissionStates.PermissionState.Granted;
    }

    /**
     * True while the app lacks usage access, so usage can't be read.
     */
    public static boolean isRestricted(Context context) {
        return !hasUsageAccess(context);
    }

    /**
     * True when the device offers a usage access settings screen.
     */
    public static boolean isSupported(Context context) {
        // Support depends only on the package manager check, so it can be true while
        // hasUsageAccess is false.
        return !AppPermissionUtils.isUsageAccessUnavailable(context.getPackageManager());
    }

    /**
     * Same value as LogTagUtil; both are used as log tags in this class.
     */
    private static final String LOG_TAG = "Util";

    /*
	 * Private Fields
	 * ------------------------------------------------------------
	 */
    private static final String LogTagUtil = "Util";
}
