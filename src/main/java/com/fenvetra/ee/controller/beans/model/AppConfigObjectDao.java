package com.fenvetra.ee.controller.beans.model;

import com.appdynamics.db.IJPADao;
import com.fenvetra.ee.controller.api.dto.AAppConfigObject;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.ObjectAlreadyExistsException;
import com.fenvetra.ee.controller.entity.AAppConfigEntity;

import java.util.List;
import java.util.Optional;
import java.util.Set;

/**
 * @param <K>
 *          The key (primary key) type of the entity returned; eg, Long
 * @param <T>
 *          The object/dto type on the business edge side of DAO methods, boundary type; eg,
 *          BusinessTransactionEntryPoint
 * @param <E>
 *          The entity type associated with T for which this DAO defines ops
 */
public interface AppConfigObjectDao<K, T extends AAppConfigObject, E extends AAppConfigEntity<T>> extends IJPADao<K, E> {
    /**
     * A name clash is signalled by throwing ObjectAlreadyExistsException; there is no return value
     * to check.
     */
    public void verifyUniqueName(T apt, long applicationId) throws ObjectAlreadyExistsException;

    /**
     * Takes the dto together with the entity it fills, and may reject the dto with
     * IllegalObjectStateException.
     */
    public E createEntity(T apt, E entity) throws IllegalObjectStateException;

    /**
     * An empty Optional, not null, means no entity in that application has the name.
     */
    public Optional<E> getEntityByNameForApplication(long applicationId, String name);

    public List<E> getAllEntitiesForApplication(long applicationId);

    /**
     * The ids are looked up within the given application only.
     */
    public List<E> getAllEntitiesByIds(long applicationId, long... ids);

    public List<E> getAllEntitiesByNames(long applicationId, List<String> names);

    public List<E> getExistingEntitiesForApplication(long applicationId, long... ids);

    /**
     * Unlike the per-application lookups, this takes a set of applications and returns keys rather
     * than entities.
     */
    public Set<K> getAllEntityIdsForApplications(Set<Long> applicationIds);

    public Set<E> getEntitiesForApplications(Set<Long> applicationIds);

    public String[] getAllEntityNamesForApplication(long applicationId);

    public void fromDto(T startPoint, E transactionStartPoint) throws IllegalObjectStateException;

    boolean contains(E entity);
}
