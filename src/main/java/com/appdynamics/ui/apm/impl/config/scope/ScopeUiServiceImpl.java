/*
 * Looks up, through the metadata service pass-through, the tier ids that a scope (given as a UUID
 * string) covers within an account.
 */
package com.appdynamics.ui.apm.impl.config.scope;

import com.appdynamics.controller.mds.config.scope.ScopeResourcePassThrough;
import com.appdynamics.ui.api.apm.config.scope.ScopeUiService;
import com.appdynamics.ui.common.impl.injector.AdInjector;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.Collection;
import java.util.UUID;

/**
 * The tiers a configuration scope of the metadata service includes, by their controller ids.
 */
public class ScopeUiServiceImpl extends AUiService implements ScopeUiService {

    @Override
    public Collection<Long> getTiersByScope(String scope, long accountId) throws ServerException {
        // The scope string must be a UUID in standard text form; UUID.fromString throws
        // IllegalArgumentException otherwise, before any lookup runs.
        return AdInjector.getGuiceClass(ScopeResourcePassThrough.class).getTierIdsForScope(UUID.fromString(scope), accountId);
    }
}
