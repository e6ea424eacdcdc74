/*
 * Turns mobile crash data fetched from the EUM service into the UI data objects the controller
 * returns. Each public fetch calls the EUMClient with the stored credentials and the application
 * key from regAppInfo, then maps the returned EUMMobileCrashDetails. The details and snapshot
 * paths share populateDetails and differ only in which report text they copy. The report path
 * copies fields, stack traces, breadcrumbs and typed user data through populateReport and its
 * static helpers. A NotFoundException becomes a logged warning and a null result, except on a
 * symbolicated report request, where it is rethrown; other exceptions from the client propagate.
 */
package com.fenvetra.ee.controller.beans.eumcloud;

import com.appdynamics.eum.client.EUMClient;
import com.appdynamics.eum.credentials.Credentials;
import com.appdynamics.eum.eventgrouper.dto.EUMMobileCrashDetails;
import com.appdynamics.eum.rest.client.exception.NotFoundException;
import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.ui.EUMEventBreadcrumb;
import com.fenvetra.ee.controller.api.dto.ui.EUMMobileCodeEventReportData;
import com.fenvetra.ee.controller.api.dto.ui.EUMMobileCrashDetailsData;
import com.fenvetra.ee.controller.api.dto.ui.EUMMobileEventStackFrame;
import com.fenvetra.ee.controller.api.dto.ui.EUMMobileEventStackTrace;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Holds no mutable state: the client, credentials and application info are fixed at construction
 * and shared by every call.
 */
public class MobileCrashDetailsFetcher implements IMobileCrashDetailsFetcher {
    private static final Logger logger = Logger.getLogger(MobileCrashDetailsFetcher.class.getName());
    private final EUMClient eumClient;
    private final Credentials credentials;
    private final RegisteredApplicationInfo regAppInfo;

    public MobileCrashDetailsFetcher(EUMClient eumClient, Credentials credentials, RegisteredApplicationInfo regAppInfo) {
        this.eumClient = eumClient;
        this.credentials = credentials;
        this.regAppInfo = regAppInfo;
    }

    /**
     * Returns crash details carrying the plain crashReportText, or null when the service reports
     * the crash as not found; any other failure from the client escapes to the caller.
     */
    @Override
    public EUMMobileCrashDetailsData fetchMobileCrashDetails(long applicationId, String crashId) throws Exception {
        EUMMobileCrashDetailsData result;

        try {
            EUMMobileCrashDetails mobileCrashDetails =
                eumClient.fetchMobileCrashDetails(credentials, regAppInfo.getApplicationKey(), crashId);
            // populateDetails fills in only the application id and an empty additional-properties
            // array, and the report text is set afterwards, so the snapshot path can reuse the
            // same builder with a different text.
            result = populateDetails(mobileCrashDetails, applicationId);
            result.setCrashReportText(mobileCrashDetails.crashReportText);
            return result;

        } catch (NotFoundException e) {
            logger.warning("Crash details not found for application " + applicationId + " crashId " + crashId);
            return null;
        }
    }

    /**
     * Same flow as fetchMobileCrashDetails, but copies crashReportTextWithEverything, the text
     * MobileCrashDetailsManager caches under its separate snapshot key.
     */
    @Override
    public EUMMobileCrashDetailsData fetchMobileCrashSnapshot(long applicationId, String crashId) throws Exception {
        EUMMobileCrashDetailsData result;

        try {
            EUMMobileCrashDetails mobileCrashDetails =
                eumClient.fetchMobileCrashDetails(credentials, regAppInfo.getApplicationKey(), crashId);
            result = populateDetails(mobileCrashDetails, applicationId);
            result.setCrashReportText(mobileCrashDetails.crashReportTextWithEverything);
            return result;
        }  catch (NotFoundException e) {
            logger.warning("Crash snapshot not found for application " + applicationId + " crashId " + crashId);
            return null;
        }
    }

    /**
     * Builds the shared base object: a null input gives null; otherwise it returns a new data
     * object with the given application id and the shared empty NameValuePair array, so the
     * additional-properties field is not left null.
     */
    private EUMMobileCrashDetailsData populateDetails(EUMMobileCrashDetails mobileCrashDetails, long applicationId)
        throws Exception {
        if(mobileCrashDetails == null) {
            return null;
        }
        EUMMobileCrashDetailsData crashDetailsData = new EUMMobileCrashDetailsData();
        crashDetailsData.setAdditionalProperties(NameValuePair.EMPTY_NAME_VALUE_PAIR_ARRAY);
        crashDetailsData.setApplicationId(applicationId);

        return crashDetailsData;
    }

    /**
     * Chooses between the service's symbolicating fetch and the plain fetch. For a plain fetch a
     * NotFoundException is only logged, which leaves mobileCrashReport null so the method returns
     * null. For a symbolicated fetch it is rethrown, so the caller learns the crash is missing
     * instead of getting an empty result.
     */
    @Override
    @AS3CodeGen(exclude = true)
    public EUMMobileCodeEventReportData fetchMobileCrashReport(long applicationId, String crashId, boolean symbolicate)
            throws Exception {
        EUMMobileCrashDetails mobileCrashReport = null;
        try {
            if(symbolicate) {
                mobileCrashReport =
                    eumClient.symbolicateAndFetchdMobileCrashDetails(credentials, regAppInfo.getApplicationKey(), crashId);
            }
            else {
                mobileCrashReport =
                    eumClient.fetchMobileCrashDetails(credentials, regAppInfo.getApplicationKey(), crashId);
            }
        } catch (NotFoundException e) {
            if(symbolicate) {
                throw e;
            }
            logger.warning("Crash details not found for application " + applicationId + " crashId " + crashId);
        }

        // Null here means either that a plain fetch found no crash or that the client returned
        // nothing; populateReport is skipped in both cases.
        return mobileCrashReport == null ? null : populateReport(mobileCrashReport);
    }

    /**
     * Copies the service object field by field into the UI report: the crash description becomes
     * the name, crashType the event type and crashGroupId the event group id.
     */
    private EUMMobileCodeEventReportData populateReport(EUMMobileCrashDetails fromCrashReport) throws Exception {
        if(fromCrashReport == null) {
            return null;
        }
        EUMMobileCodeEventReportData crashReport = new EUMMobileCodeEventReportData();
        crashReport.setEventReportText(fromCrashReport.crashReportText);
        crashReport.setAppName(fromCrashReport.appName);
        crashReport.setAppVersion(fromCrashReport.appVersion);
        crashReport.setName(fromCrashReport.description);
        crashReport.setSymbol(fromCrashReport.symbol);
        crashReport.setExceptionName(fromCrashReport.exceptionName);
        crashReport.setFile(fromCrashReport.file);
        // A null line number stays null; otherwise it goes through intValue() before boxing as a
        // Long, so 42 becomes 42L.
        crashReport.setLineNumber(fromCrashReport.lineNumber != null ? Long.valueOf(fromCrashReport.lineNumber.intValue()) : null);
        crashReport.setEventType(fromCrashReport.crashType);
        crashReport.setClientTime(fromCrashReport.clientTime);
        crashReport.setEventGroupId(fromCrashReport.crashGroupId);
        crashReport.setGeoRegion(fromCrashReport.geoRegion);
        crashReport.setSymbolicatedDeobfuscated(fromCrashReport.symbolicatedDeobfuscated);
        crashReport.setUsedAppMemory(fromCrashReport.usedAppMemory);
        crashReport.setTotalDeviceMemory(fromCrashReport.totalDeviceMemory);
        crashReport.setPlatform(fromCrashReport.platform);
        crashReport.setMissingBuildId(fromCrashReport.missingBuildId);
        crashReport.setStackTraces(getStackTracesFromApiDto(fromCrashReport.stackTraces));

        // A null or empty breadcrumb array from the service leaves breadcrumbs null, not an empty
        // array. Otherwise each entry keeps its position, its text becomes the event and its
        // timestamp is copied.
        EUMEventBreadcrumb[] breadcrumbs = null;
        if(fromCrashReport.breadcrumbs != null && fromCrashReport.breadcrumbs.length > 0) {
            breadcrumbs = new EUMEventBreadcrumb[fromCrashReport.breadcrumbs.length];
            for(int i = 0; i < fromCrashReport.breadcrumbs.length; ++i) {
                EUMMobileCrashDetails.Breadcrumb fromBreadcrumb = fromCrashReport.breadcrumbs[i];
                breadcrumbs[i] = new EUMEventBreadcrumb();
                breadcrumbs[i].setEvent(fromBreadcrumb.text);
                breadcrumbs[i].setTimestamp(fromBreadcrumb.timestamp);
            }
        }
        crashReport.setBreadcrumbs(breadcrumbs);

        crashReport.setUserData(convertUserDataToNameValuePairs(fromCrashReport.userDataString,
                fromCrashReport.userDataLong, fromCrashReport.userDataDate, fromCrashReport.userDataBoolean,
                fromCrashReport.userDataDouble));

        return crashReport;
    }

    /**
     * Public and static, so other code can map stack traces without an instance. Null or empty
     * input gives null, not an empty array. Each trace keeps its position, and a trace with no
     * frames still appears, with null frames.
     */
    public static EUMMobileEventStackTrace[] getStackTracesFromApiDto(EUMMobileCrashDetails.StackTrace[] originalStackTraces) {
        EUMMobileEventStackTrace[] stackTraces = null;
        if(originalStackTraces != null && originalStackTraces.length > 0) {
            stackTraces = new EUMMobileEventStackTrace[originalStackTraces.length];
            for(int i = 0; i < originalStackTraces.length; ++i) {
                EUMMobileCrashDetails.StackTrace fromStackTrace = originalStackTraces[i];
                EUMMobileEventStackFrame[] stackFrames = null;

                if(fromStackTrace.stackFrames != null && fromStackTrace.stackFrames.length > 0) {
                    stackFrames = new EUMMobileEventStackFrame[fromStackTrace.stackFrames.length];
                    for(int j = 0; j < fromStackTrace.stackFrames.length; ++j) {
                        EUMMobileCrashDetails.StackFrame fromStackFrame = fromStackTrace.stackFrames[j];
                        stackFrames[j] = new EUMMobileEventStackFrame();
                        stackFrames[j].setFileName(fromStackFrame.fileName);
                        stackFrames[j].setImportant(fromStackFrame.isImportant);
                        stackFrames[j].setLineNumber(fromStackFrame.lineNumber != null ?
                                Long.valueOf(fromStackFrame.lineNumber.intValue()) : null);
                        stackFrames[j].setPackageName(fromStackFrame.packageName);
                        stackFrames[j].setStackPointer(fromStackFrame.stackPointer);
                        stackFrames[j].setSymbolName(fromStackFrame.symbolName);
                    }
                }
                stackTraces[i] = new EUMMobileEventStackTrace();
                stackTraces[i].setImportant(fromStackTrace.isImportant);
                stackTraces[i].setName(fromStackTrace.name);
                stackTraces[i].setStackFrames(stackFrames);
            }
        }
        return stackTraces;
    }

    /**
     * Flattens the five typed user-data maps into one array. The order is String, Long, Date,
     * Boolean, Double, and within each map it follows the map's own iteration order. A null map is
     * skipped, so all-null input gives an empty array. Date values are epoch milliseconds rendered
     * with Date.toString in the JVM's default time zone.
     */
    private static NameValuePair[] convertUserDataToNameValuePairs(Map<String, String> userDataString, Map<String, Long> userDataLong,
            Map<String, Long> userDataDate, Map<String, Boolean> userDataBoolean, Map<String, Double> userDataDouble) {
        List<NameValuePair> userDataElements = new LinkedList<NameValuePair>();
        if(userDataString != null) {
            for(Map.Entry<String, String> current : userDataString.entrySet()) {
                userDataElements.add(makeUserDataPair(current.getKey(), "String", current.getValue()));
            }
        }
        if(userDataLong != null) {
            for(Map.Entry<String, Long> current : userDataLong.entrySet()) {
                userDataElements.add(makeUserDataPair(current.getKey(), "Long", current.getValue().toString()));
            }
        }
        if(userDataDate != null) {
            for(Map.Entry<String, Long> current : userDataDate.entrySet()) {
                userDataElements.add(makeUserDataPair(current.getKey(), "Date", new Date(current.getValue()).toString()));
            }
        }
        if(userDataBoolean != null) {
            for(Map.Entry<String, Boolean> current : userDataBoolean.entrySet()) {
                userDataElements.add(makeUserDataPair(current.getKey(), "Boolean", current.getValue().toString()));
            }
        }
        if(userDataDouble != null) {
            for(Map.Entry<String, Double> current : userDataDouble.entrySet()) {
                userDataElements.add(makeUserDataPair(current.getKey(), "Double", current.getValue().toString()));
            }
        }
        return userDataElements.toArray(new NameValuePair[userDataElements.size()]);
    }

    /**
     * Puts the type into the name: key plan of type String with value gold yields name
     * plan<String> and value gold.
     */
    private static NameValuePair makeUserDataPair(String key, String type, String value) {
        NameValuePair nameValuePair = new NameValuePair();
        nameValuePair.setName(key + "<" + type + ">");
        nameValuePair.setValue(value);
        return nameValuePair;
    }

}
