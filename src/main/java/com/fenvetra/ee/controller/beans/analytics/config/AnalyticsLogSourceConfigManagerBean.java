/*
 * Stores and reads log source configurations for the current account as a stateless EJB, with most
 * of the persistence done by helpers inherited from AConfigObjectPersistorBean. Single and full
 * reads call the base-class lookups. getLogSourceConfigIds runs its own JDBC query for a lighter
 * id, name and enabled listing. create and update share one path: validateDTO rejects bad input, a
 * base-class helper writes the entity, the entity manager is flushed, and the entity then fills
 * the caller's DTO. Templates come from the static LogSourceTemplates. Deletion works either by
 * single id, limited to the current account, or for every row of a given account id.
 */
package com.fenvetra.ee.controller.beans.analytics.config;

import com.appdynamics.entity.api.DeleteEntitiesHelper;
import com.appdynamics.platform.ControllerDataSource;
import com.appdynamics.platform.GuiceInterceptor;
import com.google.common.collect.ImmutableList;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.dto.analytics.log.AnalyticsLogSourceConfigDTO;
import com.fenvetra.ee.controller.api.dto.analytics.log.AnalyticsLogSourceInfoDTO;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.PermissionException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.exceptions.UnauthorizedAccessException;
import com.fenvetra.ee.controller.beans.model.AConfigObjectPersistorBean;
import com.fenvetra.ee.controller.entity.analytics.config.AnalyticsLogSourceConfigEntity;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import javax.annotation.security.PermitAll;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.sql.DataSource;

import org.apache.commons.lang.NullArgumentException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The logic for interfacing with the database.
 */
@Stateless
@Local(IAnalyticsLogSourceConfigManager.class)
@PermitAll
@Interceptors({GuiceInterceptor.class})
public class AnalyticsLogSourceConfigManagerBean
        extends AConfigObjectPersistorBean<AnalyticsLogSourceConfigDTO, AnalyticsLogSourceConfigEntity>
        implements IAnalyticsLogSourceConfigManager
{
    private static final Logger log = LoggerFactory.getLogger(AnalyticsLogSourceConfigManagerBean.class);
    private static final String ACCOUNT = "account";
    // The three columns are read back by position (1 = id, 2 = name, 3 = enabled), so the select
    // order must match getLogSourceConfigIds; the single placeholder is the account id.
    private static final String GET_ALL_LOG_SOURCE_IDS =
            "select id, name, enabled from "
                    + "analytics_logsource_configuration where account_id = ?";

    // Only deleteAllForAccount uses this; it deletes entity rows by id through the bean's entity
    // manager.
    @Inject private DeleteEntitiesHelper deleteEntitiesHelper;
    // Guice-injected; getLogSourceConfigIds opens a connection from it on each call and closes it
    // when the call ends.
    @Inject @ControllerDataSource private DataSource dataSource;

    @Override
    public AnalyticsLogSourceConfigDTO getLogSourceConfig(long id)
            throws UnauthorizedAccessException,
                   PermissionException,
                   IllegalOperationException
    {
        // Delegates to the base-class lookup and passes null as its second argument; the declared
        // access exceptions propagate unchanged.
        return _getById(id, null);
    }

    @Override
    public AnalyticsLogSourceConfigDTO[] getAllLogSourceConfig()
            throws ServerException
    {
        return _getAll(null, false);
    }

    @Override
    public AnalyticsLogSourceInfoDTO[] getLogSourceConfigIds()
            throws ServerException
    {
        // Rows are added in result-set order, so the returned array keeps the database's row
        // order.
        ImmutableList.Builder<AnalyticsLogSourceInfoDTO> logSourceIdentifiers = new ImmutableList.Builder<>();
        // Nested try-with-resources close the result set, statement and connection in reverse
        // order, on success or exception.
        try (final Connection connection = dataSource.getConnection()) {
            try (final PreparedStatement statement = connection.prepareStatement(GET_ALL_LOG_SOURCE_IDS)) {
                // Binding the current account's id limits the listing to that account's rows.
                statement.setLong(1, _getCurrentAccount().getId());
                try (final ResultSet results = statement.executeQuery()) {
                    while(results.next()) {
                        final AnalyticsLogSourceInfoDTO id = new AnalyticsLogSourceInfoDTO();
                        // getLong yields 0 for a SQL NULL id.
                        id.setLogSourceId(results.getLong(1));
                        id.setLogSourceName(results.getString(2));
                        // A BIT(1) column: a null column gives false.
                        id.setEnabled(results.getBoolean(3));
                        logSourceIdentifiers.add(id);
                    }
                }
            }
        } catch (final SQLException e) {
            log.error("Failed to retrieve log source identifiers for account.", e);
            // Every SQLException is logged and then rethrown as IllegalObjectStateException
            // wrapping the cause, so callers never see the raw SQL exception.
            throw new IllegalObjectStateException("Failed to retrieve log source identifiers for account.", e);
        }
        // An account with no rows gives a zero-length array, not null.
        return logSourceIdentifiers.build().toArray(new AnalyticsLogSourceInfoDTO[0]);
    }

    @Override
    public String[] getLogSourceConfigTemplateNames() {
        return LogSourceTemplates.getLogSourceTypes();
    }

    @Override
    public AnalyticsLogSourceConfigDTO getLogSourceConfigTemplate(String sourceType) {
        return LogSourceTemplates.getLogSourceTemplate(sourceType);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public AnalyticsLogSourceConfigDTO create(AnalyticsLogSourceConfigDTO dto)
            throws ServerException
    {
        // Validation runs before anything is persisted, so invalid input throws with no entity
        // created.
        validateDTO(dto);

        AnalyticsLogSourceConfigEntity analyticsLogSourceConfigEntity =
                createConfigEntity(dto);

        // flush pending changes before populating the DTO from the entity
        getEntityManager().flush();

        // The DTO passed in is filled in place and returned, not replaced by a new instance.
        analyticsLogSourceConfigEntity.populate(dto);
        return dto;
    }

    /**
     * Updates the log source configuration.
     *
     * @param dto the DTO for log source configuration to be updated
     * @return the DTO for the log source configuration updated
     * @throws ServerException
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public AnalyticsLogSourceConfigDTO update(AnalyticsLogSourceConfigDTO dto)
            throws ServerException
    {
        // The same checks as create apply, so an update cannot leave a record that create would
        // reject.
        validateDTO(dto);
        AnalyticsLogSourceConfigEntity analyticsLogSourceConfigEntity =
                updateConfigEntity(dto);

        // Flush to commit any removals to the database.
        getEntityManager().flush();
        analyticsLogSourceConfigEntity.populate(dto);
        return dto;
    }

    // Checks run in a fixed order and the first failure throws. A null DTO or a missing config for
    // the chosen collection type throws NullArgumentException, and all other failures throw
    // IllegalArgumentException. Example: type NETWORK with only a file config fails in the switch,
    // but with both configs set it fails earlier at the single-type check.
    private void validateDTO(AnalyticsLogSourceConfigDTO dto) {
        if (dto == null) {
            throw new NullArgumentException("AnalyticsLogSourceConfig: dto found null");
        }

        if (dto.getName() == null || dto.getName().isEmpty()) {
            throw new IllegalArgumentException("Source name must be provided.");
        }

        if (dto.getCollectionType() == null || dto.getCollectionType().name().isEmpty()) {
            throw new IllegalArgumentException("Log collection type must be provided.");
        }

        // At most one of the two collection configs may be set, whatever the collection type says.
        if (dto.getFileCollectionConfiguration() != null
                && dto.getNetworkCollectionConfiguration() != null) {
            throw new IllegalArgumentException("Log source configuration can only be a single collection type.");
        }

        switch (dto.getCollectionType()) {
            case FILE:
                if (dto.getFileCollectionConfiguration() == null) {
                    throw new NullArgumentException("File collection configuration is missing.");
                }
                break;
            case NETWORK:
                if (dto.getNetworkCollectionConfiguration() == null) {
                    throw new NullArgumentException("Network collection configuration is missing.");
                }
                break;
            default:
                // Any collection type other than FILE or NETWORK is rejected here.
                throw new IllegalArgumentException("Unrecognized log source type.");
        }

        if (dto.getSourceType() == null || dto.getSourceType().isEmpty()) {
            throw new IllegalArgumentException("Source type must be provided.");
        }

        // Zero is accepted; only negative hour counts fail.
        if (dto.getCollectLastNHours() < 0) {
            throw new IllegalArgumentException("Collection for last # hours must be non-negative.");
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void delete(final long id)
            throws ServerException
    {
        // find returns null for an unknown id, which the following check treats as nothing to
        // delete.
        AnalyticsLogSourceConfigEntity analyticsLogSourceConfigEntity =
                getEntityManager().find(AnalyticsLogSourceConfigEntity.class, id);

        // Check that the account matches before any interaction with the further entities
        if (analyticsLogSourceConfigEntity == null
                || !analyticsLogSourceConfigEntity.getAccount().getId().equals(_getCurrentAccount().getId()))
        {
            // An unknown id or a record owned by another account returns quietly with no
            // exception, so the caller cannot tell either case from a successful delete.
            return;
        }

        // Clear the field config and agent scope associations
        analyticsLogSourceConfigEntity.getFieldConfigEntities().clear();
        // Both association collections are emptied and flushed before _delete runs, so the
        // database sees those links removed first.
        analyticsLogSourceConfigEntity.getAgentScopeEntities().clear();
        getEntityManager().flush();

        _delete(id);
    }

    @Override
    public void deleteAllForAccount(long accountId) throws ServerException {
        // The JPQL entity name is built from the class's simple name, which matches JPA's default
        // entity name. The account id is bound as a named parameter, not joined into the query
        // string.
        List<Long> logSourceConfigIds = getEntityManager().createQuery(
                "SELECT alsc.id FROM " + entityClazz.getSimpleName() + " alsc WHERE alsc.account.id = " +
                        ":accountId", Long.class
        ).setParameter("accountId", accountId).getResultList();
        // Ids are collected first and then deleted in one call; an account with no configs passes
        // an empty list.
        deleteEntitiesHelper.deleteEntities(
                AnalyticsLogSourceConfigEntity.class, logSourceConfigIds, getEntityManager()
        );
    }
}
