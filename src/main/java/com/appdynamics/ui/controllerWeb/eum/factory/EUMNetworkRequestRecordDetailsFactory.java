/*
 * Maps one mobile network request record from the analytics search onto the UI details DTO. The
 * mapping is a field-by-field copy. Typed user data is flattened into name/value pairs by
 * EumSessionAnalyticsQueryUtil. When the record is null the method skips every copy and returns
 * the freshly built DTO with no fields set by this code.
 */
package com.appdynamics.ui.controllerWeb.eum.factory;

import com.appdynamics.eumanalytics.search.dto.NetworkRequestRecord;
import com.appdynamics.ui.api.eum.mobile.networkRequests.EUMNetworkRequestRecordDetails;
import com.appdynamics.ui.eum.impl.util.EumSessionAnalyticsQueryUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts a NetworkRequestRecord to its EUMNetworkRequestRecordDetails equivalent
 */
public class EUMNetworkRequestRecordDetailsFactory
{
    /**
     * Converts the input NetworkRequestRecord instance to EUMNetworkRequestRecordDetails equivalent
     */
    public static EUMNetworkRequestRecordDetails from(NetworkRequestRecord networkRecord)
    {
        // The DTO is created before the null check, so the method never returns null, even for a
        // null record.
        EUMNetworkRequestRecordDetails networkRecordDTO = new EUMNetworkRequestRecordDetails();
        if (networkRecord != null)
        {
            networkRecordDTO.mobileAppName = networkRecord.getMobileAppName();
            networkRecordDTO.networkRequestName = networkRecord.getNetworkRequestName();
            networkRecordDTO.mobileAppVersion = networkRecord.getMobileAppVersion();
            networkRecordDTO.networkRequestExperience = networkRecord.getNetworkRequestExperience();
            networkRecordDTO.networkRequestTime = networkRecord.getNetworkRequestTime();
            networkRecordDTO.httpStatusCode = networkRecord.getHttpStatusCode();
            networkRecordDTO.timestamp = networkRecord.getTimestamp();
            networkRecordDTO.platform = networkRecord.getPlatform();
            networkRecordDTO.osVersion = networkRecord.getOsVersion();
            networkRecordDTO.geoCountry = networkRecord.getGeoCountry();
            networkRecordDTO.geoRegion = networkRecord.getGeoRegion();
            networkRecordDTO.deviceName = networkRecord.getDeviceName();
            networkRecordDTO.deviceModel = networkRecord.getDeviceModel();
            networkRecordDTO.carrier = networkRecord.getCarrier();
            networkRecordDTO.connectionType = networkRecord.getConnectionType();
            // The record's client GUID is stored under the DTO field name cguid.
            networkRecordDTO.cguid = networkRecord.getClientGuid();
            // All five user-data getters must return a list, because the ArrayList copy
            // constructor throws on null. The slots are filled in the order string, long, boolean,
            // double, date. Changing that order changes which list the converter sees in each
            // position.
            networkRecordDTO.userData = EumSessionAnalyticsQueryUtil.convertUserDataToNameValuePairs(new List[] {
                    new ArrayList<>(networkRecord.getUserData()),
                    new ArrayList<>(networkRecord.getUserDataLong()),
                    new ArrayList<>(networkRecord.getUserDataBoolean()), 
                    new ArrayList<>(networkRecord.getUserDataDouble()), 
                    new ArrayList<>(networkRecord.getUserDataDate())});
        }
        return networkRecordDTO;
    }

}
