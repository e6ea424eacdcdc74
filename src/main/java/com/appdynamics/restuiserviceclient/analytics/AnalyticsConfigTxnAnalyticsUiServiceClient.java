/*
 * Lists the applications available for analytics configuration through the controller's
 * transaction-analytics config service. It also turns analytics data collection on or off per
 * business transaction or per application.
 */
package com.appdynamics.restuiserviceclient.analytics;

import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;
import com.appdynamics.ui.api.analytics.config.txnAnalytics.UiAnalyticsConfigApplication;
import com.appdynamics.ui.common.api.config.UiHierarchicalConfigKey;

import java.util.ArrayList;
import java.util.List;

public class AnalyticsConfigTxnAnalyticsUiServiceClient extends
        AControllerRestServiceClient
{

    public AnalyticsConfigTxnAnalyticsUiServiceClient(final ControllerInfo aControllerInfo)
    {
        super(aControllerInfo);
    }

    @Override
    public String getServiceUrl()
    {
        return "analyticsConfigTxnAnalyticsUiService";
    }

    public List<UiAnalyticsConfigApplication> getAllVisibleApplicationsForAnalyticsConfiguration(){
        return (List<UiAnalyticsConfigApplication>) readGetUrl("getAllVisibleApplicationsForAnalyticsConfiguration", new ArrayList<UiAnalyticsConfigApplication>());
    }

    public void enableAnalyticsDataCollectionForBTs(final long[] btIds){
        // The whole id array is POSTed as the body and no result is read. The disable call mirrors
        // this on its own path.
        readPostUrl("enableAnalyticsDataCollectionForBTs", btIds, null);
    }

    public void disableAnalyticsDataCollectionForBTs(final long[] btIds){
        readPostUrl("disableAnalyticsDataCollectionForBTs", btIds, null);
    }

    public boolean isAnalyticsEnabledForApplication(final UiHierarchicalConfigKey applicationKey){
        // Boolean.class is passed as the template, and the result is cast and unboxed to boolean,
        // so a null result would throw NullPointerException.
        return (Boolean) readPostUrl("isAnalyticsEnabledForApplication", applicationKey, Boolean.class);
    }

    public void enableAnalyticsForApplication(final boolean enable, final UiAnalyticsConfigApplication application){
        // The flag travels in the query string and the application in the body: enable false gives
        // enableAnalyticsForApplication?enabled=false.
        readPostUrl("enableAnalyticsForApplication?enabled="+enable, application, null);
    }
}
