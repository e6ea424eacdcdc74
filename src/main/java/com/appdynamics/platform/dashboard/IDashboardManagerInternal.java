/*
 * Local EJB view of IDashboardManager that adds no methods; DashboardManagerBean implements it.
 */
package com.appdynamics.platform.dashboard;

import com.fenvetra.ee.controller.api.services.model.IDashboardManager;

import javax.ejb.Local;

@Local
public interface IDashboardManagerInternal extends IDashboardManager
{
}
