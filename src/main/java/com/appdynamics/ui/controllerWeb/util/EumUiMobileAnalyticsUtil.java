package com.appdynamics.ui.controllerWeb.util;

import com.appdynamics.eumanalytics.search.filter.TermFilterElement;
import com.appdynamics.eumanalytics.search.query.AggregationQuery;
import com.appdynamics.eumanalytics.search.query.GenericSearchQuery;
import com.appdynamics.ui.api.eum.mobile.EUMMobileCommonQuery;
import com.appdynamics.ui.controllerWeb.dto.filter.CommonMobileFilterData;
import com.appdynamics.ui.controllerWeb.services.UiServiceLocator;
import com.appdynamics.ui.eum.impl.util.EUMUIAnalyticsUtil;
import com.fenvetra.ee.controller.api.dto.MobileApplication;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

public class EumUiMobileAnalyticsUtil extends EUMUIAnalyticsUtil {

    protected String mobileAppNameFieldName;
    protected String platformFieldName;

    /**
     * Package-private, so code outside this package gets instances only through the static
     * factory.
     */
    EumUiMobileAnalyticsUtil(String timeStampFieldName, String mobileAppNameFieldName, String platformFieldName) {
        super(timeStampFieldName);
        this.mobileAppNameFieldName = mobileAppNameFieldName;
        this.platformFieldName = platformFieldName;
    }

    /**
     * Gets an {@link EumUiMobileAnalyticsUtil} for querying Network Request data.
     * This method hardcodes in the time field name.
     * @return {@link EumUiMobileAnalyticsUtil} for Network Requests
     */
    public static EumUiMobileAnalyticsUtil getNetworkRequestQueryUtil() {
        // Argument order is time field, app name field, platform field, matching the constructor.
        return new EumUiMobileAnalyticsUtil("timestamp", "mobileappname", "platform");
    }

    /**
     * Method to get the {@link AggregationQuery} given an {@link com.appdynamics.ui.api.eum.mobile.EUMMobileCommonQuery}
     * object with all the filter details.
     * @param query - {@link com.appdynamics.ui.api.eum.mobile.EUMMobileCommonQuery} object with all the filter parameters.
     * @param eventTypeName - {@link String} Name of the event type
     * @return {@link AggregationQuery} created using the search query params of <code>query</code>.
     * @throws ServerException If any metadata exception is thrown.
     */
    public AggregationQuery getAggregationQuery(EUMMobileCommonQuery query, String eventTypeName) throws ServerException {
        // The same event type name scopes both the inner search query and the aggregation wrapper.
        GenericSearchQuery genericQuery = convertToGenericQuery(query, eventTypeName);
        AggregationQuery aggQuery = new AggregationQuery(eventTypeName, genericQuery);
        return aggQuery;
    }

    /**
     * method to create GenericSearchQuery using the params from the EUMMobileCommonQuery
     * @param query EUMMobileCommonQuery instance used to create GenericSearchQuery.
     * @param eventType Used to hold the event type name.
     * @return GenericSearchQuery created using the query params of the EUMMobileCommonQuery
     * @throws ServerException
     */
    public GenericSearchQuery convertToGenericQuery(EUMMobileCommonQuery query, String eventType) throws ServerException {

        // Construct GenericSearchQuery
        GenericSearchQuery qry = super.convertToGenericQuery(query, eventType);


        // Add Mobile App Name and Platform
        setMobileAppAndPlatformOnAnalyticsQuery(qry, query);

        return qry;
    }

    /**
     * Explicit app names from the filter win; a null or empty list falls back to the given app's
     * internal name. Returns null when neither is available, so callers must handle null.
     */
    public static String[] getMobileAppNames(CommonMobileFilterData filterData, MobileApplication mobileApp) {
        String[] mobileAppNames;

        if (filterData.getMobileAppNames() != null && filterData.getMobileAppNames().getValues() != null && filterData.getMobileAppNames().getValues().length > 0) {
            mobileAppNames = filterData.getMobileAppNames().getValues();
        } else if (mobileApp != null) {
            mobileAppNames = new String[1];
            mobileAppNames[0] = mobileApp.getInternalName();
        } else {
            mobileAppNames = null;
        }

        return mobileAppNames;
    }

    /***
     * Adds a mobile app name filter (when a mobile app id is set) and a platform filter to the Analytics query.
     * @param analyticsQuery The Analytics query to add the filter
     */
    private void setMobileAppAndPlatformOnAnalyticsQuery(GenericSearchQuery analyticsQuery, EUMMobileCommonQuery query) throws ServerException {

        // Ids of zero or less mean no app filter. An id with no matching app is logged and also
        // skipped, so the query then spans all apps.
        if (query.getMobileAppId() > 0) {
            MobileApplication mobileApp = UiServiceLocator.instance().getMobileApplicationManager().getMobileApplicationById(query.getMobileAppId());
            if (mobileApp != null) {
                analyticsQuery.addFilterElement(new TermFilterElement(mobileAppNameFieldName, mobileApp.getInternalName()));
            } else {
               logger.warning(String.format("Failed to find mobile application with id %d to generate analytics query", query.getMobileAppId()));
            }
        }

        // Add platform filter
        analyticsQuery.addFilterElement(new TermFilterElement(platformFieldName, query.getPlatform()));

    }
}
