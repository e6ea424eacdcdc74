/*
 * Reads and writes boolean general user preferences on the controller by formatting a query path
 * and passing it to the inherited readPostUrl or readGetUrl, each time with a Boolean false
 * instance as the last argument.
 */
package com.appdynamics.restuiserviceclient.user;

import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;

public class UserPreferenceUiServiceClient extends AControllerRestServiceClient {

    /**
     * Name and value are inserted as given by String.format, without URL encoding, so name "x" and
     * value "true" give "setGeneralUserPreferenceBoolean?name=x&value=true".
     */
    public static final String GENERAL_USER_PREFERENCE_SET_URL_PATTERN = "setGeneralUserPreferenceBoolean?name=%s&value=%s";
    public static final String GENERAL_USER_PREFERENCE_GET_URL_PATTERN = "getGeneralUserPreferenceBooleanValue?name=%s";

    public UserPreferenceUiServiceClient (ControllerInfo controllerInfo) {
        super (controllerInfo);
    }

    @Override
    public String getServiceUrl () {
        return "userPreferenceManager";
    }

    public boolean setGeneralUserPreferenceBoolean (String name, String value) {
        String generalUserPreferenceUrl = String.format(GENERAL_USER_PREFERENCE_SET_URL_PATTERN, name, value);
        // The Boolean result is unboxed on return, so a null result here would throw a
        // NullPointerException instead of returning false.
        Boolean prefValue = (Boolean) readPostUrl (generalUserPreferenceUrl, null, new Boolean(false));
        return prefValue;
    }

    public boolean getGeneralUserPreferenceBooleanValue (String name) {
        String generalUserPreferenceUrl = String.format(GENERAL_USER_PREFERENCE_GET_URL_PATTERN, name);
        // Same unboxing applies to the fetched value.
        Boolean prefValue = (Boolean) readGetUrl (generalUserPreferenceUrl, new Boolean(false));
        return prefValue;
    }
}
