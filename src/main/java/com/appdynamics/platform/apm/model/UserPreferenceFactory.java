/*
 * Builds a user preference owned by the given user and holding a string value. Its name, type and
 * value come from three separate UUIDs, so they differ from one another. The entity manager is
 * passed through only to the default-preference and XML-content setters.
 */
package com.appdynamics.platform.apm.model;

import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.preferences.StringUserPreferenceValue;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.entity.UserEntity;
import com.fenvetra.ee.controller.entity.UserPreferenceEntity;

import java.util.UUID;

import javax.persistence.EntityManager;

public class UserPreferenceFactory {

    public static UserPreferenceEntity createRandom(UserEntity user, EntityManager entityManager) throws InternalServerException, IllegalObjectStateException {

        UserPreferenceEntity preference = new UserPreferenceEntity();

        // The write lock and explicit-persistence flags are set first, ahead of the setters that
        // take the entity manager.
        preference.setEntityWriteLock();
        preference.setPersistedExplicitly();
        preference.setDefaultPreference(true, entityManager);
        preference.setOwner(user);
        preference.setXMLContent(entityManager);

        StringUserPreferenceValue value = new StringUserPreferenceValue();
        value.setValue(UUID.randomUUID().toString());

        preference.setValue(value);
        preference.setEntityType(EntityType.USER);
        preference.setName(UUID.randomUUID().toString());
        preference.setType(UUID.randomUUID().toString());

        return preference;
    }
}
