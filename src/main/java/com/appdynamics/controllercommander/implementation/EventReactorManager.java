package com.appdynamics.controllercommander.implementation;

import com.appdynamics.controllercommander.proxy.ControllerClient;
import com.appdynamics.controllercommander.proxy.ControllerManager;
import com.fenvetra.ee.controller.api.dto.Action;
import com.fenvetra.ee.controller.api.dto.ActionSuppressionWindow;
import com.fenvetra.ee.controller.api.dto.EventReactor;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IEventReactorManager;

/**
 * Class to manage event reactors in a controller
 *
 */
public class EventReactorManager extends ControllerManager {
  /**
   * Controller service every call here goes through. Each method forwards to it unchanged, apart
   * from the name lookup in getWindowsOfApplication.
   */
  private final IEventReactorManager eventReactorManager;
  private final ApplicationManager applicationManager;

  public EventReactorManager() {
    // Uses the shared default client.
    this(ControllerClient.DEFAULT_CONTROLLER_CLIENT);
  }

  public EventReactorManager(ControllerClient controllerClient) {
    super(controllerClient);
    eventReactorManager = getEventReactorManager();
    applicationManager = new ApplicationManager(controllerClient);
  }

  /**
   * 
   * Creates the action to snooze certain actions
   * @param dto
   * @throws ServerException
   */
  public void createSnoozeAction(ActionSuppressionWindow dto) throws ServerException {
    eventReactorManager.createSnooze(dto);
  }

  /**
   * Creates any action
   * @param action
   * @return
   * @throws ServerException
   */
  public Action createAction(Action action) throws ServerException {
    return eventReactorManager.createAction(action);
  }

  /**
   * Updates an action
   * @param action
   * @return
   * @throws ServerException
   */
  public Action updateAction(Action action) throws ServerException {
    return eventReactorManager.updateAction(action);
  }

  /**
   * Deletes an action
   * @param actionId
   * @throws ServerException
   */
  public void deleteAction(long actionId) throws ServerException {
    // A single id is passed to the controller's deleteActions call.
    eventReactorManager.deleteActions(actionId);
  }

  /**
   * Return an action by id
   * @param actionIds
   * @return
   * @throws ServerException
   */
  public Action[] getActionByIds(long[] actionIds) throws ServerException {
    // Returns an array for the ids given, despite the singular method name.
    return eventReactorManager.getActionByIds(actionIds);
  }

  /**
   * Creates a new policy from a DTO
   * @param eventReactor
   * @return
   * @throws ServerException
   */
  public EventReactor createPolicy(EventReactor eventReactor) throws ServerException {
    return eventReactorManager.createEventReactor(eventReactor);
  }

  /**
   * Updates a new policy using a DTO
   * @param eventReactor
   * @return
   * @throws ServerException
   */
  public EventReactor updatePolicy(EventReactor eventReactor) throws ServerException {
    return eventReactorManager.updateEventReactor(eventReactor);
  }

  /**
   * Deletes the policy using an id
   * @param policyId
   * @throws ServerException
   */
  public void deletePolicy(long policyId) throws ServerException {
    // A single id is passed to deleteEventReactors.
    eventReactorManager.deleteEventReactors(policyId);
  }

  /**
   * Returns an array of Event Reactors
   * @param policyIds
   * @return
   * @throws ServerException
   */
  public EventReactor[] getPolicyByIds(long[] policyIds) throws ServerException {
    // Several ids can be requested at once even though the called method's name is singular.
    return eventReactorManager.getEventReactorById(policyIds);
  }

  /**
   * Returns the no action suppression windows for an application
   * @param appName
   * @return
   * @throws ServerException
   */
  public ActionSuppressionWindow[] getWindowsOfApplication(String appName) throws ServerException {
    // The application name is resolved to an id first, so the name lookup runs before the window
    // query.
    return eventReactorManager.getWindowsOfApplication(applicationManager.getApplicationId(appName));
  }

  /**
   * Cancels the snooze for a particular window of time
   * @param window
   * @throws ServerException
   */
  public void cancelSnooze(ActionSuppressionWindow window) throws ServerException {
    eventReactorManager.cancelSnooze(window);
  }
}
