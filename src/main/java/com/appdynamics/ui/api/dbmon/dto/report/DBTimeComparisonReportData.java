package com.appdynamics.ui.api.dbmon.dto.report;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.dbmon.DBServerType;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class DBTimeComparisonReportData {

	private DBReportData[] reportDataArray;
	private DBServerType dbType;
	/**
	 * Defaults to 0 until set.
	 */
	private long interval;
	
	/**
	 * @return the reportDataArray
	 */
	public DBReportData[] getReportDataArray() {
		return reportDataArray;
	}
	/**
	 * @param reportDataArray the reportDataArray to set
	 */
	public void setReportDataArray(DBReportData[] reportDataArray) {
		this.reportDataArray = reportDataArray;
	}
	/**
	 * @return the dbType
	 */
	public DBServerType getDbType() {
		return dbType;
	}
	/**
	 * @param dbType the dbType to set
	 */
	public void setDbType(DBServerType dbType) {
		this.dbType = dbType;
	}
	/**
	 * @return the interval
	 */
	public long getInterval() {
		return interval;
	}
	/**
	 * @param interval the interval to set
	 */
	public void setInterval(long interval) {
		this.interval = interval;
	}
}
