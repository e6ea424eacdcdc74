/*
 * Forwards user preference operations one to one to the controller's preference service, adding no
 * checks or conversions. The only state is that service, obtained once in the constructor from the
 * inherited base after super(controllerClient) has set up the client.
 */
package com.appdynamics.controllercommander.implementation;

import com.appdynamics.controllercommander.proxy.ControllerClient;
import com.appdynamics.controllercommander.proxy.ControllerManager;
import com.fenvetra.ee.controller.api.dto.preferences.UserPreference;
import com.fenvetra.ee.controller.api.dto.preferences.UserPreferenceKey;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IUserPreferenceManager;

public class UserPreferenceManager extends ControllerManager {
    /**
     * Set once in the constructor and shared by all calls on this instance.
     */
    private final IUserPreferenceManager userPreferenceManager;

    public UserPreferenceManager() {
        // Chains to the client constructor with the default controller client.
        this(ControllerClient.DEFAULT_CONTROLLER_CLIENT);
    }

    public UserPreferenceManager(ControllerClient controllerClient) {
        super(controllerClient);
        userPreferenceManager = getUserPreferenceManager();
    }

    public UserPreference createUserPreference(UserPreference userPreference) throws ServerException {
        return userPreferenceManager.createUserPreference(userPreference);
    }

    public void changeSelectedPreferenceTo(long userPreferenceId) throws ServerException {
        // Passes the id straight through; no result is returned.
        userPreferenceManager.changeSelectedPreferenceTo(userPreferenceId);
    }
    public UserPreference updateUserPreference(UserPreference userPreference) throws ServerException {
        return userPreferenceManager.updateUserPreference(userPreference);
    }
    public UserPreference[] getCurrentUserPreferencesOfKey(UserPreferenceKey preferenceKey) throws ServerException {
        return userPreferenceManager.getCurrentUserPreferencesOfKey(preferenceKey);
    }
    public UserPreference getSelectedPreference(UserPreferenceKey preferenceKey) throws ServerException {
        // The result is returned exactly as the service gives it.
        return userPreferenceManager.getSelectedPreference(preferenceKey);

    }
    public void deleteUserPreference(long... userPreferenceIds) throws ServerException{
        // The varargs call passes the ids to the service as one array; calling with no ids sends
        // an empty array.
        userPreferenceManager.deleteUserPreference(userPreferenceIds);
    }
    public UserPreference changeDefaultUserPreference(long userPreferenceId) throws ServerException {
        return userPreferenceManager.changeDefaultUserPreference(userPreferenceId);
    }
}
