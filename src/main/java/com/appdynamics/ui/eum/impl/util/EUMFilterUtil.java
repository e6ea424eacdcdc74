/*
 * Builds the default property filter set for browser snapshot queries. Each listed property
 * becomes a FilterProperty made with createNone. The 37 descriptive properties are typed STRING
 * and the 8 timing properties are typed LONG.
 */
package com.appdynamics.ui.eum.impl.util;

import com.appdynamics.eumcloud.util.EUMCloudBrowserEventConstants;
import com.appdynamics.eumcloud.util.EUMCloudEventConstants;
import com.fenvetra.ee.controller.api.dto.FilterProperty;
import com.fenvetra.ee.controller.api.dto.NameValuePairType;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Filter properties of browser snapshot queries.
 */
public final class EUMFilterUtil {

    /** The properties of a browser snapshot that the snapshot list and details show. */
    private static final String[] SNAPSHOT_STRING_PROPERTIES = {
            EUMCloudBrowserEventConstants.PAGE_NAME,
            EUMCloudBrowserEventConstants.PARENT_PAGE_NAME,
            EUMCloudEventConstants.APP_KEY,
            EUMCloudBrowserEventConstants.AJAX_ERROR_CODE,
            EUMCloudBrowserEventConstants.BASE_PAGE_GUID,
            EUMCloudBrowserEventConstants.BROWSER,
            EUMCloudBrowserEventConstants.BROWSER_VERSION,
            EUMCloudBrowserEventConstants.BT_DATA,
            EUMCloudBrowserEventConstants.CLIENT_REQUEST_GUID,
            EUMCloudBrowserEventConstants.DEVICE,
            EUMCloudBrowserEventConstants.DEVICE_OS,
            EUMCloudBrowserEventConstants.ERROR_TYPE,
            EUMCloudBrowserEventConstants.ERROR_TYPE_AJAX,
            EUMCloudBrowserEventConstants.ERROR_TYPE_SCRIPT,
            EUMCloudEventConstants.GEO_CITY,
            EUMCloudEventConstants.GEO_COUNTRY,
            EUMCloudEventConstants.GEO_REGION,
            EUMCloudEventConstants.SERVER_SNAPSHOT_CG,
            EUMCloudEventConstants.METRICS,
            EUMCloudBrowserEventConstants.OTHER_CLIENT_REQUEST_GUIDS,
            EUMCloudBrowserEventConstants.PAGE_ERROR,
            EUMCloudBrowserEventConstants.PAGE_REFERRER,
            EUMCloudBrowserEventConstants.PAGE_TITLE,
            EUMCloudBrowserEventConstants.PAGE_TYPE,
            EUMCloudBrowserEventConstants.PAGE_URL,
            EUMCloudBrowserEventConstants.PAGE_UX,
            EUMCloudBrowserEventConstants.PARENT_GUID,
            EUMCloudBrowserEventConstants.PARENT_PAGE_TYPE,
            EUMCloudBrowserEventConstants.PARENT_PAGE_URL,
            EUMCloudEventConstants.SERVER_SNAPSHOT_ERROR,
            EUMCloudBrowserEventConstants.SERVER_SNAPSHOT_IDS,
            EUMCloudBrowserEventConstants.RESOURCE_TIMING,
            EUMCloudBrowserEventConstants.USER_DATA,
            EUMCloudBrowserEventConstants.USER_DATA_LONG,
            EUMCloudBrowserEventConstants.USER_DATA_BOOLEAN,
            EUMCloudBrowserEventConstants.USER_DATA_DOUBLE,
            EUMCloudBrowserEventConstants.USER_DATA_DATE
    };

    /** The timings of a browser snapshot, numbers in ms. */
    private static final String[] SNAPSHOT_LONG_PROPERTIES = {
            EUMCloudBrowserEventConstants.DOCUMENT_READY_TIME,
            EUMCloudBrowserEventConstants.END_USER_TIME,
            EUMCloudBrowserEventConstants.FIRST_BYTE_TIME,
            EUMCloudBrowserEventConstants.FRONT_END_TIME,
            EUMCloudBrowserEventConstants.PAGE_RENDER_TIME,
            EUMCloudBrowserEventConstants.VISUALLY_COMPLETE_TIME,
            EUMCloudBrowserEventConstants.PAGE_COMPLETE_TIME,
            EUMCloudBrowserEventConstants.PAGE_READY_TIME
    };

    /**
     * Private constructor; the class is used only through its static method.
     */
    private EUMFilterUtil() {
    }

    /**
     * A new, modifiable collection with one switched-off filter (matches everything) per snapshot
     * property, so that the query returns those properties of each snapshot. Callers add their own
     * filters to it.
     */
    public static Collection<FilterProperty> getDefaultSnapshotFilters() {
        // A fresh ArrayList is built on each call, so filters a caller adds never leak into
        // another caller's set, and the private arrays are never handed out. The order is all
        // string properties in array order, followed by all timing properties.
        Collection<FilterProperty> filters = new ArrayList<FilterProperty>();
        for (String property : SNAPSHOT_STRING_PROPERTIES) {
            // The value type of a filter comes from which array lists the property. Moving a
            // property to the other array changes it from STRING to LONG or back, which changes
            // how its values are compared and read.
            filters.add(FilterProperty.createNone(property, NameValuePairType.STRING));
        }
        for (String property : SNAPSHOT_LONG_PROPERTIES) {
            filters.add(FilterProperty.createNone(property, NameValuePairType.LONG));
        }
        return filters;
    }
}
