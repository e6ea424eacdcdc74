/*
 * Reads, replaces and deletes a module's property rows through JPA queries keyed by account id and
 * module type. The mapper that Mappers gives for the module type turns rows into an
 * AccountLicenseModule and back. get loads all rows and unmaps them; createOrUpdate deletes the
 * existing rows, then persists the mapped ones; delete runs a bulk delete. Each call asks the
 * provider for the entity manager at call time instead of holding one.
 */
package com.appdynamics.licensing.db;

import com.appdynamics.licensing.mappers.Mappers;
import com.appdynamics.licensing.model.LicenseModules;
import com.appdynamics.platform.services.license.dto.AccountLicenseModule;
import com.appdynamics.platform.services.license.dto.LicenseModuleType;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.entity.LicenseModulePropertyEntity;
import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.List;

import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;
import javax.persistence.TypedQuery;

/**
 * Keeps the license modules of accounts as rows of the license_module_property table, one row per
 * property of a module. Its callers are beans and resources alike: each method runs in a transaction
 * with the thread's entity manager (TransactionInterceptor).
 */
public class LicenseModulesImpl implements LicenseModules {

    /**
     * Selects every property row of one module of one account; get binds both parameters.
     */
    private static final String GET_PROPERTIES =
            "select e from LicenseModulePropertyEntity e where e.accountId = :accountId and e.moduleType = :moduleType";
    /**
     * A bulk JPQL delete, run straight against the table; it returns a row count.
     */
    private static final String DELETE_PROPERTIES =
            "delete from LicenseModulePropertyEntity e where e.accountId = :accountId and e.moduleType = :moduleType";

    /**
     * Asked on every call, so each method uses the entity manager current at that time.
     */
    private final Provider<EntityManager> entityManagerProvider;
    private final Mappers mappers;

    @Inject
    public LicenseModulesImpl(Provider<EntityManager> entityManagerProvider, Mappers mappers) {
        this.entityManagerProvider = entityManagerProvider;
        this.mappers = mappers;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public Optional<AccountLicenseModule> get(long accountId, String licenseModuleType) {
        TypedQuery<LicenseModulePropertyEntity> query =
                entityManagerProvider.get().createQuery(GET_PROPERTIES, LicenseModulePropertyEntity.class);
        query.setParameter("accountId", accountId);
        query.setParameter("moduleType", licenseModuleType);
        List<LicenseModulePropertyEntity> properties = query.getResultList();
        // No rows is reported as absent, not as a module built from defaults.
        if (properties.isEmpty()) {
            return Optional.absent();
        }
        // LicenseModuleType.valueOf throws IllegalArgumentException for a name that is not a
        // constant; this only runs once rows were found, so an unknown type with no rows yields
        // absent.
        return Optional.of(mappers.get(LicenseModuleType.valueOf(licenseModuleType)).unMap(properties));
    }

    /**
     * The stored properties of the module are replaced by those of the given module.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void createOrUpdate(long accountId, AccountLicenseModule licenseModule) throws ServerException {
        // The type string must name a LicenseModuleType constant, or valueOf throws before
        // anything is deleted.
        LicenseModuleType type = LicenseModuleType.valueOf(licenseModule.getType());
        // Deleting first makes this a replace: the mapper writes no row for a null field, so
        // without the delete an old row for that property would remain and come back on the next
        // get.
        delete(accountId, type.name());
        EntityManager entityManager = entityManagerProvider.get();
        // Which rows are persisted is decided by the mapper, one entity per stored property.
        for (LicenseModulePropertyEntity property : mappers.get(type).map(accountId, licenseModule)) {
            entityManager.persist(property);
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void delete(long accountId, String licenseModuleType) {
        // The update count is not used, so deleting a module that has no rows does nothing and
        // raises no error.
        entityManagerProvider.get().createQuery(DELETE_PROPERTIES)
                .setParameter("accountId", accountId)
                .setParameter("moduleType", licenseModuleType)
                .executeUpdate();
    }
}
