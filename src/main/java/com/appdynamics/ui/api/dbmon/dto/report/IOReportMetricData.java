/*
 * Holds one array of database breakdown entries for an I/O report; the Postgres I/O report data
 * extends it with per-database metric maps.
 */
package com.appdynamics.ui.api.dbmon.dto.report;

import com.appdynamics.ui.api.dbmon.dto.DBEntityBreakdownListEntry;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public class IOReportMetricData {
	/**
	 * Null until setDatabaseList runs; the getter and setter pass the array itself, not a copy.
	 */
	private DBEntityBreakdownListEntry[] databaseList;
	/**
	 * @return the databaseList
	 */
	public DBEntityBreakdownListEntry[] getDatabaseList() {
		return databaseList;
	}
	/**
	 * @param databaseList the databaseList to set
	 */
	public void setDatabaseList(DBEntityBreakdownListEntry[] databaseList) {
		this.databaseList = databaseList;
	}
	
}
