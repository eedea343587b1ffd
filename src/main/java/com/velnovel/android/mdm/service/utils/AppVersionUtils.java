package com.velnovel.android.mdm.service.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * {@link AppVersionUtils} is a utility class that provides a number of utility methods regarding the
 * Application Version number.  
 *
 */
public final class AppVersionUtils 
{
    /*
	 * Public Methods
	 * ------------------------------------------------------------
	 */
	
    /** 
     * Determines if the given Application Version number is different than the
     * current Application Version number. This uses {@link Context} to determine the current
     * Application Version number of the current MDM Application.
     * @param rContext The Context used to retrieve the current Application Version number.
     * @param rLastVersionNumber The Application Version number being compared 
     * against the current Application Version number. 
     * @return true if the given Application Version Number and the current Application Version number is different, 
     * false otherwise. Returns false if either Application Version Number is null.
     * @see Context
     */
    public static boolean
    	isDifferentFromAppVersion (
	    	final Context rContext,
	    	final String rLastVersionNumber
        )
    {
        boolean result = false;
        
        String currentVersionName = getAppVersionName(rContext);
    	
    	if ((rLastVersionNumber != null) && 
    			(currentVersionName != null) && 
    			(!rLastVersionNumber.equalsIgnoreCase(currentVersionName)))
    	{        	
    		result = true;
    	}
        
        return result;
    }
    
    /** Gets the Application Version Name of the current MDM Application that this Application
     * is running on. This uses {@link Context} to determine the current
     * Application Version Name of the current MDM Application.
     * @param rContext The Context used to retrieve the current Application Version Name.
     * @return The Application Version Name of the MDM Application Service that this Application is running
     * on or an empty string if the method fails.
     */
    public static String
    	getAppVersionName (
    		final Context rContext
    	)
    {
    	String result = "";
    	
    	Context applicationContext = rContext.getApplicationContext();
    	try 
    	{
    		PackageInfo packageInfo = applicationContext.getPackageManager().getPackageInfo(applicationContext.getPackageName(), 0);
    		result = packageInfo.versionName;
    	} catch (PackageManager.NameNotFoundException e) 
    	{
            result = "";
    	}
    	
    	return result;
    }
    
    /** 
     * Returns the text-parsed version number.
     * @param rversionNumberString A string containing a version number.
     * @return -1 if the given string does not contain a valid version number.
     */
    public static float
    	parseVersionNumber (
    		final String rversionNumberString
    	)
    {
    	StringBuilder stringBuilder = new StringBuilder();
    	
    	try
    	{
    		//  We only want to parse up to the second '.' in the version name
    		//  e.g. 1.0.0.0 or 1.0.1.12
        	boolean foundDecimal = false;
        	char[] charArray = rversionNumberString.toCharArray();
        	for (char character : charArray)
        	{
        		if (Character.isDigit(character))
        			stringBuilder.append(character);
        		else if (character == '.')
        		{
        			if (foundDecimal)
        				break;
        			else
        			{
        				stringBuilder.append(character);
        				foundDecimal = true;
        			}
        		}
        		else
        		{
        			if (foundDecimal)
        			{
        				//  this isnt a valid revision code
        				break;
        			}
        		}
        	}
    	}
		catch (Exception e1) {	} // e.g. a null string

    	return (stringBuilder.length() > 0) ? Float.parseFloat(stringBuilder.toString()) : -1;
    }

}
