/*
 * Local EJB contract that AnalyticsLogSourceConfigManagerBean implements. It covers create and
 * update from a DTO, reads of one, all, or an id, name and enabled listing, template lookup by
 * name, and deletion by id or for a whole account.
 */
package com.fenvetra.ee.controller.beans.analytics.config;

import com.fenvetra.ee.controller.api.dto.analytics.log.AnalyticsLogSourceConfigDTO;
import com.fenvetra.ee.controller.api.dto.analytics.log.AnalyticsLogSourceInfoDTO;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.PermissionException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.exceptions.UnauthorizedAccessException;

public interface IAnalyticsLogSourceConfigManager {
    AnalyticsLogSourceConfigDTO create(AnalyticsLogSourceConfigDTO analyticsLogSourceConfigDTO) throws ServerException;

    AnalyticsLogSourceConfigDTO update(AnalyticsLogSourceConfigDTO analyticsLogSourceConfigDTO) throws ServerException;

    AnalyticsLogSourceConfigDTO getLogSourceConfig(long id) throws UnauthorizedAccessException, PermissionException, IllegalOperationException;

    AnalyticsLogSourceConfigDTO[] getAllLogSourceConfig() throws ServerException;

    /**
     * In the bean, each entry holds only id, name and enabled flag, read by direct SQL for the
     * current account.
     */
    AnalyticsLogSourceInfoDTO[] getLogSourceConfigIds() throws ServerException;

    /**
     * The bean names this parameter sourceType and passes it straight to
     * LogSourceTemplates.getLogSourceTemplate.
     */
    AnalyticsLogSourceConfigDTO getLogSourceConfigTemplate(String logSourceName);

    String[] getLogSourceConfigTemplateNames();

    void delete(long id) throws ServerException;

    /**
     * Takes an explicit account id, while delete(long) in the bean acts only on records of the
     * current account.
     */
    void deleteAllForAccount(final long accountId)
            throws ServerException;
}
