/*
 * Base template for config entities that belong to an application: export copies bean properties
 * through the parent unchanged, and import builds the entity through the parent and then attaches
 * it to the import context's target application.
 */
package com.fenvetra.ee.controller.importexport.model.shared;

import com.fenvetra.ee.controller.entity.AAppConfigEntity;
import com.fenvetra.ee.controller.importexport.model.shared.importcontext.AppConfigImportContext;

public abstract class AAppConfigEntityTemplate<T extends AAppConfigEntity, B extends AppConfigImportContext>
        extends AConfigEntityTemplate<T, B> {

    @Override
    public void fromEntity(T entity) throws Exception {
        super.fromEntity(entity);
    }

    @Override
    protected abstract Class<T> getEntityClass();

    @Override
    public T toEntity(B importContext) throws Exception {
        T entity = super.toEntity(importContext);
        entity.setApplication(importContext.getTargetApplication());
        return entity;
    }
}
