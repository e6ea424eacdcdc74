/*
 * Manages the compute centers of each account. Each account gets one read-only compute center
 * named "Physical", created on behalf of the system role. Updates and deletes of read-only compute
 * centers are refused. A delete is also refused while any machine, workflow activity or activity
 * snapshot still refers to the compute center. Compute center types are read through a
 * ComputeCenterTypeManagerBean delegate that postConstruct builds from this bean's own
 * dependencies. When an account is deleted, its compute centers and then its compute center types
 * are removed in bulk.
 */
package com.fenvetra.ee.controller.beans.model;

import com.appdynamics.audit.api.AuditLogService;
import com.appdynamics.entity.api.DeleteEntitiesHelper;
import com.appdynamics.platform.GuiceInterceptor;
import com.appdynamics.platform.apm.db.ComputeCenterDao;
import com.appdynamics.platform.apm.db.ComputeCenterTypeEntityDao;
import com.google.common.annotations.VisibleForTesting;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.dto.ComputeCenter;
import com.fenvetra.ee.controller.api.dto.ComputeCenterType;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.PermissionException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IComputeCenterManager;
import com.fenvetra.ee.controller.beans.UserLoginContext;
import com.fenvetra.ee.controller.beans.manage.permissions.IPermissionsManagerInternal;
import com.fenvetra.ee.controller.entity.AccountEntity;
import com.fenvetra.ee.controller.entity.ComputeCenterEntity;
import com.fenvetra.ee.controller.entity.ComputeCenterTypeEntity;

import java.util.List;

import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.persistence.Query;

@Stateless
@Local({IComputeCenterManager.class, IComputeCenterManagerInternal.class})
@Interceptors(GuiceInterceptor.class)
public class ComputeCenterManagerBean
        extends AConfigObjectPersistorBean<ComputeCenter, ComputeCenterEntity>
        implements IComputeCenterManager, IComputeCenterManagerInternal
{
    // Each of these three queries counts references that block a delete, and each takes the
    // compute center id as the computeCenterId parameter.
    private static final String FIND_ALL_MACHINES_FOR_COMPUTE_CENTER =
            "select e from MachineInstanceEntity e where e.computeCenter.id = :computeCenterId";
    private static final String FIND_ALL_ACTIVITIES_FOR_COMPUTE_CENTER =
            "select e from ActivityEntity e where e.activityParameters.computeCenter.id = :computeCenterId";
    private static final String FIND_ALL_ACTIVITY_SNAPSHOTS_FOR_COMPUTE_CENTER =
            "select e from ActivitySnapshotEntity e where e.activityParameters.computeCenter.id = :computeCenterId";
    // The literal 'Physical' has to match the name set in
    // createDefaultPhysicalComputeCenterInternal, or this query will not find the default compute
    // center.
    private static final String FIND_DEFAULT_COMPUTE_CENTER_BY_ACCOUNT =
            "select e from ComputeCenterEntity e where e.account.id = :accountId and e.name = 'Physical'";

    @Inject
    private AuditLogService auditLogService;

    @Inject
    private IIdentityManager identityManager;

    @Inject
    private ComputeCenterDao computeCenterDao;
    @Inject
    private ComputeCenterTypeEntityDao computeCenterTypeEntityDao;

    @Inject
    private DeleteEntitiesHelper deleteEntitiesHelper;

    @SuppressWarnings("unused")
    public ComputeCenterManagerBean()
    {
    }

    // Set either by the test constructor or by postConstruct. When postConstruct runs, it replaces
    // any delegate that is already set.
    private ComputeCenterTypeManagerBean ccTypeDelegator;

    // Lets tests provide the permission manager and the type delegate directly, without the
    // container's injection.
    @VisibleForTesting
    protected ComputeCenterManagerBean(IPermissionsManagerInternal permissionsManager,
                                       ComputeCenterTypeManagerBean ccTypeDelegator)
    {
        this.permissionManager = permissionsManager;
        this.ccTypeDelegator = ccTypeDelegator;
    }

    @Override
    public void postConstruct()
    {
        super.postConstruct();
        // The delegate is built after the base setup, from the inherited context, permission
        // manager and request-context provider and from the injected identity manager and audit
        // service. Type lookups therefore run with the same dependencies as this bean.
        ccTypeDelegator = new ComputeCenterTypeManagerBean(context,
                permissionManager,
                identityManager,
                requestContextOptionalProvider,
                auditLogService);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void createDefaultPhysicalComputeCenter(AccountEntity account) throws ServerException
    {
        // only system may call
        if (!UserLoginContext.isSystemRole())
        {
            throw new PermissionException("Current user does not have access to this method.");
        }
        createDefaultPhysicalComputeCenterInternal(account);
    }

    // The "Physical" type must already exist. The compute center is created under the given
    // account and flagged read-only only afterwards, so validateOnUpdate and validateOnDelete will
    // refuse to change it.
    private void createDefaultPhysicalComputeCenterInternal(AccountEntity account) throws ServerException
    {
        ComputeCenterType ccType = getComputeCenterTypeByName("Physical");
        ComputeCenter cc = new ComputeCenter();
        cc.setName("Physical");
        cc.setDescription("Read-only Physical");
        cc.setComputeCenterType(ccType);
        ComputeCenterEntity defaultPhysicalCC = createConfigEntity(cc, account);
        defaultPhysicalCC.setReadOnly(true);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public ComputeCenter getDefaultPhysicalComputeCenter() throws ServerException
    {
        return _getByName("Physical", null);
    }

    private ComputeCenterType getComputeCenterTypeByName(String name) throws ServerException
    {
        return ccTypeDelegator._getByName(name, null);
    }

    // Compute centers are removed before the compute center types they refer to. This path does
    // not go through validateOnDelete, so the read-only and reference checks do not apply here.
    @Override
    public void handleAccountDelete(long accountId) throws ServerException {

        List<Long> computeCenterIds = computeCenterDao.getAllComputeCentersIdsForAccountByIdDeletedAndPurged(accountId);
        deleteEntitiesHelper.deleteEntities(ComputeCenterEntity.class, computeCenterIds, getEntityManager());

        deleteEntitiesHelper.deleteEntities(ComputeCenterTypeEntity.class, computeCenterTypeEntityDao.getAllComputeCenterTypeForAccount(accountId), getEntityManager());
    }

    @Override
    protected void validateOnUpdate(ComputeCenter dto, ComputeCenterEntity existingComputeCenter)
            throws ServerException
    {
        // read-only compute centers cannot be updated
        if (existingComputeCenter.isReadOnly())
        {
            throw new IllegalOperationException("Compute Center [" + existingComputeCenter.getName() +
                                                        "] cannot be updated");
        }
    }

    @Override
    protected void validateOnDelete(ComputeCenterEntity computeCenter)
            throws ServerException
    {
        // read-only compute centers cannot be deleted
        if (computeCenter.isReadOnly())
        {
            throw new IllegalOperationException("Compute Center [" + computeCenter.getName() +
                                                        "] cannot be deleted");
        }
        // Read-only compute centers are rejected first, so the reference queries run only for
        // compute centers that can be edited.
        validateOnDeleteNoReadOnlyCheck(computeCenter);
    }

    private void validateOnDeleteNoReadOnlyCheck(ComputeCenterEntity computeCenter) throws ServerException
    {
        // make sure that a machine is not referencing this entity
        Query query = getEntityManager().createQuery(FIND_ALL_MACHINES_FOR_COMPUTE_CENTER);
        query.setParameter("computeCenterId", computeCenter.getId());
        // Any single matching row is enough to block the delete. The three checks run in a fixed
        // order, and the first one that finds a reference decides the error message.
        if (query.getResultList().size() > 0)
        {
            throw new IllegalOperationException(
                    "Cannot delete as some machine refers to the compute center " + computeCenter.getName());
        }

        // make sure that no actvity refers to this entity
        query = getEntityManager().createQuery(FIND_ALL_ACTIVITIES_FOR_COMPUTE_CENTER);
        query.setParameter("computeCenterId", computeCenter.getId());
        if (query.getResultList().size() > 0)
        {
            throw new IllegalOperationException(
                    "Cannot delete as some workflow activity refers to the compute center " + computeCenter.getName());
        }

        // make sure that no actvity snapshot refers to this entity
        query = getEntityManager().createQuery(FIND_ALL_ACTIVITY_SNAPSHOTS_FOR_COMPUTE_CENTER);
        query.setParameter("computeCenterId", computeCenter.getId());
        if (query.getResultList().size() > 0)
        {
            throw new IllegalOperationException(
                    "Cannot delete as some workflow activity refers to the compute center " + computeCenter.getName());
        }
    }

    @Override
    protected boolean canViewSystemEntities()
    {
        return false;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public ComputeCenterEntity getDefaultPhysicalComputeCenter(long accountId) throws ServerException
    {
        // getSingleResult throws NoResultException if the account has no "Physical" compute
        // center, and NonUniqueResultException if it has more than one.
        Query query = getEntityManager().createQuery(FIND_DEFAULT_COMPUTE_CENTER_BY_ACCOUNT);
        query.setParameter("accountId", accountId);
        return (ComputeCenterEntity) query.getSingleResult();
    }

}
