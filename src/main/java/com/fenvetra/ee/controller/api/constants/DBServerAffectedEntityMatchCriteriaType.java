/*
 * Offers two match criteria for affected database-server entities: all database servers, or
 * specific ones.
 */
package com.fenvetra.ee.controller.api.constants;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * MatchCriteria type of an availableEntity.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public enum DBServerAffectedEntityMatchCriteriaType
{
    ALL_DB_SERVERS, SPECIFIC_DB_SERVERS;
}
