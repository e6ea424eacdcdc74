/*
 * Abstract base for the serialized form of an action: it adds a priority and a description to the
 * shared app-config template and fixes the import context to ActionImportContext. Jackson writes
 * the concrete class's type name into the actionType property on export. On import it reads that
 * name back, so a single declared ActionTemplate field or list can hold any registered subclass.
 */
package com.fenvetra.ee.controller.importexport.model.actions;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fenvetra.ee.controller.entity.ActionEntity;
import com.fenvetra.ee.controller.importexport.model.shared.AAppConfigEntityTemplate;

/**
 * On import, the JSON "actionType" property selects the concrete template. A new action type needs
 * an entry here and a branch in ActionsExporterImporter.getTemplateForEntity, or it cannot
 * round-trip.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "actionType")
@JsonSubTypes({
        // Each name is the exact string stored in actionType, so renaming one stops files exported
        // under the old name from being read.
        @JsonSubTypes.Type(value = DiagnosticSessionActionTemplate.class, name = "DiagnosticSessionAction"),
        @JsonSubTypes.Type(value = EmailActionTemplate.class, name = "EmailAction"),
        @JsonSubTypes.Type(value = RunLocalScriptActionTemplate.class, name = "RunLocalScriptAction"),
        @JsonSubTypes.Type(value = SMSActionTemplate.class, name = "SMSAction"),
        @JsonSubTypes.Type(value = ThreadDumpActionTemplate.class, name = "ThreadDumpAction"),
        @JsonSubTypes.Type(value = HttpRequestActionTemplate.class, name = "HttpRequestAction"),
        @JsonSubTypes.Type(value = CustomEmailActionTemplate.class, name = "CustomEmailAction"),
        @JsonSubTypes.Type(value = CustomActionTemplate.class, name = "CustomAction"),
        @JsonSubTypes.Type(value = WorkflowActionTemplate.class, name = "WorkflowAction"),
        @JsonSubTypes.Type(value = JiraActionTemplate.class, name = "JiraAction")
})
public abstract class ActionTemplate<T extends ActionEntity> extends AAppConfigEntityTemplate<T, ActionImportContext> {

    // A plain int, so it stays 0 when the JSON omits it.
    private int priority;
    // Stays null when the JSON omits it.
    private String description;

    public ActionTemplate() {
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    // Adds no behavior: conversion runs entirely in the shared template, and this class never
    // reads priority or description itself.
    @Override
    public T toEntity(ActionImportContext context) throws Exception {
        return super.toEntity(context);
    }

    // Pure delegation as well; subclass overrides should still call it so the shared template's
    // conversion runs.
    @Override
    public void fromEntity(T entity) throws Exception {
        super.fromEntity(entity);
    }
}
