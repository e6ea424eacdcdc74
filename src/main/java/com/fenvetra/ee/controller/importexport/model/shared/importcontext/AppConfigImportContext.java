/*
 * Import context bound to one application: the constructor hands the entity manager and result
 * holder to ConfigImportContext, then looks up the ApplicationEntity by id once.
 */
package com.fenvetra.ee.controller.importexport.model.shared.importcontext;

import com.fenvetra.ee.controller.config.xml.BaseImportExportResult;
import com.fenvetra.ee.controller.entity.ApplicationEntity;

import javax.persistence.EntityManager;

public class AppConfigImportContext extends ConfigImportContext
{

    private ApplicationEntity targetApplication;

    public AppConfigImportContext(EntityManager entityManager, BaseImportExportResult importResult, long targetApplicationId)
    {
        super(entityManager, importResult);
        // EntityManager.find returns null when no row has that id, so getTargetApplication can
        // return null and callers must check for it.
        this.targetApplication = entityManager.find(ApplicationEntity.class, targetApplicationId);
    }

	public ApplicationEntity getTargetApplication()
	{
		return targetApplication;
	}
}
