package com.appdynamics.entity.api;

import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.entity.AEntity;

import java.util.Collection;

import javax.persistence.EntityManager;

/**
 * Both overloads run in the caller's EntityManager and report failure as ServerException.
 */
public interface DeleteEntitiesHelper {


    /**
     * Delete a list of entities by id
     */
    <T extends AEntity> void deleteEntities(Class<T> clazz, Collection<Long> ids, EntityManager entityManager) throws ServerException;

    /**
     * Delete a list of entities by id using the supplied batch size
     */
    <T extends AEntity> void deleteEntities(Class<T> clazz, Collection<Long> ids, EntityManager entityManager, int batchSize) throws ServerException;

}
