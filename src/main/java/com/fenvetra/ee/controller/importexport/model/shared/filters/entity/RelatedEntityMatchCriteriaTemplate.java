/*
 * Criteria subtype, tagged RelatedEntities in JSON, whose only added field is a list of entity
 * identifiers held as EntityUniqueIdentifierTemplate name fields; the list stays null when the
 * JSON omits it.
 */
package com.fenvetra.ee.controller.importexport.model.shared.filters.entity;

import com.fenvetra.ee.controller.importexport.model.shared.EntityUniqueIdentifierTemplate;

import java.util.List;

public class RelatedEntityMatchCriteriaTemplate extends EntityMatchCriteriaTemplate {

    private List<EntityUniqueIdentifierTemplate> relatedEntityNames;

    public List<EntityUniqueIdentifierTemplate> getRelatedEntityNames() {
        return relatedEntityNames;
    }

    public void setRelatedEntityNames(List<EntityUniqueIdentifierTemplate> relatedEntityNames) {
        this.relatedEntityNames = relatedEntityNames;
    }
}
