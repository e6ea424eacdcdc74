/*
 * Local EJB contract for stored user preferences grouped by UserPreferenceKey: reading the
 * selected and default entries for a key, switching the selection or default by preference id,
 * listing the current user's own or shared entries, create, update, delete and lookup by id, and
 * reading a preference's latest version number. Every method declares ServerException.
 */
package com.fenvetra.ee.controller.api.services.model;

import com.fenvetra.ee.controller.api.dto.preferences.UserPreference;
import com.fenvetra.ee.controller.api.dto.preferences.UserPreferenceKey;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ejb.Local;

@Local
public interface IUserPreferenceManager {

    public UserPreference getSelectedPreference(UserPreferenceKey key) throws ServerException;

    public int getLatestPreferenceVersion(long preferenceId) throws ServerException;

    public void changeSelectedPreferenceTo(long preferenceId) throws ServerException;

    UserPreference getDefaultUserPreference(UserPreferenceKey key) throws ServerException;

    public UserPreference changeDefaultUserPreference(long preferenceId) throws ServerException;

    public UserPreference[] getCurrentUserPreferencesOfKey(UserPreferenceKey key) throws ServerException;

    public UserPreference[] getSharedUserPreferencesOfKey(UserPreferenceKey key) throws ServerException;

    public UserPreference createUserPreference(UserPreference userPreference) throws ServerException;

    public UserPreference updateUserPreference(UserPreference userPreference) throws ServerException;

    /**
     * Varargs, so several ids can be deleted in one call even though the parameter is named id.
     */
    public void deleteUserPreference(long... id) throws ServerException;

    public UserPreference getUserPreferenceById(long id) throws ServerException;

}
