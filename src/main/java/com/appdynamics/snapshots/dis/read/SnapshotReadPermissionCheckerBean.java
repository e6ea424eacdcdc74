/*
 * Decides whether the current user may read snapshots for given applications. doPrePermissionCheck
 * turns a snapshot filter into a set of application ids, trying application, tier, node and then
 * business transaction ids, while checkPermission starts from app ids already known. Both then run
 * the same two checks: account ownership of every application, followed by VIEW permission on
 * each. The single-argument forms take the account id from the injected request context. Tier,
 * node and BT ids are mapped to applications through the inherited metadataCache.
 */
package com.appdynamics.snapshots.dis.read;

import com.appdynamics.metadata.protobuf.generated.ApplicationProto;
import com.appdynamics.metadata.protobuf.generated.BTProto;
import com.appdynamics.platform.GuiceInterceptor;
import com.appdynamics.platform.RequestContext;
import com.appdynamics.platform.RequestContextProvider;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentDataFilter;
import com.fenvetra.ee.controller.api.exceptions.PermissionException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.exceptions.UnauthorizedAccessException;
import com.fenvetra.ee.controller.beans.AControllerSessionBean;

import java.util.HashSet;
import java.util.Set;

import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.interceptor.Interceptors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Stateless
@Local(SnapshotReadPermissionChecker.class)
@Interceptors(GuiceInterceptor.class)
public class SnapshotReadPermissionCheckerBean extends AControllerSessionBean implements SnapshotReadPermissionChecker
{
    private static final Logger log = LogManager.getLogger(SnapshotReadPermissionCheckerBean.class);

    /**
     * Populated by Guice through the GuiceInterceptor on the class; supplies the per-request
     * context that the single-argument methods read the account id from.
     */
    @Inject
    private RequestContextProvider<RequestContext> requestContext;

    /**
     * Returns true only when at least one app id was resolved and both checks passed. Returns
     * false for a null filter, or when no id list yields an application, and in that case no check
     * is performed. Any id <= 0 in the list being read throws the controller's
     * IllegalArgumentException, not java.lang's.
     */
    @Override
    public boolean doPrePermissionCheck(long accountId, RequestSegmentDataFilter filter) throws ServerException
    {
        // get the app ids so we can do permission check
        if (filter == null)
            return false;

        // find all these relevant apps so we can do permission checks
        Set<Long> appIds = new HashSet<>();

        // first check application ids; if those are set, we don't need to check the other ids
        long[] ids = filter.getApplicationIds();

        if (ids != null && ids.length > 0)
        {
            for (long id : ids)
            {
                if (id <= 0)
                    throw new com.fenvetra.ee.controller.api.exceptions.IllegalArgumentException("App Id: " + id + " is <= 0");

                appIds.add(id);
            }
        }

        // if we have still no app Id, get the tier ids and map to applications
        if (appIds.isEmpty())
        {
            // Reached only when the application id list is null or empty. Each level is tried only
            // while the set is still empty, so for tier ids [5, 7] that both map to app 3 the
            // result is {3}, and node and BT ids are never read. Tiers with no application in the
            // cache are skipped; if none map, node ids are tried next.
            ids = filter.getApplicationComponentIds();

            if (ids != null && ids.length > 0)
            {
                for (long id : ids)
                {
                    if (id <= 0)
                        throw new com.fenvetra.ee.controller.api.exceptions.IllegalArgumentException("Tier Id: " + id + " <= 0");

                    ApplicationProto.Application application = metadataCache.getApplicationForTier(id);

                    if (application != null)
                        appIds.add(application.getId());
                }
            }
        }

        // if no app Id and no tier id, then try node Id
        if (appIds.isEmpty())
        {
            ids = filter.getApplicationComponentNodeIds();

            if (ids != null && ids.length > 0)
            {
                for (long id : ids)
                {
                    if (id <= 0)
                        throw new com.fenvetra.ee.controller.api.exceptions.IllegalArgumentException("Node id: " + id + " <= 0");

                    ApplicationProto.Application application = metadataCache.getApplicationForNode(id);

                    if (application != null)
                        appIds.add(application.getId());
                }
            }
        }

        // if no app id, tier, node id yet but BT Ids are set, go find the app ids
        if (appIds.isEmpty())
        {
            ids = filter.getBusinessTransactionIds();

            if (ids != null && ids.length > 0)
            {
                for (long id : ids)
                {
                    if (id <= 0)
                        throw new com.fenvetra.ee.controller.api.exceptions.IllegalArgumentException("BT Id: " + id + " <= 0");

                    BTProto.BT bt = metadataCache.getBTById(id);

                    // Excluded BTs and BTs missing from the cache contribute no application.
                    if (bt != null && !bt.getExcluded())
                        appIds.add(bt.getApplicationId());
                }
            }
        }

        if (!appIds.isEmpty())
        {
            // Ownership is checked for every app before any permission check runs.
            verifyApplicationGroupBelongsToAccount(appIds, accountId);
            verifyUserCanViewApplicationGroup(appIds);
            return true;
        }

        return false;
    }

    @Override
    public boolean doPrePermissionCheck(RequestSegmentDataFilter filter) throws ServerException
    {
        return doPrePermissionCheck(requestContext.get().getAccountId(), filter);
    }

    @Override
    public void checkPermission(long accountId, Set<Long> appIds) throws ServerException
    {
        // An empty set is a no-op; a null set throws NullPointerException here.
        if (!appIds.isEmpty())
        {
            verifyApplicationGroupBelongsToAccount(appIds, accountId);
            verifyUserCanViewApplicationGroup(appIds);
        }
    }

    @Override
    public void checkPermission(Set<Long> appids) throws ServerException
    {
        checkPermission(requestContext.get().getAccountId(), appids);
    }

    private void verifyApplicationGroupBelongsToAccount(final Set<Long> appIds, final long currentAccountId) throws com.fenvetra.ee.controller.api.exceptions.IllegalArgumentException
    {
        for (final Long appId : appIds)
        {
            final ApplicationProto.Application application = metadataCache.getApplicationById(appId);

            // A missing application and one owned by another account both throw with the "invalid"
            // message text; only the log entry tells the two cases apart.
            if (application == null || application.getAccount() != currentAccountId)
            {
                final String invalidArgumentMessageText = "Application id: " + appId + " is invalid (does not exist or is deleted)";
                final String appDoesNotBelongToAccountMessageText = "Application id: " + appId + " does not belong to account " + currentAccountId;

                log.error(application == null ? invalidArgumentMessageText : appDoesNotBelongToAccountMessageText);

                throw new com.fenvetra.ee.controller.api.exceptions.IllegalArgumentException(invalidArgumentMessageText);
            }
        }
    }

    private void verifyUserCanViewApplicationGroup(final Set<Long> applicationIds) throws UnauthorizedAccessException, PermissionException
    {
        // Uses the inherited three-argument checkPermission on each application; the first failure
        // propagates, and the remaining applications are not checked.
        for (final long applicationId : applicationIds)
        {
            checkPermission(new EntityDefinition(EntityType.APPLICATION, applicationId), PermissionAction.VIEW, true);
        }
    }
}
