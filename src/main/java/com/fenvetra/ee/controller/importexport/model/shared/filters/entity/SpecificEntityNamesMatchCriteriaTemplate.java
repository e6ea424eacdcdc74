/*
 * Criteria subtype, tagged SpecificEntities in JSON, adding one list of entity identifiers built
 * from EntityUniqueIdentifierTemplate; the list stays null when the JSON omits it.
 */
package com.fenvetra.ee.controller.importexport.model.shared.filters.entity;

import com.fenvetra.ee.controller.importexport.model.shared.EntityUniqueIdentifierTemplate;

import java.util.List;

public class SpecificEntityNamesMatchCriteriaTemplate extends EntityMatchCriteriaTemplate {

    private List<EntityUniqueIdentifierTemplate> entityNames;

    public List<EntityUniqueIdentifierTemplate> getEntityNames() {
        return entityNames;
    }

    public void setEntityNames(List<EntityUniqueIdentifierTemplate> entityNames) {
        this.entityNames = entityNames;
    }
}
