/*
 * Injectable helper that returns the current request's principal by asking
 * RequestContextSessionService. RbacAdmin is injected and stored alongside it.
 */
package com.appdynamics.platform.services.configuration.impl.business;

import com.appdynamics.platform.services.common.Principal;
import com.appdynamics.platform.services.common.RequestContextSessionService;
import com.appdynamics.platform.services.rbac.RbacAdmin;
import com.google.inject.Inject;

public class RequestContextHelper {
	private final RequestContextSessionService requestContextSessionService;
	private final RbacAdmin rbacAdmin;

	@Inject
	public RequestContextHelper(RequestContextSessionService requestContextSessionService, RbacAdmin rbacAdmin) {
		this.requestContextSessionService = requestContextSessionService;
		this.rbacAdmin = rbacAdmin;
	}

	/**
	 * Nothing is cached, so each call asks the session service again.
	 */
	public Principal getCurrentPrincipal() {
		return requestContextSessionService.getCurrentPrincipal();
	}

}
