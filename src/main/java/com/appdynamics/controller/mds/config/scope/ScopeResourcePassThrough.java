/*
 * Contract for getting controller tier ids that belong to an mds scope in an account.
 */
package com.appdynamics.controller.mds.config.scope;

import com.appdynamics.platform.services.common.MdsIntercepted;

import java.util.Collection;
import java.util.UUID;

public interface ScopeResourcePassThrough extends MdsIntercepted {

    Collection<Long> getTierIdsForScope(UUID scopeId, long accountId);

}
