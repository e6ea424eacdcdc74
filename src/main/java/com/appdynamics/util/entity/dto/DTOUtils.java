/*
 * Turns a collection of connector-transformable entities into a typed array of connector DTOs,
 * calling each element's toConnectorDTO with the same entity manager and account.
 */
package com.appdynamics.util.entity.dto;

import com.fenvetra.ee.controller.connectors.IConnectorDTOTransformable;
import com.fenvetra.ee.controller.entity.AccountEntity;

import java.lang.reflect.Array;
import java.util.Collection;

import javax.persistence.EntityManager;

/**
 * Utilities for connector DTO
 *
 */
public class DTOUtils
{

	public static <S extends IConnectorDTOTransformable<E>, E> E[] toConnectorDTOs(Collection<S> entities, Class<E> connectorDTOClass, EntityManager entityManager, AccountEntity account)
	{
		if (entities == null)
		{
			// A null collection yields an empty array of the requested type, not null.
			return (E[])Array.newInstance(connectorDTOClass, 0);
		}
		
		// Array.newInstance builds a real E[] from the class token, sized to the collection and
		// filled in iteration order.
		E[] connectorDTOs = (E[])Array.newInstance(connectorDTOClass, entities.size());
	
		int i = 0;
		for (IConnectorDTOTransformable<E> transformable : entities)
		{
			connectorDTOs[i++] = transformable.toConnectorDTO(entityManager, account);
		}

		return connectorDTOs;
	}
}
