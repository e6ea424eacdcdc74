/*
 * Supplies the injected IAnalyticsAccountManager bean via EJBTypeInjectableProvider, with Context
 * as the annotation type parameter.
 */
package com.fenvetra.ee.controller.servlet.providers;

import com.fenvetra.ee.controller.beans.analytics.account.IAnalyticsAccountManager;

import javax.annotation.ManagedBean;
import javax.ejb.EJB;
import javax.ws.rs.core.Context;
import javax.ws.rs.ext.Provider;

@Provider
@ManagedBean
public class AnalyticsAccountManagerEjbProvider extends EJBTypeInjectableProvider<Context, IAnalyticsAccountManager> {
    @EJB
    private IAnalyticsAccountManager _analyticsAccountManager;

    /**
     * Hands the interface's class object to the superclass; the field above is filled in later by
     * the container.
     */
    public AnalyticsAccountManagerEjbProvider() {
        super(IAnalyticsAccountManager.class);
    }

    @Override
    public IAnalyticsAccountManager getValue() {
        return this._analyticsAccountManager;
    }
}
