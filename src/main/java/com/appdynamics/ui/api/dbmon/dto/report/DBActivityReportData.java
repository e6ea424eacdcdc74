/*
 * Holds one database activity report as a mutable bean: a server type, an array of top query
 * entries, two string-keyed maps of timestamp/duration arrays, and an interval. Each setter stores
 * the reference it receives and each getter hands back that same reference, so arrays and maps are
 * shared with the caller rather than copied.
 */
package com.appdynamics.ui.api.dbmon.dto.report;

import com.appdynamics.ui.api.dbmon.dto.DBQueryListEntry;
import com.appdynamics.ui.api.dbmon.dto.TimestampDurationPair;
import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.dbmon.DBServerType;

import java.util.Map;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class DBActivityReportData {

    private DBServerType dbType;
    private DBQueryListEntry[] topQueryArray;
    /**
     * This class puts no rule on the keys of either map, nor on whether the two maps share keys or
     * hold arrays of equal length.
     */
    private Map<String, TimestampDurationPair[]> topQueryByTimeSliceMap;
    private Map<String, TimestampDurationPair[]> topQueryHashCodeByTimeSliceMap;
    /**
     * Being a primitive, this reads 0 until set, while every object field here reads null until
     * its setter runs.
     */
    private long interval;

    public DBServerType getDbType() {
        return dbType;
    }

    public void setDbType(DBServerType dbType) {
        this.dbType = dbType;
    }

    public DBQueryListEntry[] getTopQueryArray() {
        return topQueryArray;
    }

    public void setTopQueryArray(DBQueryListEntry[] topQueryArray) {
        this.topQueryArray = topQueryArray;
    }

    public Map<String, TimestampDurationPair[]> getTopQueryByTimeSliceMap() {
        return topQueryByTimeSliceMap;
    }

    public void setTopQueryByTimeSliceMap(Map<String, TimestampDurationPair[]> topQueryByTimeSliceMap) {
        this.topQueryByTimeSliceMap = topQueryByTimeSliceMap;
    }

    public Map<String, TimestampDurationPair[]> getTopQueryHashCodeByTimeSliceMap() {
        return topQueryHashCodeByTimeSliceMap;
    }

    public void setTopQueryHashCodeByTimeSliceMap(Map<String, TimestampDurationPair[]> topQueryHashCodeByTimeSliceMap) {
        this.topQueryHashCodeByTimeSliceMap = topQueryHashCodeByTimeSliceMap;
    }

    public long getInterval() {
        return interval;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

}
