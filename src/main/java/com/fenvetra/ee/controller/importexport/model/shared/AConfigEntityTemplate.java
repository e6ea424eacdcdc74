/*
 * Converts between a config entity and a serializable bean by copying same-named properties with
 * PropertyUtils: fromEntity fills this template from the entity, and toEntity creates a new
 * instance of the subclass-supplied entity class and copies the template's properties onto it.
 */
package com.fenvetra.ee.controller.importexport.model.shared;

import com.fenvetra.ee.controller.entity.AConfigEntity;
import com.fenvetra.ee.controller.importexport.model.shared.importcontext.ConfigImportContext;

import org.apache.commons.beanutils.PropertyUtils;

public abstract class AConfigEntityTemplate<T extends AConfigEntity, B extends ConfigImportContext> {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void fromEntity(T entity) throws Exception {
        PropertyUtils.copyProperties(this, entity);
    }

    protected abstract Class<T> getEntityClass();

    public T toEntity(B importContext) throws Exception {
        // newInstance needs an accessible no-argument constructor on the entity class; the import
        // context is not used at this level.
        T entity = getEntityClass().newInstance();
        PropertyUtils.copyProperties(entity, this);
        return entity;
    }
}
