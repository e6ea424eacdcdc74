/*
 * Implements the dashboard V4 service against the current account. Most calls first check the
 * user's permission, then read or write dashboard entities through the DAO and convert them to and
 * from DTOs with CustomDashboardMapper. Create and update also make sure the name is free in the
 * account, and they pass the current identity to the DAO. Every public method runs with a required
 * transaction, so the checks, reads and writes of one call happen in one transaction. The
 * singleton keeps only its injected collaborators and looks up the account and identity on each
 * call, so it holds no per-request state.
 */
package com.appdynamics.platform.dashboard.v4;

import com.appdynamics.controller.api.dashboard.v4.CustomDashboardV4Service;
import com.appdynamics.controller.api.dashboard.v4.dto.CustomDashboardV4;
import com.appdynamics.platform.dashboard.v4.db.CustomDashboardDao;
import com.appdynamics.platform.dashboard.v4.model.CustomDashboardEntityV4;
import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.exceptions.ObjectAlreadyExistsException;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.PermissionException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.IUserAccountManager;
import com.fenvetra.ee.controller.beans.manage.permissions.IPermissionsManagerInternal;
import com.fenvetra.ee.controller.beans.model.IIdentityManager;
import com.fenvetra.ee.controller.entity.AccountEntity;
import com.fenvetra.ee.controller.entity.IdentityEntity;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

@Singleton
public class CustomDashboardServiceImpl implements CustomDashboardV4Service {

	private final IUserAccountManager userAccountManager;
	private final IPermissionsManagerInternal permissionManager;
	private final IIdentityManager identityManager;
	private final CustomDashboardDao customDashboardDao;

	@Inject
	public CustomDashboardServiceImpl(IUserAccountManager userAccountManager, IPermissionsManagerInternal permissionManager, IIdentityManager identityManager, CustomDashboardDao customDashboardDao) {
		this.userAccountManager = userAccountManager;
		this.permissionManager = permissionManager;
		this.customDashboardDao = customDashboardDao;
		this.identityManager = identityManager;
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public Optional<CustomDashboardV4> getById(long id) throws ServerException {
		// Checked before the lookup, so a caller with no permission on this id gets
		// PermissionException even when no such dashboard exists.
		if(!permissionManager.isAnyPermissionAvailable(EntityType.DASHBOARD_V4, id)) {
			throw new PermissionException("Current user does not have access to dashboard with id: "+id);
		}
		long accountId = userAccountManager.getCurrentAccountId();
		// The current account id is passed along with the dashboard id. A null result becomes
		// Optional.absent() rather than an exception.
		CustomDashboardEntityV4 entity = customDashboardDao.getById(accountId, id);
		if(entity == null) {
			return Optional.absent();
		}
		return Optional.of(CustomDashboardMapper.convert(entity));
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public List<CustomDashboardV4> getAll(int offset, int batchSize) throws ServerException {
		// Offset and batchSize go to the DAO unchanged, and the mapped list keeps the order the
		// DAO returns.
		List<CustomDashboardEntityV4> entities = customDashboardDao.getAllByAccountId(userAccountManager.getCurrentAccountId(), offset, batchSize);
		return entities.stream().map(CustomDashboardMapper::convert).collect(Collectors.toList());
	}

	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	@Override
	public Set<Long> delete(Set<Long> ids) throws ServerException {
		// A type-wide check runs first. The per-entity checks below then decide, one dashboard at
		// a time, which ones are removed.
		permissionManager.checkPermission(new EntityDefinition(EntityType.DASHBOARD_V4), PermissionAction.DELETE, true);
		Set<Long> deletedIds = new HashSet<>();
		long accountId = userAccountManager.getCurrentAccountId();
		// Ids the DAO does not return are skipped without error and left out of the result.
		List<CustomDashboardEntityV4> entities = customDashboardDao.getByAccountIdAndIds(accountId, ids);
		for (CustomDashboardEntityV4 entity : entities) {
			// A false result skips that dashboard without error. For example, with ids {1, 2, 3},
			// if the DAO returns 1 and 2 and only 1 passes this check, the method deletes and
			// returns {1}.
			if(permissionManager.checkPermission(new EntityDefinition(EntityType.DASHBOARD_V4, entity.getId()), PermissionAction.DELETE, false)) {
				customDashboardDao.delete(entity);
				deletedIds.add(entity.getId());
			}
		}
		return deletedIds;
	}

	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	@Override
	public CustomDashboardV4 create(CustomDashboardV4 dashboard) throws ServerException {
		// Checked on the account rather than on a dashboard, because the new dashboard has no id
		// to check against yet.
		permissionManager.checkPermission(new EntityDefinition(EntityType.ACCOUNT),
				PermissionAction.CREATE_DASHBOARDS, true);

		AccountEntity accountEntity = userAccountManager.getCurrentAccount();

		// The name is checked before anything is converted or written, so a duplicate throws
		// ObjectAlreadyExistsException and nothing is stored.
		validateDashboardName(dashboard, accountEntity.getId());

		// The mapper copies only id, name and content, so the account is set here and the audit
		// fields are left to the DAO.
		CustomDashboardEntityV4 entity = CustomDashboardMapper.convert(dashboard);
		IdentityEntity identity = identityManager.getCurrentIdentityEntity();
		entity.setAccount(accountEntity);
		CustomDashboardEntityV4 createdEntity = customDashboardDao.createDashboard(entity, identity);
		// The DAO's returned entity is converted, not the input, so the caller gets back what was
		// stored.
		return CustomDashboardMapper.convert(createdEntity);
	}

	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	@Override
	public CustomDashboardV4 update(CustomDashboardV4 dashboard) throws ServerException {
		permissionManager.checkPermission(new EntityDefinition(EntityType.DASHBOARD_V4, dashboard.getId()),
						PermissionAction.EDIT, true);

		CustomDashboardEntityV4 customDashboardEntityV4 = customDashboardDao.findById(dashboard.getId());
		// A missing id throws instead of returning absent as getById does.
		if(customDashboardEntityV4 == null){
			throw new ObjectNotFoundException("Dashboard does not exist, id: "+dashboard.getId());
		}
		long currentAccountId = userAccountManager.getCurrentAccountId();
		// Runs after the existence check, so a missing id reports ObjectNotFoundException rather
		// than a name conflict.
		validateDashboardName(dashboard, currentAccountId);

		// Only the name and content are taken from the input here. Nothing else in the DTO is
		// copied onto the loaded entity.
		customDashboardEntityV4.setName(dashboard.getName());
		Map<String, Object> content = dashboard.getDashboardContent();
		// If content serialization fails, null is stored as the content.
		customDashboardEntityV4.setDashboardContent(CustomDashboardMapper.convert(content));

		IdentityEntity identity = identityManager.getCurrentIdentityEntity();
		// The current identity goes to the DAO with the entity, and the result is converted back
		// so the caller sees the stored state.
		CustomDashboardEntityV4 updatedEntity = customDashboardDao.updateDashboard(customDashboardEntityV4, identity);
		return CustomDashboardMapper.convert(updatedEntity);
	}

	/**
	 * Uniqueness is checked against the id, name and account together. A conflict throws
	 * ObjectAlreadyExistsException.
	 */
	private void validateDashboardName(CustomDashboardV4 dashboard, long accountId) throws ObjectAlreadyExistsException {
		boolean uniqueDashboard = customDashboardDao.checkDashboardUniqueKeyConstraint(dashboard.getId(), dashboard.getName(), accountId);
		if (!uniqueDashboard) {
			throw new ObjectAlreadyExistsException("Dashboard already exist");
		}
	}
}
