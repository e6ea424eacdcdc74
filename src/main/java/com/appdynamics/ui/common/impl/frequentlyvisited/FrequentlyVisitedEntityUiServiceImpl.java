/*
 * Records and reads the current user's visits to controller entities as user preferences of the
 * type PREFERENCE_TYPE. There is one preference per entity type, or per type and sub type, and
 * getPreferenceName builds its name. Every public method starts from getPreferences, which loads
 * all of the user's preferences of that type. The readers filter these by the type part of the
 * name, turn each stored entry into a UI entity with toUiEntities, and sort by visit count. update
 * rewrites or creates the one preference for the visited entity, and the remove methods collect
 * preference ids and hand them to delete in a single call.
 */
package com.appdynamics.ui.common.impl.frequentlyvisited;

import com.appdynamics.ui.common.api.exception.UiServiceException;
import com.appdynamics.ui.common.api.frequentlyvisited.entities.FrequentlyVisitedEntityUiService;
import com.appdynamics.ui.common.api.frequentlyvisited.entities.UiFrequentlyVisitedEntity;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.AAppConfigObject;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.UnresolvedBackendCallInfo;
import com.fenvetra.ee.controller.api.dto.preferences.UserPreference;
import com.fenvetra.ee.controller.api.dto.preferences.UserPreferenceKey;
import com.fenvetra.ee.controller.api.dto.preferences.frequentlyvisited.FrequentlyVisitedEntity;
import com.fenvetra.ee.controller.api.dto.preferences.frequentlyvisited.FrequentlyVisitedEntityPrefValue;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The entities the current user visits most. They are kept as the user's preferences of one
 * type, one preference per entity type (and sub type), whose value lists the visited entity ids
 * with their visit counts, the most recently visited first.
 */
public class FrequentlyVisitedEntityUiServiceImpl extends AUiService implements FrequentlyVisitedEntityUiService {

    private static final Logger logger = Logger.getLogger(FrequentlyVisitedEntityUiServiceImpl.class.getName());

    /**
     * Package-visible; every preference this service reads, creates or deletes has this type.
     */
    static final String PREFERENCE_TYPE = "FREQUENTLY_VISITED_ENTITIES";
    /**
     * Joins entity type and sub type in a preference name. Only the first occurrence splits a
     * name, so "A|b|c" gives type "A" and sub type "b|c".
     */
    private static final String SUB_TYPE_SEPARATOR = "|";

    @Override
    public Map<String, List<UiFrequentlyVisitedEntity>> getAllFrequentlyVisitedEntities() throws UiServiceException {
        // LinkedHashMap keeps the entity types in the order their first preference comes back from
        // the manager.
        Map<String, List<UiFrequentlyVisitedEntity>> all = new LinkedHashMap<String, List<UiFrequentlyVisitedEntity>>();
        for (UserPreference preference : getPreferences()) {
            // The sub type is dropped here, so the preferences "APPLICATION" and "APPLICATION|x"
            // both add to the one list under "APPLICATION".
            String entityType = getEntityType(preference.getName());
            List<UiFrequentlyVisitedEntity> entities = all.get(entityType);
            if (entities == null) {
                entities = new ArrayList<UiFrequentlyVisitedEntity>();
                all.put(entityType, entities);
            }
            entities.addAll(toUiEntities(preference));
        }
        // Each list is sorted only after all its preferences are merged. List.sort is stable, so
        // equal counts keep the stored order, which within one preference is most recent visit
        // first.
        for (List<UiFrequentlyVisitedEntity> entities : all.values()) {
            entities.sort(MOST_VISITED_FIRST);
        }
        return all;
    }

    @Override
    public List<UiFrequentlyVisitedEntity> getByEntityType(String entityType) throws UiServiceException {
        List<UiFrequentlyVisitedEntity> entities = new ArrayList<UiFrequentlyVisitedEntity>();
        for (UserPreference preference : getPreferences()) {
            // Matches on the type part only, so the preferences of every sub type of the type are
            // merged with the one that has no sub type.
            if (getEntityType(preference.getName()).equals(entityType)) {
                entities.addAll(toUiEntities(preference));
            }
        }
        entities.sort(MOST_VISITED_FIRST);
        return entities;
    }

    @Override
    public List<UiFrequentlyVisitedEntity> getByEntityTypeAndSubType(String entityType, String subType)
            throws UiServiceException {
        // Looks the preference up by its exact name. A null or empty sub type picks only the
        // preference without a sub type, not those of any sub type.
        UserPreference preference = findPreference(getPreferences(), getPreferenceName(entityType, subType));
        // With no stored preference the result is an empty list, which still sorts.
        List<UiFrequentlyVisitedEntity> entities = preference == null
                ? new ArrayList<UiFrequentlyVisitedEntity>() : toUiEntities(preference);
        entities.sort(MOST_VISITED_FIRST);
        return entities;
    }

    /**
     * Counts one more visit of the entity and puts it first among the recent visits of its type.
     */
    @Override
    public void update(UiFrequentlyVisitedEntity newlyVisitedEntity) throws UiServiceException {
        // The visit goes to the preference named from the entity's type and sub type, which the
        // readers later split back apart.
        String name = getPreferenceName(newlyVisitedEntity.getEntityType(), newlyVisitedEntity.getEntitySubType());
        try {
            // getPreferences throws UiServiceException itself, so only failures of the manager
            // calls below reach the ServerException handler.
            UserPreference preference = findPreference(getPreferences(), name);
            // A preference whose value is not a FrequentlyVisitedEntityPrefValue is treated like
            // an empty one, and the new value below replaces it.
            FrequentlyVisitedEntityPrefValue value = preference == null ? null : getValue(preference);
            if (value == null) {
                value = new FrequentlyVisitedEntityPrefValue();
            }
            // Works on a copy of the stored list, so the value changes only through setEntityList.
            List<FrequentlyVisitedEntity> visited = value.getEntityList() == null
                    ? new ArrayList<FrequentlyVisitedEntity>() : new ArrayList<FrequentlyVisitedEntity>(value.getEntityList());
            // Stays 0 when the entity has no entry yet, so its first visit is stored with a count
            // of 1.
            long count = 0;
            for (int i = 0; i < visited.size(); i++) {
                if (visited.get(i).getId() != null && visited.get(i).getId() == newlyVisitedEntity.getEntityId()) {
                    // Only the first matching entry is taken out, and its old count carries over.
                    count = visited.remove(i).getCount();
                    break;
                }
            }
            // Inserting at the front keeps the list most recent first. For example, [7 (count 2),
            // 9 (count 5)] and a visit of 9 become [9 (count 6), 7 (count 2)].
            visited.add(0, new FrequentlyVisitedEntity(newlyVisitedEntity.getEntityId(), count + 1));
            value.setEntityList(visited);
            // A new preference is created through the UI manager with the type and name; an
            // existing one is updated in place through the preference manager.
            if (preference == null) {
                getUIServiceLocator().getUIManager().createUserPreference(PREFERENCE_TYPE, name, value);
            } else {
                preference.setValue(value);
                getUIServiceLocator().getUserPreferenceManager().updateUserPreference(preference);
            }
        } catch (ServerException e) {
            // The preference name in the message tells which type and sub type failed.
            throw new UiServiceException("Could not record the visit of " + name, e);
        }
    }

    @Override
    public void remove(String entityType) throws UiServiceException {
        List<Long> ids = new ArrayList<Long>();
        for (UserPreference preference : getPreferences()) {
            // Collects the type's preferences of every sub type together with the one without a
            // sub type, so a single delete call removes them all.
            if (getEntityType(preference.getName()).equals(entityType)) {
                ids.add(preference.getId());
            }
        }
        delete(ids);
    }

    @Override
    public void removeAll() throws UiServiceException {
        List<Long> ids = new ArrayList<Long>();
        for (UserPreference preference : getPreferences()) {
            // Takes all of the user's preferences of this type, whatever their entity type.
            ids.add(preference.getId());
        }
        delete(ids);
    }

    /**
     * Highest visit count first; ties keep their existing order because List.sort is stable.
     */
    private static final Comparator<UiFrequentlyVisitedEntity> MOST_VISITED_FIRST =
            (a, b) -> Integer.compare(b.getVisitCount(), a.getVisitCount());

    private UserPreference[] getPreferences() throws UiServiceException {
        try {
            // The key scopes the lookup to the current user's own preferences of this type.
            UserPreferenceKey key = new UserPreferenceKey(PREFERENCE_TYPE,
                    new EntityDefinition(EntityType.USER, getCurrentUser().getId()));
            UserPreference[] preferences = getUIServiceLocator().getUserPreferenceManager().getCurrentUserPreferencesOfKey(key);
            // A null answer becomes an empty array, so every caller can loop over it without a
            // check.
            return preferences == null ? new UserPreference[0] : preferences;
        } catch (ServerException e) {
            throw new UiServiceException("Could not read the frequently visited entities", e);
        }
    }

    private void delete(List<Long> ids) throws UiServiceException {
        // An empty list skips the manager call, for example when remove is given a type with no
        // visits.
        if (ids.isEmpty()) {
            return;
        }
        // The manager takes primitive ids, so the boxed list is copied element by element.
        long[] idArray = new long[ids.size()];
        for (int i = 0; i < idArray.length; i++) {
            idArray[i] = ids.get(i);
        }
        try {
            getUIServiceLocator().getUserPreferenceManager().deleteUserPreference(idArray);
        } catch (ServerException e) {
            throw new UiServiceException("Could not delete the frequently visited entities", e);
        }
    }

    /**
     * Returns the first preference whose name equals the given one, or null. The name passed in
     * must not be null.
     */
    private static UserPreference findPreference(UserPreference[] preferences, String name) {
        for (UserPreference preference : preferences) {
            if (name.equals(preference.getName())) {
                return preference;
            }
        }
        return null;
    }

    private static FrequentlyVisitedEntityPrefValue getValue(UserPreference preference) {
        // Any other value, null included, reads as no value.
        return preference.getValue() instanceof FrequentlyVisitedEntityPrefValue
                ? (FrequentlyVisitedEntityPrefValue) preference.getValue() : null;
    }

    static String getPreferenceName(String entityType, String subType) {
        // A null or empty sub type gives the bare type, so ("APPLICATION", "") and ("APPLICATION",
        // null) share one preference; ("APPLICATION", "x") gives "APPLICATION|x".
        return subType == null || subType.isEmpty() ? entityType : entityType + SUB_TYPE_SEPARATOR + subType;
    }

    private static String getEntityType(String preferenceName) {
        int separator = preferenceName.indexOf(SUB_TYPE_SEPARATOR);
        // A name without the separator is all type.
        return separator < 0 ? preferenceName : preferenceName.substring(0, separator);
    }

    private static String getSubType(String preferenceName) {
        int separator = preferenceName.indexOf(SUB_TYPE_SEPARATOR);
        // Null when the name has no separator, which matches what getPreferenceName builds for a
        // missing or empty sub type.
        return separator < 0 ? null : preferenceName.substring(separator + 1);
    }

    /**
     * The visited entities of one preference with their current names; an entity that no longer
     * exists is left out.
     */
    private List<UiFrequentlyVisitedEntity> toUiEntities(UserPreference preference) {
        List<UiFrequentlyVisitedEntity> entities = new ArrayList<UiFrequentlyVisitedEntity>();
        FrequentlyVisitedEntityPrefValue value = getValue(preference);
        // A preference without a readable value or entity list gives an empty list.
        if (value == null || value.getEntityList() == null) {
            return entities;
        }
        String entityType = getEntityType(preference.getName());
        // A type name that matches no EntityType constant leaves type null. Such entries are kept
        // with their id, type, sub type and count, but with no name or application id.
        EntityType type = toEntityType(entityType);
        for (FrequentlyVisitedEntity visited : value.getEntityList()) {
            UiFrequentlyVisitedEntity entity = new UiFrequentlyVisitedEntity();
            entity.setEntityId(visited.getId());
            entity.setEntityType(entityType);
            entity.setEntitySubType(getSubType(preference.getName()));
            // The stored long count is narrowed to the int the UI entity holds.
            entity.setVisitCount((int) visited.getCount());
            if (type != null) {
                // Any exception from the name or application lookup drops only this entry, logged
                // at FINE, and the loop goes on with the rest.
                try {
                    EntityDefinition definition = new EntityDefinition(type, visited.getId());
                    entity.setEntityName(getEntityName(definition));
                    entity.setApplicationId(getApplicationId(type, visited.getId()));
                } catch (Exception e) {
                    logger.log(Level.FINE, "Visited entity " + entityType + ":" + visited.getId() + " is gone", e);
                    continue;
                }
            }
            entities.add(entity);
        }
        return entities;
    }

    private long getApplicationId(EntityType type, long entityId) throws ServerException {
        // An application is its own application.
        if (type == EntityType.APPLICATION) {
            return entityId;
        }
        if (type == EntityType.APPLICATION_COMPONENT_NODE) {
            // A node asks the application component manager for its application.
            return getUIServiceLocator().getApplicationComponentManager().getApplicationIdForNode(entityId);
        }
        // Any type other than these three and the two above gets 0 without a lookup.
        if (type != EntityType.APPLICATION_COMPONENT && type != EntityType.BUSINESS_TRANSACTION && type != EntityType.BACKEND) {
            return 0;
        }
        // Loads the entity and reads its application id from whichever of the two object kinds it
        // turns out to be. Anything else, null included, gives 0.
        APersistentObject object = getUIServiceLocator().getEntityUiService().getEntity(type, entityId);
        if (object instanceof AAppConfigObject) {
            return ((AAppConfigObject) object).getApplicationId();
        }
        if (object instanceof UnresolvedBackendCallInfo) {
            return ((UnresolvedBackendCallInfo) object).getApplicationId();
        }
        return 0;
    }

    private static EntityType toEntityType(String entityType) {
        // Matches the constant names exactly and case-sensitively; null when none matches.
        for (EntityType type : EntityType.values()) {
            if (type.name().equals(entityType)) {
                return type;
            }
        }
        return null;
    }
}
