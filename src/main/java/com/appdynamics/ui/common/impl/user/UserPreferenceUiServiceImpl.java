package com.appdynamics.ui.common.impl.user;

import com.appdynamics.ui.common.api.user.GeneralUserPreferenceConstants;
import com.appdynamics.ui.common.api.user.UserDashboardPreference;
import com.appdynamics.ui.common.api.user.UserPreferenceUiService;
import com.appdynamics.ui.controllerWeb.services.UiServiceLocator;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.preferences.GeneralUserPreferences;
import com.fenvetra.ee.controller.api.dto.preferences.UserPreference;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.ui.IUIManager;

import java.util.Collections;

/**
 * The signed-in user's stored preferences: the general name/value preferences (one preference of
 * the user holding every pair), the per-key dashboard layouts, the quest state and the older
 * name/value preferences kept with the user. The work is done by the UI manager bean, which
 * scopes every preference to the current user.
 */
public class UserPreferenceUiServiceImpl implements UserPreferenceUiService {

    private UiServiceLocator getUIServiceLocator() {
        return UiServiceLocator.instance();
    }

    private IUIManager getUIManager() {
        return getUIServiceLocator().getUIManager();
    }

    @Override
    public UserPreference getGeneralUserPreference(boolean createIfNotExists) throws ServerException {
        UserPreference generalUserPreference = getUIManager().getGeneralUserPreference();
        if (generalUserPreference == null && createIfNotExists) {
            generalUserPreference = getUIManager().createGeneralUserPreference();
        }
        return generalUserPreference;
    }

    /**
     * A user who has no general preference stored (and did not ask for one to be created) has no
     * pairs, so an empty set is returned.
     */
    @Override
    public GeneralUserPreferences getGeneralUserPreferences(boolean createIfNotExists) throws ServerException {
        UserPreference generalUserPreference = getGeneralUserPreference(createIfNotExists);
        if (generalUserPreference != null && generalUserPreference.getValue() instanceof GeneralUserPreferences) {
            return (GeneralUserPreferences) generalUserPreference.getValue();
        }
        return new GeneralUserPreferences();
    }

    /**
     * Null when the preference is not set.
     */
    @Override
    public String getGeneralUserPreferenceValue(String name) throws ServerException {
        return NameValuePair.safeGetValueByName(getGeneralUserPreferences(false).getPreferences(), name);
    }

    /**
     * One pair per name asked for, in the same order; the value is null for a name that is not set.
     */
    @Override
    public NameValuePair[] getGeneralUserPreferenceValues(String[] names) throws ServerException {
        if (names == null) {
            return NameValuePair.EMPTY_NAME_VALUE_PAIR_ARRAY;
        }
        NameValuePair[] preferences = getGeneralUserPreferences(false).getPreferences();
        NameValuePair[] result = new NameValuePair[names.length];
        for (int i = 0; i < names.length; i++) {
            result[i] = new NameValuePair(names[i], NameValuePair.safeGetValueByName(preferences, names[i]));
        }
        return result;
    }

    /**
     * A preference that is not set, or not "true", reads as false.
     */
    @Override
    public boolean getGeneralUserPreferenceBooleanValue(String name) throws ServerException {
        return Boolean.parseBoolean(getGeneralUserPreferenceValue(name));
    }

    /**
     * The general preference is created on the first set. Returns the stored value.
     */
    @Override
    public String setGeneralUserPreference(String prefName, String prefValue) throws ServerException {
        if (prefName == null || prefName.isEmpty()) {
            throw new InternalServerException("Preference name not specified");
        }
        getGeneralUserPreference(true);
        GeneralUserPreferences preferences = getUIManager().setGeneralUserPreference(prefName, prefValue);
        return NameValuePair.safeGetValueByName(preferences.getPreferences(), prefName);
    }

    @Override
    public boolean setGeneralUserPreferenceBoolean(String name, boolean value) throws ServerException {
        return Boolean.parseBoolean(setGeneralUserPreference(name, String.valueOf(value)));
    }

    /**
     * Removes every help bubble switch the user set: the switch for all bubbles, the old list of
     * disabled bubbles and the per-bubble switches (named with the per-item prefix).
     */
    @Override
    public GeneralUserPreferences enableAllHelpBubbles() throws ServerException {
        GeneralUserPreferences preferences = getGeneralUserPreferences(false);
        if (preferences.getPreferences() == null) {
            return preferences;
        }
        for (NameValuePair pair : preferences.getPreferences().clone()) {
            String name = pair.getName();
            if (name == null) {
                continue;
            }
            if (name.equals(GeneralUserPreferenceConstants.HELP_BUBBLE_ALL_ITEMS_DISABLED)
                    || name.equals(GeneralUserPreferenceConstants.HELP_BUBBLE_DISABLED_ITEMS)
                    || name.startsWith(GeneralUserPreferenceConstants.HELP_BUBBLE_ITEM_DISABLED)) {
                preferences = getUIManager().deleteGeneralUserPreference(name);
            }
        }
        return preferences;
    }

    /**
     * Sets one of the name/value preferences kept with the user itself (the ones UserUiService reads),
     * keeping the others. Returns the value set.
     */
    @Override
    public String setOldUserPreference(String name, String value) throws ServerException {
        if (name == null || name.isEmpty()) {
            throw new InternalServerException("Preference name not specified");
        }
        getUIServiceLocator().getUserUiService().setCurrentUserPreferences(Collections.singletonMap(name, value));
        return value;
    }

    @Override
    public UserPreference createGeneralUserPreference() throws ServerException {
        return getUIManager().createGeneralUserPreference();
    }

    /**
     * Null when the user has no layout stored under the key.
     */
    @Override
    public UserPreference getDashboardPreference(String dashboardPreferenceKey) throws ServerException {
        return getUIManager().getDashboardPreference(dashboardPreferenceKey);
    }

    /**
     * Stores the layout under its key: the user's layout of that key is replaced, or created when
     * there is none yet.
     */
    @Override
    public Boolean setDashboardPreference(UserDashboardPreference dashboardPreference) throws ServerException {
        if (dashboardPreference == null || dashboardPreference.getDashboardPreferenceKey() == null) {
            throw new InternalServerException("Dashboard preference key not specified");
        }
        String key = dashboardPreference.getDashboardPreferenceKey();
        String name = dashboardPreference.getName() != null ? dashboardPreference.getName() : key;
        UserPreference stored;
        if (getUIManager().getDashboardPreference(key) == null) {
            stored = getUIManager().createDashboardPreference(key, name,
                    dashboardPreference.getVersionNumber(), dashboardPreference.getDashboardConfig());
        } else {
            stored = getUIManager().updateDashboardUserPreference(key, name,
                    dashboardPreference.getVersionNumber(), dashboardPreference.getDashboardConfig());
        }
        return stored != null;
    }

    @Override
    public UserPreference getQuestState() throws ServerException {
        return getUIManager().getQuestState();
    }

    @Override
    public boolean markQuestCompleted(int questId) throws ServerException {
        getUIManager().markQuestCompleted(questId);
        return true;
    }

    /**
     * Nothing to delete when the user has no general preference.
     */
    @Override
    public void deleteGeneralUserPreference(String name) throws ServerException {
        if (getUIManager().getGeneralUserPreference() != null) {
            getUIManager().deleteGeneralUserPreference(name);
        }
    }
}
