package com.appdynamics.platform.services.configuration.impl.business;

import appdynamics.pb.Config;

import com.appdynamics.modules.apm.topology.service.TierResource;
import com.appdynamics.platform.services.common.dto.CommonModel;
import com.appdynamics.platform.services.config.ConfigResource;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Singleton
public class ConfigEntityChangeHandler {
    @Inject
    protected ConfigResource configResource;

    @Inject
    protected TierResource tierResource;

    /**
     * Static, so it is shared across injectors. Keyed only by tier id string, and held in memory
     * only.
     */
    private static ConcurrentHashMap<String, Long> CHANGED_TIERS_TO_TIME_OF_CHANGE = new ConcurrentHashMap<>();

    public Config.OperationResult updateVersionForTiers(List<CommonModel.ObjectReference> tierRefs) {
        // All tiers in one call get the same version value.
        final long version = System.currentTimeMillis();
        for (final CommonModel.ObjectReference tierRef : tierRefs) {
            CHANGED_TIERS_TO_TIME_OF_CHANGE.put(tierRef.getId(), version);
        }
        return Config.OperationResult.newBuilder().setResultType(Config.OperationResult.ResultType.SUCCESS).build();
    }

    public Long getVersionForTier(CommonModel.ObjectReference tierRef) {
        // Null if the tier has not changed since the process started.
        return CHANGED_TIERS_TO_TIME_OF_CHANGE.get(tierRef.getId());
    }

    enum OperationType {CREATE, DELETE}

    /**
     * This method takes two arraylists of string objects and finds
     * the <code>OperationType</code> of each changed id
     *
     * @param lhsList lhs arraylist
     * @param rhsList rhs arraylist
     * @return ids that were created or deleted
     */
    public Collection<String> scanChanges(final ArrayList<String> lhsList, final ArrayList<String> rhsList) {
        Map<String, OperationType> operationTypeMap = this.scanChangesIntoMap(lhsList, rhsList);
        return operationTypeMap.keySet();
    }

    /**
     * This method takes two arraylists of string objects and finds
     * the <code>OperationType</code> of each changed id
     *
     * @param lhsList lhs arraylist
     * @param rhsList rhs arraylist
     * @return Map object that contains ids associated with operation type create/delete
     */
    public Map<String, OperationType> scanChangesIntoMap(final ArrayList<String> lhsList, final ArrayList<String> rhsList) {
        Map<String, OperationType> finalMap = new HashMap<>();

        // A null list counts as empty. When both are empty, the returned map is immutable.
        if (lhsList == null || lhsList.size() == 0) {
            if (rhsList == null || rhsList.size() == 0) {
                return Collections.emptyMap();
            } else {
                for (String id : rhsList) {
                    finalMap.put(id, OperationType.CREATE);
                }
            }
            return finalMap;
        } else if (rhsList == null || rhsList.size() == 0) {
            for (String id : lhsList) {
                finalMap.put(id, OperationType.DELETE);
            }
            return finalMap;
        }

        // Both lhsList and rhsList are not empty, so sort
        Collections.sort(lhsList);
        Collections.sort(rhsList);

        // Walk through both the sorted lists and compare and add elements to new map appropriately.
        int lhsListIndex = 0, lhsListSize = lhsList.size();
        int rhsListIndex = 0, rhsListSize = rhsList.size();
        // Matching is one-to-one, so an extra copy of an id on one side is also recorded for that
        // side.
        while (lhsListIndex < lhsListSize && rhsListIndex < rhsListSize) {
            String lhsElement = lhsList.get(lhsListIndex);
            String rhsElement = rhsList.get(rhsListIndex);
            int value = lhsElement.compareTo(rhsElement);

            if (value < 0) {
                ++lhsListIndex;
                finalMap.put(lhsElement, OperationType.DELETE);
            } else if (value > 0) {
                ++rhsListIndex;
                finalMap.put(rhsElement, OperationType.CREATE);
            } else {
                ++lhsListIndex;
                ++rhsListIndex;
            }
        }

        // Scan done, add all remaining entries to map
        for (int index = lhsListIndex; index < lhsListSize; ++index) {
            finalMap.put(lhsList.get(index), OperationType.DELETE);
        }

        for (int index = rhsListIndex; index < rhsListSize; ++index) {
            finalMap.put(rhsList.get(index), OperationType.CREATE);
        }

        return finalMap;
    }

    /**
     * This method returns list of ids from list of type <code>ObjectShortSummary</code>
     */
    protected ArrayList<String> getIdListFromObjectSS(List<CommonModel.ObjectShortSummary> objectSSList) {
        // Create and fill an arraylist from given list with ids
        ArrayList<String> idList = new ArrayList<>(objectSSList.size());
        for (CommonModel.ObjectShortSummary objectSS : objectSSList) {
            idList.add(objectSS.getId());
        }
        return idList;
    }

    /**
     * This method takes the type and collection of ids to be converted into a list of ObjectReferences
     *
     * @param type        type of the object
     * @return list of object references of specified type
     */
    protected List<CommonModel.ObjectReference> getRefListOfType(String type, String accountId, Collection<String> ids) {
        // Null ids are skipped, so the result can be shorter than ids.
        if (ids == null || ids.isEmpty()) {
            return Collections.emptyList();
        }
        List<CommonModel.ObjectReference> referenceList = new ArrayList<>();
        for (String id : ids) {
            if (id == null) {
                continue;
            } else {
                CommonModel.ObjectReference reference = CommonModel.ObjectReference.newBuilder().setId(id).setType(type)
                        .setAccountId(accountId).build();
                referenceList.add(reference);
            }
        }
        return referenceList;
    }

    /**
     * This method checks whether a DELETE of entities would leave the entity's
     * included/excluded entities below one
     *
     * @param changedSize   size of the included/excluded
     * @param size          size of entity's included/excluded entity
     * @param operationType operation type  CREATE/DELETE
     * @return true if the size is violated else false
     */
    public boolean sizeViolated(final int changedSize, int size, final OperationType operationType) {
        // If current size and changedSize is '0' then don't bother checking
        if (size == 0 && changedSize == 0) {
            return false;
        }

        switch (operationType) {
            case CREATE:
                // Addition of new entities never violates the size
                size += (changedSize + 1);
                return false;
            case DELETE:
                // Deletion of entities result in final total size of the entity is adjusting
                // for deleted entities
                size -= (changedSize + 1);
                break;
            default:
                break;
        }

        // Check if leftover size is at least 1 so that we don't disconnect one entity from other
        return size < 1;
    }
}
