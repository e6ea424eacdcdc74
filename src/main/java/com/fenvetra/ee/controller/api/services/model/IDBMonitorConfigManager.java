/*
 * Local EJB contract to create and list DBMonitorConfig entries and to report whether database
 * monitoring is offered to the UI; only that check declares no exception.
 */
package com.fenvetra.ee.controller.api.services.model;

import com.fenvetra.ee.controller.api.dto.dbmon.DBMonitorConfig;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

@javax.ejb.Local
public interface IDBMonitorConfigManager {
	public DBMonitorConfig createDBMonitorConfig(DBMonitorConfig value) throws ServerException;
	
	public DBMonitorConfig[] getAllDBMonitorConfigs() throws ServerException;
	
	public boolean isDBMonitoringAvailableForUI();
}
