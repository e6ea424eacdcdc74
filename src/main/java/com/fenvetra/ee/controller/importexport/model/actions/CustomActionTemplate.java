/*
 * Carries a custom action through export and import, adding a tag and a custom type to the base
 * action template. The entity class it names ties the template to CustomActionEntity.
 */
package com.fenvetra.ee.controller.importexport.model.actions;

import com.fenvetra.ee.controller.entity.CustomActionEntity;

public class CustomActionTemplate extends ActionTemplate<CustomActionEntity> {
    private String tag;
    private String customType;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getCustomType() {
        return customType;
    }

    public void setCustomType(String customType) {
        this.customType = customType;
    }

    @Override
    protected Class<CustomActionEntity> getEntityClass() {
        return CustomActionEntity.class;
    }
}
