/*
 * Declares the data-access contract for action suppression windows: creating and updating entities
 * from DTOs, fetching them per application or as a lazy reference, and listing windows whose end
 * time has passed.
 */
package com.appdynamics.platform.alerting.action.db;

import com.appdynamics.db.IJPADao;
import com.google.inject.ImplementedBy;
import com.fenvetra.ee.controller.api.dto.ActionSuppressionWindow;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.entity.ActionSuppressionWindowEntity;

import java.util.List;

/**
 * Guice binds this interface to ActionSuppressionWindowDaoImpl unless another binding is
 * configured.
 */
@ImplementedBy(ActionSuppressionWindowDaoImpl.class)
public interface ActionSuppressionWindowDao extends IJPADao<Long, ActionSuppressionWindowEntity>  {
    ActionSuppressionWindowEntity createActionSuppressionWindow(ActionSuppressionWindow action) throws IllegalObjectStateException;

    ActionSuppressionWindowEntity updateActionSuppressionWindow(ActionSuppressionWindow action) throws IllegalObjectStateException;

    List<ActionSuppressionWindowEntity> getActionSuppressionWindowEntitiesByAppId(long appId);

    ActionSuppressionWindowEntity getReference(long id);

    List<ActionSuppressionWindowEntity> getStaleActionSuppressionWindows();
}
