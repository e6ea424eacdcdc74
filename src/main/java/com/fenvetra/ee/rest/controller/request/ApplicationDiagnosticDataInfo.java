package com.fenvetra.ee.rest.controller.request;

import com.fenvetra.ee.controller.api.dto.SingularitySerializable;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The application diagnostic data an agent of a node must exclude from collection: per diagnostic
 * type name the ids of the excluded data, with the time the list last changed.
 */
public class ApplicationDiagnosticDataInfo implements SingularitySerializable {

    private static final long serialVersionUID = 1L;

    private long timestamp;
    private Map<String, Set<Long>> excludeList = new HashMap<>();

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public Map<String, Set<Long>> getExcludeList() {
        return excludeList;
    }

    public void setExcludeList(Map<String, Set<Long>> excludeList) {
        this.excludeList = excludeList;
    }

    public void addToExcludeList(String diagnosticType, long id) {
        Set<Long> ids = excludeList.get(diagnosticType);
        if (ids == null) {
            ids = new HashSet<>();
            excludeList.put(diagnosticType, ids);
        }
        ids.add(Long.valueOf(id));
    }

    @Override
    public String toString() {
        return "ApplicationDiagnosticDataInfo{timestamp=" + timestamp + ", excludeList=" + excludeList + "}";
    }
}
