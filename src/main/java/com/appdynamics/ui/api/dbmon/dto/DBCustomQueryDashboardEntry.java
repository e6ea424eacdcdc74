/*
 * Pairs a custom metric name with a map from long metric ids to names. It defines value equality
 * over exactly those two fields, so equal entries collapse into one in hash sets and maps.
 */
package com.appdynamics.ui.api.dbmon.dto;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.util.Map;

@AS3CodeGen(exclude = true)
@TSCodeGen(exclude = true)

@UiCodeGen
public class DBCustomQueryDashboardEntry {

    private String customMetricName;

    private Map<Long,String> metricIdVsName;

    public DBCustomQueryDashboardEntry() {
    }

    /**
     * Stores name as customMetricName and keeps the given map itself without copying it.
     */
    public DBCustomQueryDashboardEntry(long configId, String name, Map<Long, String> metricIdVsName) {
        this.customMetricName = name;
        this.metricIdVsName = metricIdVsName;
    }

    public String getCustomMetricName() {
        return customMetricName;
    }

    public void setCustomMetricName(String customMetricName) {
        this.customMetricName = customMetricName;
    }

    public Map<Long, String> getMetricIdVsName() {
        return metricIdVsName;
    }

    public void setMetricIdVsName(Map<Long, String> metricIdVsName) {
        this.metricIdVsName = metricIdVsName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass is used here rather than instanceof, so an instance of a subclass never equals
        // a plain entry and equals stays symmetric.
        if (o == null || getClass() != o.getClass()) return false;

        DBCustomQueryDashboardEntry entry = (DBCustomQueryDashboardEntry) o;

        // Each field check is null-safe: two nulls match, while a null against a value does not.
        if (customMetricName != null ? !customMetricName.equals(entry.customMetricName) : entry.customMetricName != null) return false;
        if (metricIdVsName != null ? !metricIdVsName.equals(entry.metricIdVsName) : entry.metricIdVsName != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = customMetricName != null ? customMetricName.hashCode() : 0;
        // Uses the usual multiplier-31 combine, with 0 for a null field; for name "a" (hashCode
        // 97) and a null map the result is 31 * 97 + 0 = 3007.
        result = 31 * result + (metricIdVsName != null ? metricIdVsName.hashCode() : 0);
        return result;
    }
}
