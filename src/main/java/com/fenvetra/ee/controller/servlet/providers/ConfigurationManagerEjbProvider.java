/*
 * Supplies the container-injected IConfigurationManager bean through EJBTypeInjectableProvider,
 * parameterized with the Context annotation.
 */
package com.fenvetra.ee.controller.servlet.providers;

import com.fenvetra.ee.controller.api.services.manage.IConfigurationManager;

import javax.annotation.ManagedBean;
import javax.ejb.EJB;
import javax.ws.rs.core.Context;
import javax.ws.rs.ext.Provider;

@Provider
@ManagedBean
public class ConfigurationManagerEjbProvider extends EJBTypeInjectableProvider<Context, IConfigurationManager>{

	/**
	 * Filled by the EJB container after construction; getValue hands this reference out unchanged.
	 */
	@EJB
	private IConfigurationManager _configurationManager;
	
	public ConfigurationManagerEjbProvider() {
		super(IConfigurationManager.class);
	}
	
	@Override
	public IConfigurationManager getValue() {
		return _configurationManager;
	}
}
