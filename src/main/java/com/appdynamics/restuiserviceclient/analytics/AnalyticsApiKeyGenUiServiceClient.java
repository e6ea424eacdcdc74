/*
 * Manages analytics API keys for the account: creating a key, changing its description or enabled
 * flag, deleting it, and listing all keys. Each change POSTs its argument, and the list is read
 * with GET.
 */
package com.appdynamics.restuiserviceclient.analytics;

import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;
import com.fenvetra.ee.controller.api.dto.analytics.apikey.KeyInfo;

import java.util.ArrayList;
import java.util.List;

public class AnalyticsApiKeyGenUiServiceClient extends
AControllerRestServiceClient
{

    public AnalyticsApiKeyGenUiServiceClient(final ControllerInfo aControllerInfo)
    {
        super(aControllerInfo);
    }

    @Override
    public String getServiceUrl()
    {
        return "analyticsApiKeyGen";
    }

    public String create(final KeyInfo keyInfo){
        return (String) readPostUrl("create",keyInfo, new String());
    }

    public boolean updateDescription(final KeyInfo keyInfo) {
        // The template here is the Boolean class object, while updateEnabledFlag passes a Boolean
        // instance. Both results are cast to Boolean and auto-unboxed, so a null result throws
        // NullPointerException.
        return (Boolean) readPostUrl("updateDescription", keyInfo, Boolean.class);
    }

    public boolean updateEnabledFlag(final KeyInfo keyInfo){
        return (Boolean) readPostUrl("updateEnabledFlag",keyInfo, new Boolean(false));
    }

    public void delete(final String readDeleteUrl){
        // The given string is sent as the POST body to delete, and no template is passed, so
        // nothing is read back.
        readPostUrl("delete",readDeleteUrl, null);
    }

    public List<KeyInfo> getApiKeyInfosForAccount(){
        return (List<KeyInfo>) readGetUrl("listApiKeys", true, new ArrayList<KeyInfo>());
    }
}
