/*
 * For each chosen user, counts how many objects of each chosen type that user created, by matching
 * the user's name against each object's creator. Objects of a type are fetched once, before the
 * users are walked, so there is one fetch per type however many users are asked for. The result
 * maps each user id to a map from entity type to count.
 */
package com.appdynamics.ui.platform.impl.objectOwnership;

import com.appdynamics.ui.api.platform.objectOwnership.ObjectOwnershipFilter;
import com.appdynamics.ui.api.platform.objectOwnership.ObjectOwnershipSummary;
import com.appdynamics.ui.api.platform.objectOwnership.ObjectOwnershipUiService;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.AScopedConfigObject;
import com.fenvetra.ee.controller.api.dto.User;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.HashMap;

/**
 * How many objects of each type the users created (own). The objects counted are those whose
 * creator the controller keeps and lists: custom dashboards, scheduled reports and analytics
 * dashboards; other types count none.
 */
public class ObjectOwnershipUiServiceImpl extends AUiService implements ObjectOwnershipUiService {

    private static final EntityType[] OWNED_TYPES = {
            EntityType.DASHBOARD, EntityType.SCHEDULED_REPORT, EntityType.ANALYTICS_DASHBOARD
    };

    /**
     * Without user ids, the users of the account; without entity types, the types listed above.
     */
    @Override
    public ObjectOwnershipSummary getObjectsOwnedByUserSummary(ObjectOwnershipFilter filter) throws ServerException {
        // A filter with an empty, rather than null, array of types gives every user an empty count
        // map.
        EntityType[] entityTypes = filter.entityTypes != null ? filter.entityTypes : OWNED_TYPES;
        User[] users;
        // Ids are looked up one by one in the given order. A repeated id writes the same user id
        // twice, so the summary holds one entry for it.
        if (filter.userIds != null) {
            users = new User[filter.userIds.length];
            for (int i = 0; i < users.length; i++) {
                users[i] = getUIServiceLocator().getUserManager().getUserById(filter.userIds[i]);
            }
        } else {
            users = getUIServiceLocator().getUserManager().getAllUsers();
        }

        HashMap<EntityType, AScopedConfigObject[]> objectsByType = new HashMap<>();
        for (EntityType entityType : entityTypes) {
            objectsByType.put(entityType, getObjects(entityType));
        }

        ObjectOwnershipSummary summary = new ObjectOwnershipSummary();
        summary.summary = new HashMap<>();
        for (User user : users) {
            HashMap<EntityType, Integer> counts = new HashMap<>();
            for (EntityType entityType : entityTypes) {
                int count = 0;
                for (AScopedConfigObject object : objectsByType.get(entityType)) {
                    // Matching is by user name, not id, and an object with a null creator counts
                    // for nobody. For example, with default types, two dashboards created by u1
                    // and one by u2, u1 gets DASHBOARD 2, SCHEDULED_REPORT 0 and
                    // ANALYTICS_DASHBOARD 0.
                    if (user.getName().equals(object.getCreatedBy())) {
                        count++;
                    }
                }
                counts.put(entityType, count);
            }
            summary.summary.put(user.getId(), counts);
        }
        return summary;
    }

    /**
     * Types outside the three cases, and a null result from a manager, give an empty array, so
     * such a type counts zero for every user.
     */
    private AScopedConfigObject[] getObjects(EntityType entityType) throws ServerException {
        AScopedConfigObject[] objects = null;
        switch (entityType) {
            case DASHBOARD:
                objects = getUIServiceLocator().getCustomDashboardService().getAllDashboards2();
                break;
            case SCHEDULED_REPORT:
                objects = getUIServiceLocator().getScheduledReportManager().getAllScheduledReports();
                break;
            case ANALYTICS_DASHBOARD:
                objects = getUIServiceLocator().getAnalyticsDashboardManager().getAllAnalyticsDashboards();
                break;
            default:
                break;
        }
        return objects != null ? objects : new AScopedConfigObject[0];
    }
}
