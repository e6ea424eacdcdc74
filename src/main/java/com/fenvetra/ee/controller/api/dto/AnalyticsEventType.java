/*
 * Holds string identifiers for analytics event types as public constants; the class has no state
 * and no methods.
 */
package com.fenvetra.ee.controller.api.dto;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class AnalyticsEventType {
    /**
     * Callers compare against or send these literal strings, so editing a value changes what every
     * user of the constant matches.
     */
    public static final String BIZ_TXN = "biz_txn_v1";
    public static final String LOG = "log_v1";

    public static final String BROWSER_RECORD = "browserrecord";
    public static final String SESSION_RECORD = "sessionrecord";

    public static final String MOBILE_SNAPSHOT = "mobilesnapshot";
    public static final String MOBILE_SESSION_RECORD = "mobilesessionrecord";
    public static final String MOBILE_CRASH_REPORT = "mobilecrashreport";

    public static final String SYNTH_SESSION_RECORD = "synthsessionrecord";

    public static final String IOT_RECORD = "iotrecord";
}
