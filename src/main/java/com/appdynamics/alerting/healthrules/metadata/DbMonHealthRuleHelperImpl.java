package com.appdynamics.alerting.healthrules.metadata;

import com.appdynamics.dbmon.api.dtos.DBServer;
import com.fenvetra.ee.controller.api.services.model.IDBMonService;
import com.fenvetra.ee.controller.beans.ContextImpl;
import com.google.inject.Singleton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Looks the database server up in the server store of the database monitoring service: the
 * store of the given account, or the caller's store when no account is known.
 */
@Singleton
public class DbMonHealthRuleHelperImpl implements DbMonHealthRuleHelper {

    private static final Logger LOGGER = LoggerFactory.getLogger(DbMonHealthRuleHelperImpl.class);

    @Override
    public String getDBServerName(Long accountId, long dbServerId) {
        try {
            // The service bean is looked up per call, as the bean container owns its lifecycle.
            IDBMonService dbMonService = ContextImpl.getInstance().getGlobalBeanInstance(IDBMonService.class);
            DBServer dbServer = accountId == null
                    ? dbMonService.dbServerStore().getById(dbServerId)
                    : dbMonService.dbServerStore(accountId).getById(dbServerId);
            return dbServer != null ? dbServer.getName() : null;
        } catch (Exception e) {
            LOGGER.warn("Could not find db server {} in account {}", dbServerId, accountId, e);
            return null;
        }
    }
}
