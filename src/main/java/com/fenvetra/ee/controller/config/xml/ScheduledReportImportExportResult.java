package com.fenvetra.ee.controller.config.xml;

/**
 * Holds the name and id of a report created by an import. The fields are public, so they can also
 * be set without the accessors.
 */
public class ScheduledReportImportExportResult extends BaseImportExportResult {
	
	public String createdReportName;
	public long createdReportId;
	/**
	 * @return the createdReportName
	 */
	public String getCreatedReportName() {
		return createdReportName;
	}
	/**
	 * @param createdReportName the createdReportName to set
	 */
	public void setCreatedReportName(String createdReportName) {
		this.createdReportName = createdReportName;
	}
	/**
	 * @return the createdReportId
	 */
	public long getCreatedReportId() {
		return createdReportId;
	}
	/**
	 * @param id the createdReportId to set
	 */
	public void setCreatedReportId(long id) {
		createdReportId = id;
	}
	
	

}
