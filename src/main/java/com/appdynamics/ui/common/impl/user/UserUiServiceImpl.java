/*
 * Serves the signed-in user's own data by delegating each call to a manager found through the
 * UiServiceLocator, which is looked up again on every call. Preference writes read the stored
 * name/value pairs, merge in the new ones and write the whole set back, so the other names
 * survive. getInitData gathers permissions, preferences, account, configuration and navigation in
 * one response. It fetches the permission actions once and passes them to the navigation config.
 * Custom time ranges pass straight through to the user manager, apart from delete-all, which
 * deletes them one by one.
 */
package com.appdynamics.ui.common.impl.user;

import com.appdynamics.ui.common.api.account.AccountUI;
import com.appdynamics.ui.common.api.user.InitData;
import com.appdynamics.ui.common.api.user.UserPreferenceConstants;
import com.appdynamics.ui.common.api.user.UserUiService;
import com.appdynamics.ui.common.api.user.auth.CompletePasswordResetToken;
import com.appdynamics.ui.common.api.user.auth.PasswordResetRequest;
import com.appdynamics.ui.common.impl.account.AccountUIBuilder;
import com.appdynamics.ui.controllerWeb.services.UiServiceLocator;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.Account;
import com.fenvetra.ee.controller.api.dto.CustomTimeRange;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.User;
import com.fenvetra.ee.controller.api.dto.UserPreferences;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

/**
 * The signed-in user's own data: name, user object, account, preferences, custom time ranges,
 * the data the UI loads at start, and the password reset steps (which run before sign-in).
 */
public class UserUiServiceImpl implements UserUiService {

    /**
     * Used only to record refused password resets.
     */
    private static final Logger logger = Logger.getLogger(UserUiServiceImpl.class.getName());

    private UiServiceLocator getUIServiceLocator() {
        return UiServiceLocator.instance();
    }

    /**
     * Sends the user of the account a password reset mail. A user or account that cannot be reset
     * answers 400.
     */
    @Override
    public void resetPassword(PasswordResetRequest request) {
        // A ServerException from the reset becomes an HTTP 400. It is logged at INFO with the user
        // and account names, and the cause is kept on the response exception.
        try {
            getUIServiceLocator().getUserManager().passwordReset(request.user, request.account);
        } catch (ServerException e) {
            logger.log(Level.INFO, "Password reset refused for user " + request.user + " of account " + request.account, e);
            throw new WebApplicationException(e, Response.Status.BAD_REQUEST);
        }
    }

    @Override
    public void completeResetPassword(CompletePasswordResetToken token) throws ServerException {
        // The token and the new password go to the user manager unchanged. Its exceptions reach
        // the caller as they are.
        getUIServiceLocator().getUserManager().completePasswordReset(token.getToken(), token.getNewPassword());
    }

    @Override
    public String getCurrentUsername() throws ServerException {
        return getCurrentUserObject().getName();
    }

    @Override
    public Map<String, String> getCurrentUserPreferences() throws ServerException {
        // LinkedHashMap keeps the stored order of the properties. If two stored properties share a
        // name, the later value wins. A missing preferences object or property list gives an empty
        // map.
        Map<String, String> preferences = new LinkedHashMap<String, String>();
        UserPreferences userPreferences = getUIServiceLocator().getUserManager().getCurrentUserPreferences();
        if (userPreferences != null && userPreferences.getProperties() != null) {
            for (NameValuePair property : userPreferences.getProperties()) {
                preferences.put(property.getName(), property.getValue());
            }
        }
        return preferences;
    }

    /**
     * Sets the given preferences of the current user, keeping the others.
     */
    @Override
    public void setCurrentUserPreferences(Map<String, String> prefMap) throws ServerException {
        // The stored object is kept so its other fields are written back unchanged. A new one is
        // made only when the user has none.
        UserPreferences userPreferences = getUIServiceLocator().getUserManager().getCurrentUserPreferences();
        if (userPreferences == null) {
            userPreferences = new UserPreferences();
        }
        // Merges the new values over the stored ones. For example, stored {a=1, b=2} with prefMap
        // {b=3, c=4} becomes a=1, b=3, c=4 in that order. A name mapped to null is stored with a
        // null value rather than removed.
        Map<String, String> merged = getCurrentUserPreferences();
        merged.putAll(prefMap);
        NameValuePair[] properties = new NameValuePair[merged.size()];
        int i = 0;
        for (Map.Entry<String, String> entry : merged.entrySet()) {
            properties[i++] = new NameValuePair(entry.getKey(), entry.getValue());
        }
        // Replaces the whole property list, which is why every existing pair is copied in first.
        userPreferences.setProperties(properties);
        getUIServiceLocator().getUserManager().setCurrentUserPreferences(userPreferences);
    }

    @Override
    public void setCustomTimeRangeOrdering(String orderString) throws ServerException {
        // A one-entry map, so only the ordering preference changes and the merge keeps the rest.
        Map<String, String> preference = new LinkedHashMap<String, String>();
        preference.put(UserPreferenceConstants.CUSTOM_TIME_RANGE_ORDERING, orderString);
        setCurrentUserPreferences(preference);
    }

    @Override
    public User getCurrentUserObject() throws ServerException {
        return getUIServiceLocator().getUserManager().getCurrentUser();
    }

    @Override
    public AccountUI getCurrentAccountUI() throws ServerException {
        Account account = getUIServiceLocator().getAccountManager().getCurrentAccount();
        NameValuePair[] configurationProperties =
                getUIServiceLocator().getAccountConfigurationManager().getConfigurationProperties();
        // The builder combines the current account with that account's configuration properties.
        return new AccountUIBuilder(account, configurationProperties).build();
    }

    @Override
    public boolean isSyntheticSupported() throws ServerException {
        return getUIServiceLocator().getEUMCloudManager().isSyntheticSupported(false);
    }

    @Override
    public boolean isSessionsSupported() throws ServerException {
        return getUIServiceLocator().getEUMCloudManager().isSessionsSupported(false);
    }

    /**
     * What the UI needs at start: the user's preferences and permissions, the account, the main
     * navigation and the controller's configuration.
     */
    @Override
    public InitData getInitData() throws ServerException {
        UiServiceLocator locator = getUIServiceLocator();
        InitData initData = new InitData();
        // Fetched once and used both for the response and for the navigation config, so the menus
        // match the permissions the UI receives.
        PermissionAction[] permissionActions = locator.getPermissionsManager().getCurrentUserGlobalConfigurationPermissions();
        initData.setPermissionActions(permissionActions);
        initData.setUserPreferences(locator.getUserManager().getCurrentUserPreferences());
        initData.setGeneralUserPreferences(locator.getUIManager().getGeneralUserPreferences());
        initData.setAccountConfiguration(locator.getConfigurationManager().getAllConfigurationItems());
        // Must be set before the account is read back from it on the next lines.
        initData.accountUI = getCurrentAccountUI();
        initData.mainNavConfig = locator.getAppTitleBarUiService().getMainNavConfig(permissionActions);
        Account account = initData.accountUI.getAccount();
        // Same rule as inside the navigation config; a null account gives false.
        initData.showEvalToolbar = locator.getAppTitleBarUiService().showEvalToolbar(account);
        // The edition name is filled only when both the account and its edition exist; otherwise
        // accountEdition stays unset.
        if (account != null && account.getEdition() != null) {
            initData.accountEdition = account.getEdition().name();
        }
        initData.syntheticEnabled = isSyntheticSupported();
        initData.sessionsEnabled = isSessionsSupported();
        return initData;
    }

    @Override
    public CustomTimeRange createCustomTimeRange(CustomTimeRange postData) throws ServerException {
        return getUIServiceLocator().getUserManager().createCustomTimeRange(postData);
    }

    @Override
    public CustomTimeRange updateCustomTimeRange(CustomTimeRange postData) throws ServerException {
        return getUIServiceLocator().getUserManager().updateCustomTimeRange(postData);
    }

    @Override
    public void deleteCustomTimeRange(Long id) throws ServerException {
        getUIServiceLocator().getUserManager().deleteCustomTimeRange(id);
    }

    @Override
    public CustomTimeRange[] getAllCustomTimeRanges() throws ServerException {
        return getUIServiceLocator().getUserManager().getAllCustomTimeRanges();
    }

    @Override
    public void deleteAllCustomTimeRanges() throws ServerException {
        // Each range is deleted with its own call. A null list deletes nothing. If one delete
        // throws, the ranges already deleted stay deleted and the rest remain.
        CustomTimeRange[] ranges = getAllCustomTimeRanges();
        if (ranges != null) {
            for (CustomTimeRange range : ranges) {
                getUIServiceLocator().getUserManager().deleteCustomTimeRange(range.getId());
            }
        }
    }
}
