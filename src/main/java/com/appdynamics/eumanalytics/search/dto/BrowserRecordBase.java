package com.appdynamics.eumanalytics.search.dto;

import com.google.common.base.Optional;
import java.util.Date;
import java.util.Map;

public class BrowserRecordBase extends Record {

    private static final long serialVersionUID = 1L;

    private Map<String,Long> metrics;
    private String guid;
    private String pageName;
    private String pageType;
    private String resourceTimingGuid;
    private Date startTime;
    private String parentPageGuid;
    private String clientGuid;

    public Map<String,Long> getMetrics() {
        return metrics;
    }

    public String getGuid() {
        return guid;
    }

    public String getPageName() {
        return pageName;
    }

    public String getPageType() {
        return pageType;
    }

    public String getResourceTimingGuid() {
        return resourceTimingGuid;
    }

    public Date getStartTime() {
        return startTime;
    }

    /**
     * @return the named metric of this record, absent when the record has no such metric
     */
    public Optional<Object> getMetricValue(String metricName) {
        return Optional.fromNullable(metrics == null ? null : metrics.get(metricName));
    }

    /**
     * @return the guid the browser agent gave the record, which links it to the server side
     * transaction
     */
    public String getClientGuid() {
        return clientGuid;
    }
}
