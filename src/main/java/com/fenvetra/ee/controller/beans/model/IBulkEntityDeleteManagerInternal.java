/*
 * Declares a local EJB contract for deleting, in one call, many entities of one class identified
 * by long ids.
 */
package com.fenvetra.ee.controller.beans.model;

import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.entity.AEntity;

import java.util.Collection;

import javax.ejb.Local;

@Local
public interface IBulkEntityDeleteManagerInternal {

    void bulkDeleteEntities(Class<? extends AEntity> entityClass, final Collection<Long> entityIds)
            throws ServerException;
}
