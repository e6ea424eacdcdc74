/*
 * Local EJB view of the service-config manager that re-declares the two inherited operations and
 * adds exportServiceConfigs, which writes every config type of one service to a caller-supplied
 * writer and reports the outcome in a ServiceConfigExportResult.
 */
package com.fenvetra.ee.controller.beans.sps;

import com.fenvetra.ee.controller.api.constants.sps.ConfigType;
import com.fenvetra.ee.controller.api.constants.sps.ServiceType;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IServiceConfigManager;
import com.fenvetra.ee.controller.config.xml.ServiceConfigExportResult;

import java.io.FileWriter;
import java.util.List;

import javax.ejb.Local;

@Local
public interface IServiceConfigManagerInternal extends IServiceConfigManager {
    @Override
    List<Config> getServiceConfigs(final ServiceType serviceType, ConfigType configType, long applicationId, long start, long limit)
            throws ServerException;

    @Override
    boolean isServiceConfigViewable() throws ServerException;

    /**
     * Writes a JSON array to writer; the implementation flushes the writer but does not close it.
     */
    ServiceConfigExportResult exportServiceConfigs(final ServiceType serviceType, long applicationId, long start, long limit, FileWriter writer)
            throws ServerException;

}
