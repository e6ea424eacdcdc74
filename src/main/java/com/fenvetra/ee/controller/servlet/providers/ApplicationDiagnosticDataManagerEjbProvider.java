/*
 * Makes the container-injected IApplicationDiagnosticDataManager bean available through
 * EJBTypeInjectableProvider, typed on the Context annotation.
 */
package com.fenvetra.ee.controller.servlet.providers;

import com.fenvetra.ee.controller.api.services.manage.IApplicationDiagnosticDataManager;

import javax.annotation.ManagedBean;
import javax.ejb.EJB;
import javax.ws.rs.core.Context;
import javax.ws.rs.ext.Provider;

@Provider
@ManagedBean
public class ApplicationDiagnosticDataManagerEjbProvider extends EJBTypeInjectableProvider<Context, IApplicationDiagnosticDataManager>
{

	@EJB
	private IApplicationDiagnosticDataManager _diagnosticManager;

    /**
     * Passes the same interface that the second type argument names, keeping the class token and
     * the generic type aligned.
     */
    public ApplicationDiagnosticDataManagerEjbProvider()
    {
        super(IApplicationDiagnosticDataManager.class);
    }

    @Override
	public IApplicationDiagnosticDataManager getValue()
    {
        return _diagnosticManager;
    }

}
