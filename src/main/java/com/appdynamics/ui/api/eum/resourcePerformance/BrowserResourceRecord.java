/*
 * Carries one browser resource row, as returned by getResourceList, along with string constants
 * naming its event type and its fields. Most constants spell a field of this class exactly, so
 * renaming a field means updating its constant to match. Nothing in the record is derived; every
 * value is set by whoever builds it.
 */
package com.appdynamics.ui.api.eum.resourcePerformance;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(
        exclude = true
)
public class BrowserResourceRecord {

    /**
     * Names the record's event type and is kept apart from the field-name constants that follow.
     */
    public static final String EVENT_TYPE = "BrowserResourceRecord";

    // ============ field names =====================

    public static final String HAS_RESOURCE_DETAILS = "hasResourceDetails";
    public static final String ENCODED_SIZE = "encodedSize";
    public static final String LOAD_TIME = "loadTime";
    public static final String RESOURCE_TYPE = "resourceType";
    public static final String DOMAIN = "domain";
    public static final String PAGE_NAME = "pageName";
    public static final String APP_KEY = "appkey";
    public static final String CGUID = "cguid";
    public static final String COUNT = "count";
    public static final String SUM = "sum";
    public static final String RESPONSE_TIME = "responseTime";
    public static final String ENCODED_SIZE_AVG = "encodedSizeAvg";
    public static final String MEDIAN_LOAD_TIME = "medianLoadTime";
    public static final String SOURCE = "source";
    public static final String NAME = "name";
    public static final String URL = "url";

    public String name;
    public boolean hasResourceDetails;
    /**
     * The average load time is stored as text, while medianLoadTime is a long, so comparing the
     * two requires parsing.
     */
    public String avgLoadTime;
    public String url;
    public String source;
    public String resourceType;
    public String pageName;
    public String domain;
    public String appkey;
    public String cguid;
    /**
     * count, sum and encodedSizeAvg sit side by side, but none of them is computed from the others
     * here.
     */
    public long count;
    public double sum;
    public double encodedSizeAvg;
    public long medianLoadTime;
    public String browser;
    public String browserVersion;
    public String os;
    public boolean cached;
    public long timestamp;
    public long responseTime;
    public long downloadTime;
    public long frontEndTime;
    /**
     * Like avgLoadTime, this average is text, while the matching responseTime is a long.
     */
    public String avgResponseTime;

}
