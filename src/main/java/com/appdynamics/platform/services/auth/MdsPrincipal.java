/*
 * Principal that pairs a name with a RequestContext; both are set only in the constructor without
 * null checks, and equality stays identity-based.
 */
package com.appdynamics.platform.services.auth;

import com.appdynamics.platform.services.common.RequestContext;

import java.security.Principal;

public class MdsPrincipal implements Principal {

    private String name;

    private RequestContext requestContext;

    public MdsPrincipal(String name, RequestContext requestContext) {
        this.name = name;
        this.requestContext = requestContext;
    }


    @Override
    public String getName() {
        return name;
    }

    public RequestContext getRequestContext() {
        return requestContext;
    }
}
