/*
 * Names the two action plan kinds using the same strings ActionPlanTemplate uses as JSON type
 * names.
 */
package com.fenvetra.ee.controller.importexport.model.actiontemplate;

public enum ActionTemplateType {
    EMAIL("email"),
    HTTPREQUEST("httprequest");

    private String type;

    private ActionTemplateType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
