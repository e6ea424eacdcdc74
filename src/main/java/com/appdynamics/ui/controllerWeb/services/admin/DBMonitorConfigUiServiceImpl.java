/*
 * Reads every database collector configuration from the manager and passes each through the
 * inherited redactPasswordsInDBMonConfig before returning the same array.
 */
package com.appdynamics.ui.controllerWeb.services.admin;

import com.appdynamics.ui.api.platform.admin.DBMonitorConfigUiService;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.controller.api.dto.dbmon.DBMonitorConfig;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

/**
 * The database collectors configured in the current account, their passwords hidden.
 */
public class DBMonitorConfigUiServiceImpl extends AUiService implements DBMonitorConfigUiService {

    @Override
    public DBMonitorConfig[] getAllDBMonitorConfigs() throws ServerException {
        DBMonitorConfig[] configs = getUIServiceLocator().getDBMonitorConfigManager().getAllDBMonitorConfigs();
        // Redaction acts on the returned objects themselves, and a null array from the manager
        // would fail here with NullPointerException.
        for (DBMonitorConfig config : configs) {
            redactPasswordsInDBMonConfig(config);
        }
        return configs;
    }
}
