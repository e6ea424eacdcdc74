/*
 * Local EJB contract returning a List of Config beans chosen by service type, config type, and
 * application, component and account ids, plus a boolean check of whether service configuration is
 * viewable. It returns a List where its sibling contracts return arrays.
 */
package com.fenvetra.ee.controller.api.services.model;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.fenvetra.ee.controller.api.constants.sps.ConfigType;
import com.fenvetra.ee.controller.api.constants.sps.ServiceType;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.sps.Config;

import java.util.List;

import javax.ejb.Local;

@Local
@AS3CodeGen(exclude = true)
public interface IServiceConfigManager {

    public List<Config> getServiceConfigs(ServiceType serviceType, ConfigType configType, long applicationId, long componentId, long accountId) throws ServerException;

    public boolean isServiceConfigViewable() throws ServerException;

}
