/*
 * Syncs all users to MDS and returns a summary of the sync.
 */
package com.appdynamics.controller.mds.rbac;

import com.appdynamics.controller.mds.base.datasync.EntityDataSyncSummary;

public interface MdsUserResource {

    EntityDataSyncSummary syncAllEntities(boolean forceUpdate);
}
