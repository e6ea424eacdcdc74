/*
 * Carries one activity report for a database server type: a sampling interval, an array of query
 * list entries, and a map from string keys to arrays of timestamp-duration pairs. Plain bean
 * accessors store and return each field as given, with no copying, and the long interval reads 0
 * until set.
 */
package com.appdynamics.ui.api.dbmon.dto;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.dbmon.DBServerType;

import java.util.Map;

@AS3CodeGen(exclude = true)
@TSCodeGen(exclude = true)

@UiCodeGen
public class DBBTActivityReportData {
	
	private DBServerType dbType;
	
	private long interval;

	private DBQueryListEntry[] btList;

    /**
     * A lookup of an absent key returns null rather than an empty array, so callers should check
     * each value before iterating it.
     */
    private Map<String, TimestampDurationPair[]> btByTimeSliceMap;

    public DBServerType getDbType() {
        return dbType;
    }

    public void setDbType(DBServerType dbType) {
        this.dbType = dbType;
    }

    public long getInterval() {
		return interval;
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	public DBQueryListEntry[] getBtList() {
		return btList;
	}

	public void setBtList(DBQueryListEntry[] btList) {
		this.btList = btList;
	}

    public Map<String, TimestampDurationPair[]> getBtByTimeSliceMap() {
        return btByTimeSliceMap;
    }

    public void setBtByTimeSliceMap(Map<String, TimestampDurationPair[]> btByTimeSliceMap) {
        this.btByTimeSliceMap = btByTimeSliceMap;
    }


}
