/*
 * Carries no fields of its own; the JSON type name AllEntities alone selects it.
 */
package com.fenvetra.ee.controller.importexport.model.shared.filters.entity;

public class AllMatchCriteriaTemplate extends EntityMatchCriteriaTemplate {

}
