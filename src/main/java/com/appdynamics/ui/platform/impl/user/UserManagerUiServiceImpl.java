/*
 * Updates the signed-in user's own profile: the requested display name and email are copied onto
 * the user loaded from the user manager and saved.
 */
package com.appdynamics.ui.platform.impl.user;

import com.appdynamics.ui.api.platform.user.UpdateUserRequest;
import com.appdynamics.ui.api.platform.user.UserManagerUiService;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.controller.api.dto.User;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IUserManager;

import org.apache.commons.lang3.StringUtils;

/**
 * The current user's own changes: display name and email, and the password when a new one is
 * given (with the current one).
 */
public class UserManagerUiServiceImpl extends AUiService implements UserManagerUiService {

    @Override
    public User updateCurrentUser(UpdateUserRequest user) throws ServerException {
        IUserManager userManager = getUIServiceLocator().getUserManager();
        User current = userManager.getCurrentUser();
        current.setDisplayName(user.getDisplayName());
        current.setEmail(user.getEmail());
        User updated = userManager.updateCurrentUser(current);
        // StringUtils.isNotEmpty is false for both null and "", so a blank new password leaves the
        // password unchanged and returns the profile update's result.
        if (StringUtils.isNotEmpty(user.getNewPassword())) {
            // Runs after the profile is saved, so if this call throws, the new name and email are
            // already stored.
            updated = userManager.updateCurrentUserPassword(user.getCurrentPassword(), user.getNewPassword());
        }
        return updated;
    }
}
