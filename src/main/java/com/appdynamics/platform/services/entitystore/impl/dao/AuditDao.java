/*
 * DAO for Auditable records that adds one operation to the base DAO: auditEntity, which takes the
 * acting principal, the affected entity reference and an RBAC permission action.
 */
package com.appdynamics.platform.services.entitystore.impl.dao;

import com.appdynamics.platform.services.common.Principal;
import com.appdynamics.platform.services.entitystore.dao.BaseDao;
import com.appdynamics.platform.services.entitystore.model.features.Auditable;
import com.appdynamics.platform.services.entitystore.model.id.EntityReference;
import com.appdynamics.platform.services.rbac.dto.AccessManagement;

public interface AuditDao extends BaseDao<Auditable> {
    void auditEntity(Principal principal, EntityReference<?> entityReference, AccessManagement.Permission.Action action);
}
