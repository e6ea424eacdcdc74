package com.appdynamics.eum;

public class EUMUtil
{

	/**
	 * This helper method will return a redacted string with only the first six
	 * chars of the eumLicenseKey value unredacted.
	 * 
	 * @param requestJsonBody The original request json string
	 * @return The original request body with redacted eumLicense key
	 */
	public static String getRedactedString(String requestJsonBody) {
	    // A null body is returned as null.
	    String redactedRequestPayload = null;
	    
	    if (requestJsonBody != null) {
	        // This regular expression will create a group $1 of the first 6 characters of the license key, and then accept up to 30 other characters (looking for the double quote)
	        String eumLicenseKeyPrefix = "\"eumLicenseKey\":\"";
	        // Matches only the compact "eumLicenseKey":" form without spaces, keys of 6 to 36
	        // characters, and only the first occurrence. Anything else passes through unredacted.
	        // For example, "abcdefghij" becomes "abcdef...".
	        String regex = eumLicenseKeyPrefix + "(......)[^\"]{0,30}\"";
	        String replacementRegex = eumLicenseKeyPrefix + "$1...\"";
	        redactedRequestPayload = requestJsonBody.replaceFirst(regex, replacementRegex);
	    }
	    
	    return redactedRequestPayload;
	}

}
