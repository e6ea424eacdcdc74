/*
 * Contract for managing agent scopes and their links to log source configurations. Scopes have
 * create, read, update and delete by id. Most queries come in two forms: full DTOs
 * (AnalyticsAgentScopeDTO, AnalyticsLogSourceConfigDTO) or lighter Info DTOs. The scope to log
 * source link can be read and changed from either side. Agents can be resolved for a stored scope,
 * for an unsaved scope DTO, or for a conditional scope definition.
 */
package com.fenvetra.ee.controller.beans.analytics.config;

import com.fenvetra.ee.controller.api.dto.analytics.log.AnalyticsAgentConditionalScopeDTO;
import com.fenvetra.ee.controller.api.dto.analytics.log.AnalyticsAgentDetailDTO;
import com.fenvetra.ee.controller.api.dto.analytics.log.AnalyticsAgentScopeDTO;
import com.fenvetra.ee.controller.api.dto.analytics.log.AnalyticsAgentScopeInfoDTO;
import com.fenvetra.ee.controller.api.dto.analytics.log.AnalyticsLogSourceConfigDTO;
import com.fenvetra.ee.controller.api.dto.analytics.log.AnalyticsLogSourceInfoDTO;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.PermissionException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.exceptions.UnauthorizedAccessException;

import java.util.List;

public interface IAnalyticsAgentScopeManager {
    AnalyticsAgentScopeDTO create(AnalyticsAgentScopeDTO scopeDto) throws ServerException;

    AnalyticsAgentScopeDTO update(AnalyticsAgentScopeDTO scopeDto) throws ServerException;

    AnalyticsAgentScopeDTO get(long id) throws UnauthorizedAccessException, PermissionException, IllegalOperationException;

    void delete(long id) throws ServerException;

    AnalyticsAgentScopeDTO[] getAllAgentScopeDetails() throws ServerException;

    AnalyticsAgentScopeInfoDTO[] getAllAgentScopeInfos() throws ServerException;

    /**
     * Goes from scope id to log source configs; getAgentScopeConfigsForLsc below goes the other
     * way for the same link.
     */
    AnalyticsLogSourceConfigDTO[] getLogSourceConfigsByScope(long id) throws ServerException;

    AnalyticsLogSourceInfoDTO[] getLogSourceInfosByScope(long id) throws ServerException;

    AnalyticsAgentScopeDTO[] getAgentScopeConfigsForLsc(long lscId) throws ServerException;

    AnalyticsAgentScopeInfoDTO[] getAgentScopeInfosForLsc(long lscId) throws ServerException;


    /**
     * This and updateAgentScopeListInLSC change the same scope to log source link, one keyed by
     * scope id and one by log source config id.
     */
    void updateLscListInAgentScope(long scopeId, List<Long> lscId) throws ServerException;

    void updateAgentScopeListInLSC(long lscId, List<Long> agentScopeId) throws ServerException;

    AnalyticsAgentDetailDTO[] getAgentDetailsForConditionalScope(AnalyticsAgentConditionalScopeDTO agentConditionalScope) throws ServerException;

    AnalyticsAgentDetailDTO[] getAgentsInScope(long agentScopeId) throws ServerException;

    /**
     * Takes a whole DTO rather than an id, so the scope being previewed does not have to be
     * stored.
     */
    AnalyticsAgentDetailDTO[] previewAgentsInScope(AnalyticsAgentScopeDTO dto) throws ServerException;
}
