package com.appdynamics.db;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.entity.AEntity;

import javax.persistence.EntityManager;

@Singleton
public class EntityDTOMapper {

	/**
	 * The EntityManager is resolved on each call rather than once at construction, so this
	 * singleton does not hold on to a single manager.
	 */
	protected final Provider<EntityManager> emProvider;

	@Inject
	public EntityDTOMapper(Provider<EntityManager> emProvider) {
		this.emProvider = emProvider;
	}

	/**
	 * Try to import the information in the {@link APersistentObject DTO} into
	 * the given {@link AEntity entity}.
	 * 
	 * @param dto
	 *            the DTO to import the information from.
	 * @param entity
	 *            the entity to import the information to.
	 */
	public void copyFromDTO(APersistentObject dto, AEntity entity)
			throws IllegalObjectStateException {
		// The entity does the copying itself; this class only supplies the EntityManager.
		entity.fromDTO(dto, emProvider.get());
	}
}
