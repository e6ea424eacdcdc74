/*
 * Exposes the container-injected IInfoPointGathererConfigManager bean through
 * EJBTypeInjectableProvider, typed on the Context annotation.
 */
package com.fenvetra.ee.controller.servlet.providers;

import com.fenvetra.ee.controller.api.services.model.IInfoPointGathererConfigManager;

import javax.annotation.ManagedBean;
import javax.ejb.EJB;
import javax.ws.rs.core.Context;
import javax.ws.rs.ext.Provider;

@Provider
@ManagedBean
public class InfoPointManagerEjbProvider extends EJBTypeInjectableProvider<Context, IInfoPointGathererConfigManager> {

	@EJB
	private IInfoPointGathererConfigManager infoPointGathererConfigManager;

    /**
     * Hands IInfoPointGathererConfigManager's class object to the superclass. The injected field
     * of that type is what getValue returns.
     */
    public InfoPointManagerEjbProvider() {
        super(IInfoPointGathererConfigManager.class);
    }

    @Override
	public IInfoPointGathererConfigManager getValue() {
        return infoPointGathererConfigManager;
    }

}
