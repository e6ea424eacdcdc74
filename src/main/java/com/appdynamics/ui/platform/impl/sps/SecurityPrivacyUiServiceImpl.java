package com.appdynamics.ui.platform.impl.sps;

import com.appdynamics.ui.api.platform.sps.ConfigData;
import com.appdynamics.ui.api.platform.sps.Data;
import com.appdynamics.ui.api.platform.sps.SecurityPrivacyUiService;
import com.appdynamics.ui.api.platform.sps.ServiceConfig;
import com.appdynamics.ui.common.impl.injector.AdInjector;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.controller.api.constants.sps.ConfigType;
import com.fenvetra.ee.controller.api.constants.sps.ServiceType;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.exceptions.UnauthorizedAccessException;
import com.fenvetra.ee.controller.beans.sps.Config;
import com.fenvetra.ee.controller.beans.sps.IServiceConfigManagerInternal;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows the security and privacy relevant configuration of one service: the rows of one
 * configuration type, with the columns that type exports. Without a configuration type the first
 * type of the service is shown. Only users allowed to view the security and privacy settings of
 * the account get an answer.
 */
public class SecurityPrivacyUiServiceImpl extends AUiService implements SecurityPrivacyUiService {

    @Override
    public ServiceConfig getServiceConfigs(ServiceType serviceType, long appId, long offset, long maxResult,
                                           ConfigType filter, boolean mock) throws ServerException {
        IServiceConfigManagerInternal serviceConfigManager = AdInjector.getBean(IServiceConfigManagerInternal.class);
        if (!serviceConfigManager.isServiceConfigViewable()) {
            throw new UnauthorizedAccessException("Not allowed to view the security and privacy configuration");
        }
        ConfigType configType = filter != null ? filter : serviceType.getConfigTypes().get(0);

        ConfigData configData = new ConfigData();
        configData.setConfigType(configType);
        if (mock) {
            configData.addData(mockRow(configType));
        } else {
            List<Config> configs = serviceConfigManager.getServiceConfigs(serviceType, configType, appId, offset, maxResult);
            for (Config config : configs) {
                if (config.getColumn(Config.CUSTOM_NAME) != null) {
                    configData.setCustomNameColumn(Config.CUSTOM_NAME);
                }
                configData.addData(new Data(new LinkedHashMap<String, Object>(config.getColumns())));
            }
        }

        ServiceConfig serviceConfig = new ServiceConfig();
        serviceConfig.setServiceType(serviceType);
        serviceConfig.setApplicationId(appId);
        serviceConfig.setConfigData(configData);
        return serviceConfig;
    }

    /**
     * A sample row for laying out the view: each exported column holds its own name.
     */
    private static Data mockRow(ConfigType configType) {
        Map<String, Object> values = new LinkedHashMap<String, Object>();
        for (String column : configType.getColumns()) {
            values.put(column, column);
        }
        return new Data(values);
    }
}
