/*
 * Exposes the container-injected IServiceEndpointConfigManager bean through
 * EJBTypeInjectableProvider, typed on the Context annotation.
 */
package com.fenvetra.ee.controller.servlet.providers;

import com.fenvetra.ee.controller.api.services.manage.IServiceEndpointConfigManager;

import javax.annotation.ManagedBean;
import javax.ejb.EJB;
import javax.ws.rs.core.Context;
import javax.ws.rs.ext.Provider;

@Provider
@ManagedBean
public class ServiceEndpointsConfigManagerBeanEjbProvider extends
        EJBTypeInjectableProvider<Context, IServiceEndpointConfigManager> {

    /**
     * Set by the EJB container after construction. getValue returns it as is, or null if injection
     * did not run.
     */
    @EJB
    private IServiceEndpointConfigManager serviceEndpointConfigManager;

    public ServiceEndpointsConfigManagerBeanEjbProvider() {
        super(IServiceEndpointConfigManager.class);
    }

    @Override
    public IServiceEndpointConfigManager getValue() {
        return this.serviceEndpointConfigManager;
    }

}
