/*
 * Lets an entity build its connector DTO from an entity manager and an account.
 */
package com.fenvetra.ee.controller.connectors;

import com.fenvetra.ee.controller.entity.AccountEntity;

import javax.persistence.EntityManager;

public interface IConnectorDTOTransformable<T> {
    T toConnectorDTO(EntityManager em, AccountEntity account);
}
