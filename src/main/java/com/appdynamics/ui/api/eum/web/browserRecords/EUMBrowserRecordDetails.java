/*
 * Holds the details of one browser record as public mutable fields with no logic or accessors:
 * page, device, geography, browser, timing and error text, plus a list of script errors,
 * name/value user data and a map of named long metrics.
 */
package com.appdynamics.ui.api.eum.web.browserRecords;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.NameValuePair;

import java.util.List;
import java.util.Map;

@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMBrowserRecordDetails
{
    public String pageType;
    public String pageName;
    public String pageUrl;
    public String deviceOs;
    public String device;
    public String geoCountry;
    public String geoRegion;
    public String geoCarrier;
    public String browser;
    public String browserVersion;
    /**
     * Boxed Long, so it stays null when unset instead of defaulting to 0.
     */
    public Long clientTime;
    public String ip;
    public String pageReferrer;
    public String pageExperience;
    public String errorType;
    public String ajaxError;
    public List<EUMBrowserScriptErrorDetails> scriptErrorData;
    public List<NameValuePair> userData;
    /**
     * Values are boxed Long, so a key can map to null.
     */
    public Map<String, Long> metrics;
    public String sessionGuid;
}
