/*
 * Holds 15 string keys shared by event data, each value being the lower camel case form of its
 * constant name; as compile-time constants they are copied into the classes that read them.
 */
package com.appdynamics.eumcloud.util;

import java.io.Serializable;

public class EUMCloudEventConstants implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String APP_KEY = "appKey";
    public static final String GEO_CITY = "geoCity";
    public static final String GEO_COUNTRY = "geoCountry";
    public static final String GEO_REGION = "geoRegion";
    public static final String SERVER_SNAPSHOT_CG = "serverSnapshotCg";
    public static final String METRICS = "metrics";
    /**
     * The four page experience keys all start with pageUx, the value of PAGE_UX in the browser
     * constants, followed by a level word.
     */
    public static final String PAGE_UX_NORMAL = "pageUxNormal";
    public static final String PAGE_UX_SLOW = "pageUxSlow";
    public static final String PAGE_UX_STALL = "pageUxStall";
    public static final String PAGE_UX_VERY_SLOW = "pageUxVerySlow";
    public static final String SERVER_SNAPSHOT_ERROR = "serverSnapshotError";
    public static final String EVENT_PROPERTY_TYPE_STRING = "eventPropertyTypeString";
    public static final String EVENT_PROPERTY_TYPE_LONG = "eventPropertyTypeLong";
    public static final String SYNTH_MEASUREMENT_ID = "synthMeasurementId";
    public static final String SYNTH_SCHEDULE_ID = "synthScheduleId";
}
