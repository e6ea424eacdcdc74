/*
 * Sets the status of a mobile crash group by building an event groups manager for the given
 * application and passing the group id and status straight to it.
 */
package com.appdynamics.eum.impl;

import com.appdynamics.eum.api.AnalyticsCrashDashboardManager;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.beans.eumcloud.EventGroupsFactory;
import com.fenvetra.ee.controller.beans.eumcloud.EventGroupsManager;

import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

public class AnalyticsCrashDashboardManagerImpl implements AnalyticsCrashDashboardManager {

	private final EventGroupsFactory eventGroupsFactory;

  @Inject
  public AnalyticsCrashDashboardManagerImpl(EventGroupsFactory inEventGroupFactory) {
	  eventGroupsFactory = inEventGroupFactory;
  }

  /**
   * Under EJB rules, NOT_SUPPORTED suspends any caller transaction while this method runs.
   */
  @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
  @Override
  public void setEumMobileCrashGroupStatus(long applicationId, String groupId, String status) throws Exception {
	  // A fresh manager is made on each call for the application id. Any exception from creating
	  // it or from the status update goes to the caller.
	  EventGroupsManager eventGroupsManager = eventGroupsFactory.createEventGroupsManager(applicationId);
	  eventGroupsManager.setCrashGroupStatus(groupId, status);
  }
}
