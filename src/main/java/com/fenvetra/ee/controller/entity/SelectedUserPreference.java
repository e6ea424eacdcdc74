/*
 * A plain holder that links a user to a preference key and the user preference chosen for it; it
 * extends APersistentObject, and its getters and setters store and return each value as given,
 * with no checks.
 */
package com.fenvetra.ee.controller.entity;

import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.User;
import com.fenvetra.ee.controller.api.dto.preferences.UserPreference;
import com.fenvetra.ee.controller.api.dto.preferences.UserPreferenceKey;

/**
 * All three fields start out null and stay null until their setters are called.
 */
public class SelectedUserPreference extends APersistentObject {
	private User owner;
	private UserPreferenceKey preferenceKey;

	private UserPreference userPreference;

	public void setOwner(User owner) {
		this.owner = owner;
	}

	public User getOwner() {
		return owner;
	}

	public void setPreferenceKey(UserPreferenceKey preferenceKey) {
		this.preferenceKey = preferenceKey;
	}

	public UserPreferenceKey getPreferenceKey() {
		return preferenceKey;
	}

	public void setUserPreference(UserPreference userPreference) {
		this.userPreference = userPreference;
	}

	public UserPreference getUserPreference() {
		return userPreference;
	}
}
