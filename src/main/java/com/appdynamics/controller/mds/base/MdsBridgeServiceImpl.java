package com.appdynamics.controller.mds.base;

import com.appdynamics.platform.services.common.MdsIntercepted;
import com.appdynamics.platform.services.common.Principal;
import com.appdynamics.platform.services.common.RequestContextLoginService;
import com.appdynamics.platform.services.common.RequestContextSessionService;

import java.util.concurrent.Callable;

public class MdsBridgeServiceImpl implements MdsIntercepted {
    private RequestContextSessionService requestContextSessionService;
    protected MdsMappingRowManager mdsMappingRowManager;

    public MdsBridgeServiceImpl() {
    }

    public MdsBridgeServiceImpl(RequestContextSessionService requestContextSessionService, MdsMappingRowManager mdsMappingRowManager) {
        this.requestContextSessionService = requestContextSessionService;
        this.mdsMappingRowManager = mdsMappingRowManager;
    }

    public RequestContextSessionService getRequestContextSessionService() {
        return requestContextSessionService;
    }

    public MdsMappingRowManager getMdsMappingRowManager() {
        return mdsMappingRowManager;
    }

    /**
     * Runs the callable as the given principal when the current request runs in the system
     * context, which has no principal of its own, or in a root context (which the system context
     * became); in any other context it runs as the current principal. A checked exception of the
     * callable is rethrown wrapped in an IllegalStateException.
     */
    protected <T> T impersonateIfNecessary(Callable<T> callable, Principal overridePrincipal) {
        try {
            if (requestContextSessionService.isSystemUserContext()) {
                return overridePrincipal == null
                        ? requestContextSessionService.runAsRootContextIfSystem(callable)
                        : requestContextSessionService.runAsRootContextWithOverrideIfSystem(callable, overridePrincipal);
            }
            if (overridePrincipal != null && requestContextSessionService.isLoggedIn()
                    && requestContextSessionService.isRootUserContext()) {
                return requestContextSessionService.runWithOverride(callable, overridePrincipal);
            }
            return callable.call();
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the read of an entity whatever its account: with no one logged in to the metadata service as
     * root, as root or system as they are, and by anyone else with the rights of a super user.
     */
    protected <T> T readInAnyAccount(RequestContextLoginService requestContextLoginService, Callable<T> read) {
        if (!requestContextSessionService.isLoggedIn()) {
            requestContextLoginService.loginAsRoot();
            try {
                return readInAnyAccount(requestContextLoginService, read);
            } finally {
                requestContextLoginService.logout();
            }
        }
        if (requestContextSessionService.isRootUserContext() || requestContextSessionService.isSystemUserContext()) {
            return impersonateIfNecessary(read, null);
        }
        return impersonateIfNecessary(() -> requestContextSessionService.runAsSuper(read), null);
    }
}
