package com.appdynamics.ui.controllerWeb.dto;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.TypeScriptConstantClass;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * Constants shared with the UI code.
 *
 */
@TypeScriptConstantClass
@UiCodeGen
@TSCodeGen(exclude = true)
public class Constants {
    /**
     * The number of milliseconds that constitutes the "never" expiration date for accounts.  This is a
     * string representation of the number so that the exact number of used precisely, given the limits of the JavaScript number type.
     * The value is January 1, 2038 (midnight UTC).
     */
    public static final String ACCOUNT_NEVER_EXPIRATION_DATE = String.valueOf(2145916800000L);

   /**
    * Customer facing default tx name for a standalone JVM physical BT
    */
   public static final String DEFAULT_TRANSACTION_NAME = "_APPDYNAMICS_DEFAULT_TX_";


    /** Customer facing overflow bt name */
    public static final String OVERFLOW_BT_NAME = "All Other Traffic";
    /**
     * Id of the dummy schedule for synthetic job 
     */
    public static final String SYNTH_NEW_SCHEDULE_ID = "new";
    
    /**
     * Mobile application version display for version aggregation 
     */
    public static final String MOBILE_APP_VERSION_ALL = "All";

    /**
     * Synthetic browser type for Google Chrome
     */
    public static final String SYNTH_CHROME_DEVICE_EMULATION_BROWSER_CODE = "Chrome.DeviceEmulation";

}
