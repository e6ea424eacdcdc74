/*
 * Builds the browser record details DTO for one search result. It copies the page, device, geo,
 * browser and error fields of a BrowserRecord one by one. Script errors go through
 * EUMBrowserScriptErrorDetailsFactory, and the five typed user-data lists are flattened into
 * name/value pairs by EumSessionAnalyticsQueryUtil. The session GUID comes from the caller rather
 * than from the record, so the caller must pass the session the record belongs to.
 */
package com.appdynamics.ui.controllerWeb.eum.factory;

import com.appdynamics.eumanalytics.search.dto.BrowserRecord;
import com.appdynamics.ui.api.eum.web.browserRecords.EUMBrowserRecordDetails;
import com.appdynamics.ui.eum.impl.util.EumSessionAnalyticsQueryUtil;

import java.util.ArrayList;
import java.util.List;

public class EUMBrowserRecordDetailsFactory
{
    /**
     * A null browserRecord throws NullPointerException at the first getter, because nothing checks
     * for it.
     */
    public static EUMBrowserRecordDetails from(BrowserRecord browserRecord, String sessionGuid)
    {
        EUMBrowserRecordDetails browserRecordDTO = new EUMBrowserRecordDetails();
        browserRecordDTO.pageType = browserRecord.getPageType();
        browserRecordDTO.pageName = browserRecord.getPageName();
        browserRecordDTO.pageUrl = browserRecord.getPageUrl();
        browserRecordDTO.deviceOs = browserRecord.getDeviceOs();
        browserRecordDTO.device = browserRecord.getDevice();
        browserRecordDTO.geoCountry = browserRecord.getGeoCountry();
        browserRecordDTO.geoRegion = browserRecord.getGeoRegion();
        browserRecordDTO.geoCarrier = browserRecord.getGeoCarrier();
        browserRecordDTO.browser = browserRecord.getBrowser();
        browserRecordDTO.browserVersion = browserRecord.getBrowserVersion();
        browserRecordDTO.clientTime = browserRecord.getClientTime();
        browserRecordDTO.ip = browserRecord.getIp();
        browserRecordDTO.pageReferrer = browserRecord.getReferrer();
        browserRecordDTO.pageExperience = browserRecord.getPageExperience();
        browserRecordDTO.errorType = browserRecord.getErrorType();
        browserRecordDTO.ajaxError = browserRecord.getAjaxError();
        // The script-error list goes straight to the list overload, which iterates it, so a null
        // list from the record throws there.
        browserRecordDTO.scriptErrorData = EUMBrowserScriptErrorDetailsFactory.from(browserRecord.getScriptErrors());
        // Each user-data list is copied into an ArrayList, whose copy constructor throws on null,
        // so all five getters must return a list. The array slots are always filled in the order
        // string, long, boolean, double, date. Reordering them changes which list the converter
        // receives in each position.
        browserRecordDTO.userData = EumSessionAnalyticsQueryUtil.convertUserDataToNameValuePairs(new List[]{
                new ArrayList<>(browserRecord.getUserData()),
                new ArrayList<>(browserRecord.getUserDataLong()),
                new ArrayList<>(browserRecord.getUserDataBoolean()), 
                new ArrayList<>(browserRecord.getUserDataDouble()), 
                new ArrayList<>(browserRecord.getUserDataDate())});
        browserRecordDTO.metrics = browserRecord.getMetrics();
        browserRecordDTO.sessionGuid = sessionGuid;
        return browserRecordDTO;
    }
}
