/*
 * Syncs all user groups to MDS and returns a sync summary.
 */
package com.appdynamics.controller.mds.rbac;

import com.appdynamics.controller.mds.base.datasync.EntityDataSyncSummary;

public interface MdsUserGroupResource {

    EntityDataSyncSummary syncAllEntities(boolean forceUpdate);
}
