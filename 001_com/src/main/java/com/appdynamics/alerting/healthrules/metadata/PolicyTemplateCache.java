package com.appdynamics.alerting.healthrules.metadata;

import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import java.util.Collection;

public interface PolicyTemplateCache {

    Collection<AffectedEntityPolicy> getAffectedEntityPolicies();

    Object getPolicy() throws ServerException;

    AffectedEntityPolicy getAffectedEntityPolicy(EntityDefinition affectedEntity);
}
