package com.appdynamics.ui.controllerWeb.services.admin;

import com.appdynamics.ui.api.platform.admin.DBMonitorConfigUiService;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.appdynamics.ui.controllerWeb.services.UiServiceLocator;
import com.fenvetra.ee.controller.api.dto.dbmon.DBMonitorConfig;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IDBMonitorConfigManager;

/**
 * The database collectors configured in the current account, their passwords hidden.
 */
public class DBMonitorConfigUiServiceImpl extends AUiService implements DBMonitorConfigUiService {

    @Override
    public DBMonitorConfig[] getAllDBMonitorConfigs() throws ServerException {
        DBMonitorConfig[] configs = UiServiceLocator.getBean(IDBMonitorConfigManager.class).getAllDBMonitorConfigs();
        for (DBMonitorConfig config : configs) {
            redactPasswordsInDBMonConfig(config);
        }
        return configs;
    }
}
