/*
 * A cached health rule: its template plus the policy of each affected entity, readable all
 * together or by entity.
 */
package com.appdynamics.alerting.healthrules.metadata;

import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.policies.PolicyTemplate;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import java.util.Collection;

public interface PolicyTemplateCache {

    Collection<AffectedEntityPolicy> getAffectedEntityPolicies();

    PolicyTemplate getPolicy();

    AffectedEntityPolicy getAffectedEntityPolicy(EntityDefinition affectedEntity);
}
