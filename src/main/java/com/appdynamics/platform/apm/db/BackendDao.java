/*
 * Converts unresolved backend call records into DTOs, restricted to the caller's account. Each id
 * is looked up by primary key in turn. The result list follows the order of callIds and has one
 * DTO per id, repeats included.
 */
package com.appdynamics.platform.apm.db;

import com.appdynamics.db.JPADao;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.dto.UnresolvedBackendCallInfo;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.entity.UnresolvedBackendCallInfoEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

import javax.persistence.EntityManager;

import org.apache.commons.lang.ArrayUtils;

/**
 * Data access methods for backend entities.
 *
 */
@Singleton
public class BackendDao extends JPADao<Long, UnresolvedBackendCallInfoEntity> {
    private static final Logger logger = Logger.getLogger(AccountDao.class.getName());

    @Inject
    public BackendDao(Provider<EntityManager> emProvider) {
        super(emProvider);
    }

    public List<UnresolvedBackendCallInfo> getUnresolvedBackendCallInfosById(Long currentAccountId, long... callIds) throws ObjectNotFoundException {

        // A null or empty id array returns an immutable empty list without touching the database.
        if (ArrayUtils.isEmpty(callIds)) return Collections.emptyList();
        List<UnresolvedBackendCallInfo> dtos = new ArrayList<UnresolvedBackendCallInfo>(callIds.length);
        for (long callId : callIds) {
            UnresolvedBackendCallInfoEntity entity = emProvider.get().find(UnresolvedBackendCallInfoEntity.class, callId);
            // A missing id ends the whole call with ObjectNotFoundException, so callers never
            // receive a partial list.
            if (entity == null) throw new ObjectNotFoundException("Invalid unresolved backend call id :" + callId);

            // Calls of applications outside the current account are treated as not found
            if (!entity.getApplication().isAssignedToAccount(currentAccountId))
                throw new ObjectNotFoundException("Invalid unresolved backend call id :" + callId);
            dtos.add(entity.toDTO());
        }
        return dtos;
    }
}
