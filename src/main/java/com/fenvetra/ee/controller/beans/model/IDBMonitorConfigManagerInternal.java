/*
 * Local EJB view that adds no members of its own to the public database monitor configuration
 * manager contract.
 */
package com.fenvetra.ee.controller.beans.model;

import com.fenvetra.ee.controller.api.services.model.IDBMonitorConfigManager;

import javax.ejb.Local;

@Local
public interface IDBMonitorConfigManagerInternal extends IDBMonitorConfigManager {
}
