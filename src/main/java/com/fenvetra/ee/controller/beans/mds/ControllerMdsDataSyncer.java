/*
 * Copies controller data into MDS in one of two ways and reports the outcome as a
 * ControllerMdsDataSyncSummary holding a status, the elapsed time and any error message.
 * syncAllInSql hands the whole migration to the controller manager in a single call. syncAllInJava
 * calls syncAllEntities on eleven injected resources in turn and adds the per-entity summary each
 * one returns. Both methods return a summary instead of throwing for the failures they catch.
 */
package com.fenvetra.ee.controller.beans.mds;

import com.appdynamics.controller.mds.auth.MdsAccountDualWriteResource;
import com.appdynamics.controller.mds.auth.MdsLdapConfigDualWriteResource;
import com.appdynamics.controller.mds.auth.MdsSamlConfigDualWriteResource;
import com.appdynamics.controller.mds.base.datasync.ControllerMdsDataSyncStatus;
import com.appdynamics.controller.mds.base.datasync.ControllerMdsDataSyncSummary;
import com.appdynamics.controller.mds.base.datasync.EntityDataSyncSummary;
import com.appdynamics.controller.mds.rbac.MdsRoleResource;
import com.appdynamics.controller.mds.rbac.MdsUserGroupResource;
import com.appdynamics.controller.mds.rbac.MdsUserResource;
import com.appdynamics.controller.mds.topology.MdsApplicationDualWriteResource;
import com.appdynamics.controller.mds.topology.MdsBusinessTransactionDualWriteResource;
import com.appdynamics.controller.mds.topology.MdsMachineDualWriteResource;
import com.appdynamics.controller.mds.topology.MdsNodeDualWriteResource;
import com.appdynamics.controller.mds.topology.MdsTierDualWriteResource;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.beans.ContextImpl;
import com.fenvetra.ee.controller.beans.IControllerManagerInternal;

import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class ControllerMdsDataSyncer {

    private static final Logger log = LoggerFactory.getLogger(ControllerMdsDataSyncer.class);

    @Inject private MdsAccountDualWriteResource mdsAccountDualWriteResource;
    @Inject private MdsApplicationDualWriteResource mdsApplicationDualWriteService;
    @Inject private MdsMachineDualWriteResource mdsMachineDualWriteService;
    @Inject private MdsTierDualWriteResource mdsTierDualWriteService;
    @Inject private MdsNodeDualWriteResource mdsNodeDualWriteService;
    @Inject private MdsBusinessTransactionDualWriteResource mdsBusinessTransactionDualWriteResource;
    @Inject private MdsRoleResource mdsRoleService;
    @Inject private MdsUserGroupResource mdsUserGroupService;
    @Inject private MdsUserResource mdsUserService;
    @Inject private MdsSamlConfigDualWriteResource mdsSamlConfigDualWriteResource;
    @Inject private MdsLdapConfigDualWriteResource mdsLdapConfigDualWriteResource;

    /**
     * Looked up from the global context when the instance is built, not injected by Guice like the
     * resources above.
     */
    private IControllerManagerInternal controllerManager = ContextImpl.getInstance().getGlobalBeanInstance(IControllerManagerInternal.class);

    public ControllerMdsDataSyncer() {}

    public ControllerMdsDataSyncSummary syncAllInSql() {
        ControllerMdsDataSyncSummary fullSyncSummary = new ControllerMdsDataSyncSummary();
        long startTime = System.currentTimeMillis();
        ControllerMdsDataSyncStatus status = ControllerMdsDataSyncStatus.SUCCESS;

        try {
            // Catching Throwable turns even an Error into a FAILURE summary carrying its message;
            // the status stays SUCCESS only if the migration returns normally.
            controllerManager.migrateControllerDataIntoMds();
        } catch (Throwable t) {
            status = ControllerMdsDataSyncStatus.FAILURE;
            fullSyncSummary.setErrorMessage(t.getMessage());
            log.error("Failed to synchronized data into MDS using SQL", t);
        }

        // The elapsed time is set on the failure path as well, so a FAILURE summary still shows
        // how long the attempt ran.
        long endTime = System.currentTimeMillis();

        fullSyncSummary.setTimeTaken(endTime - startTime);
        fullSyncSummary.setStatus(status);

        return fullSyncSummary;
    }

    /**
     * forceUpdate is passed unchanged to every resource's syncAllEntities call.
     */
    public ControllerMdsDataSyncSummary syncAllInJava(boolean forceUpdate) {
        ControllerMdsDataSyncSummary fullSyncSummary = new ControllerMdsDataSyncSummary();
        // Per-entity summaries are appended to the collection returned by getSummaries on the full
        // summary.
        Collection<EntityDataSyncSummary> summaries = fullSyncSummary.getSummaries();
        long startTime = System.currentTimeMillis();
        ControllerMdsDataSyncStatus status = ControllerMdsDataSyncStatus.SUCCESS;

        try {
            // The sequence is fixed: account, role, user group, user, machine, application, tier,
            // node, business transaction, SAML config, LDAP config. A failure partway leaves later
            // entity types unsynced.
            EntityDataSyncSummary summary = this.mdsAccountDualWriteResource.syncAllEntities(forceUpdate);
            summaries.add(summary);

            summary = this.mdsRoleService.syncAllEntities(forceUpdate);
            summaries.add(summary);

            summary = this.mdsUserGroupService.syncAllEntities(forceUpdate);
            summaries.add(summary);

            summary = this.mdsUserService.syncAllEntities(forceUpdate);
            summaries.add(summary);

            summary = this.mdsMachineDualWriteService.syncAllEntities(forceUpdate);
            summaries.add(summary);

            summary = this.mdsApplicationDualWriteService.syncAllEntities(forceUpdate);
            summaries.add(summary);

            summary = this.mdsTierDualWriteService.syncAllEntities(forceUpdate);
            summaries.add(summary);

            summary = this.mdsNodeDualWriteService.syncAllEntities(forceUpdate);
            summaries.add(summary);

            summary = this.mdsBusinessTransactionDualWriteResource.syncAllEntities(forceUpdate);
            summaries.add(summary);

            summary = this.mdsSamlConfigDualWriteResource.syncAllEntities(forceUpdate);
            summaries.add(summary);

            summary = this.mdsLdapConfigDualWriteResource.syncAllEntities(forceUpdate);
            summaries.add(summary);

        } catch (Exception e) {
            // Only Exception is caught here, unlike the Throwable in syncAllInSql, so an Error
            // escapes without a summary. Completed steps are not undone: if the tier step throws,
            // account, role, user group, user, machine and application have already synced and had
            // their summaries added.
            status = ControllerMdsDataSyncStatus.FAILURE;
            fullSyncSummary.setErrorMessage(e.getMessage());
            log.error("Failed to synchronized data into MDS using Java", e);
        }

        long endTime = System.currentTimeMillis();

        fullSyncSummary.setTimeTaken(endTime - startTime);
        fullSyncSummary.setStatus(status);

        return fullSyncSummary;
    }
}
