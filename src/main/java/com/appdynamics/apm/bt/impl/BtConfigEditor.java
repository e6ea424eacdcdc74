/*
 * Loads application configurations, default business transaction configurations and business
 * transactions for editing. Each of these edit lookups checks through the permissions manager that
 * the user may configure business transactions of the owning application. Lookups go through an
 * EntityManager fetched from the provider on each call, and getDefaultBtConfigForEdit builds on
 * getConfigForEdit. getBtsOfKind reads through the DAO without a permission check of its own;
 * BtConfigurationServiceImpl calls getDefaultBtConfigForEdit before it.
 */
package com.appdynamics.apm.bt.impl;

import com.appdynamics.platform.apm.db.BusinessTransactionDao;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.manage.permissions.IPermissionsManagerInternal;
import com.fenvetra.ee.controller.entity.ApplicationConfigurationEntity;
import com.fenvetra.ee.controller.entity.ApplicationEntity;
import com.fenvetra.ee.controller.entity.BusinessTransactionConfigurationEntity;
import com.fenvetra.ee.controller.entity.BusinessTransactionEntity;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;

/**
 * Loads, for the configuration services, the business transaction settings a user changes: an
 * application's configuration and its default business transaction configurations, and single
 * business transactions, each after checking the user may configure business transactions of the
 * application.
 */
@Singleton
class BtConfigEditor {

    private final Provider<EntityManager> entityManagerProvider;
    private final BusinessTransactionDao btDao;
    private final IPermissionsManagerInternal permissionManager;

    @Inject
    BtConfigEditor(Provider<EntityManager> entityManagerProvider,
                   BusinessTransactionDao btDao,
                   IPermissionsManagerInternal permissionManager) {
        this.entityManagerProvider = entityManagerProvider;
        this.btDao = btDao;
        this.permissionManager = permissionManager;
    }

    /**
     * Existence is checked before permission, so an unknown id gives ObjectNotFoundException
     * whatever the user's rights.
     */
    ApplicationConfigurationEntity getConfigForEdit(long applicationId) throws ServerException {
        ApplicationEntity application = getEntityManager().find(ApplicationEntity.class, applicationId);
        if (application == null) {
            throw new ObjectNotFoundException("Application id: " + applicationId + " does not exist");
        }
        checkConfigPermission(applicationId);
        return application.getApplicationConfiguration();
    }

    /**
     * The configuration new regular (or, with background, new background) business transactions of
     * the application get.
     */
    BusinessTransactionConfigurationEntity getDefaultBtConfigForEdit(long applicationId, boolean background) throws ServerException {
        ApplicationConfigurationEntity config = getConfigForEdit(applicationId);
        BusinessTransactionConfigurationEntity defaultConfig = background
                ? config.getDefaultBackgroundTransactionConfiguration()
                : config.getDefaultTransactionConfiguration();
        // An application without the requested default configuration throws, and the message says
        // whether the background one was asked for.
        if (defaultConfig == null) {
            throw new ObjectNotFoundException("Application " + applicationId + " has no default "
                    + (background ? "background " : "") + "business transaction configuration");
        }
        // The change timestamp is bumped when the default configuration is handed out for editing,
        // before the caller changes it.
        config.updateConfigChangeTimestamp();
        return defaultConfig;
    }

    /**
     * The application's non-excluded business transactions that are background ones, or not.
     */
    List<BusinessTransactionEntity> getBtsOfKind(long applicationId, boolean background) {
        List<BusinessTransactionEntity> bts = new ArrayList<>();
        for (BusinessTransactionEntity bt : btDao.getNonExcludedBtsByApplicationId(applicationId)) {
            // With background false, only business transactions whose isBackground is false are
            // kept; excluded ones never reach this loop because the DAO leaves them out.
            if (bt.isBackground() == background) {
                bts.add(bt);
            }
        }
        return bts;
    }

    BusinessTransactionEntity getBtForEdit(long btId) throws ServerException {
        BusinessTransactionEntity bt = getEntityManager().find(BusinessTransactionEntity.class, btId);
        if (bt == null) {
            throw new ObjectNotFoundException("Business transaction id: " + btId + " does not exist");
        }
        // Permission is checked against the owning application, which is known only once the
        // business transaction is found.
        checkConfigPermission(bt.getApplication().getId());
        return bt;
    }

    /**
     * Package-private so the services can pass this same EntityManager to entity methods that need
     * one.
     */
    EntityManager getEntityManager() {
        return entityManagerProvider.get();
    }

    /**
     * Requires the CONFIG_BUSINESS_TRANSACTIONS action on the application and throws
     * ServerException when the check fails.
     */
    private void checkConfigPermission(long applicationId) throws ServerException {
        permissionManager.checkPermission(new EntityDefinition(EntityType.APPLICATION, applicationId),
                PermissionAction.CONFIG_BUSINESS_TRANSACTIONS, true);
    }
}
