/*
 * Carries one event snapshot: identifiers, app and location details, stack traces, breadcrumbs and
 * typed user data maps. It has no methods; Jackson reads and writes the public fields directly,
 * ignoring unknown properties and leaving out nulls.
 */
package com.appdynamics.eum.dto.platform;

import com.appdynamics.eum.dto.mobile.EUMMobileCrashDetails;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.Map;

@JsonIgnoreProperties( ignoreUnknown = true )
@JsonInclude( JsonInclude.Include.NON_NULL )
public class EUMEventSnapshot {
    public static final String MEDIA_TYPE =
            "application/vnd.appd.eum.event.snapshot";
    public static final String MEDIA_TYPE_JSON =
            MEDIA_TYPE + "+json";
    /**
     * Spelled LATEST_VERSION, not VERSION_LATEST as in the sibling DTOs, so references must use
     * this name.
     */
    public static final String MEDIA_TYPE_JSON_LATEST_VERSION =
            MEDIA_TYPE_JSON + ";v=2.0";
    public String eventSnapshotFormatted;
    public String eventSnapshotFormattedWithEverything;
    
    public String eventId;
    public Long clientTime;
    public String eventGroupId;
    public Boolean symbolicatedDeobfuscated;
    public String appName;
    public String appVersion;
    public String geoRegion;
    public String description;
    public String exceptionName;
    public String file;
    public String symbol;
    public Integer lineNumber;
    /**
     * Arrays of nested EUMMobileCrashDetails types; a null array is omitted from the JSON.
     */
    public EUMMobileCrashDetails.StackTrace stackTraces[];
    public EUMMobileCrashDetails.Breadcrumb breadcrumbs[];
    public Map<String, String> userDataString;
    public Map<String, Long> userDataLong;
    /**
     * Date-typed user data travels as Long values, not as Date objects.
     */
    public Map<String, Long> userDataDate;
    public Map<String, Double> userDataDouble;
    public Map<String, Boolean> userDataBoolean;
}
