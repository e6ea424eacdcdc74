/*
 * Carries the JPA EntityManager and the BaseImportExportResult used together during a
 * configuration import. Both are set once in the constructor and exposed only through getters,
 * with no null checks.
 */
package com.fenvetra.ee.controller.importexport.model.shared.importcontext;

import com.fenvetra.ee.controller.config.xml.BaseImportExportResult;

import javax.persistence.EntityManager;

public class ConfigImportContext
{
    private EntityManager entityManager;
    private BaseImportExportResult importResult;

    public ConfigImportContext(EntityManager entityManager, BaseImportExportResult importResult)
    {
        this.entityManager = entityManager;
        this.importResult = importResult;
    }

    public EntityManager getEntityManager()
    {
        return entityManager;
    }

    public BaseImportExportResult getImportResult()
    {
        return importResult;
    }
}
