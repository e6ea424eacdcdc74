/*
 * Base type for action plan templates whose Jackson type annotations let one document hold plans
 * of different kinds.
 */
package com.fenvetra.ee.controller.importexport.model.actiontemplate;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fenvetra.ee.controller.entity.AConfigEntity;
import com.fenvetra.ee.controller.importexport.model.shared.AConfigEntityTemplate;
import com.fenvetra.ee.controller.importexport.model.shared.importcontext.ConfigImportContext;

/**
 * Jackson records the subtype in a property named actionPlanType: "email" selects
 * CustomEmailActionPlanTemplate and "httprequest" selects HttpRequestActionPlanTemplate.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "actionPlanType")
@JsonSubTypes({
        @JsonSubTypes.Type(value = CustomEmailActionPlanTemplate.class, name = "email"),
        @JsonSubTypes.Type(value = HttpRequestActionPlanTemplate.class, name = "httprequest")
})
public abstract class ActionPlanTemplate<T extends AConfigEntity, B extends ConfigImportContext> extends AConfigEntityTemplate<T, B>
{
}
