/*
 * Provides the container-injected IMetricQueryManager bean via EJBTypeInjectableProvider,
 * parameterized with the Context annotation.
 */
package com.fenvetra.ee.controller.servlet.providers;

import com.fenvetra.ee.controller.api.services.manage.IMetricQueryManager;

import javax.annotation.ManagedBean;
import javax.ejb.EJB;
import javax.ws.rs.core.Context;
import javax.ws.rs.ext.Provider;

@Provider
@ManagedBean
public class MetricQueryManagerEjbProvider extends
		EJBTypeInjectableProvider<Context, IMetricQueryManager> {

	@EJB
	private IMetricQueryManager _metricQueryManager;
	
	/**
	 * Gives the superclass IMetricQueryManager's class object, in line with the generic type
	 * argument.
	 */
	public MetricQueryManagerEjbProvider() {
		super(IMetricQueryManager.class);
	}
	
	@Override
	public IMetricQueryManager getValue() {
		return _metricQueryManager;
	}

}
