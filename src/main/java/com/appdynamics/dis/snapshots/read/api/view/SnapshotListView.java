package com.appdynamics.dis.snapshots.read.api.view;

import com.appdynamics.dis.snapshots.read.api.dto.SnapshotListItem;
import com.appdynamics.dis.snapshots.read.api.filter.QueryScope;
import com.appdynamics.dis.snapshots.read.api.filter.SnapshotListFilter;
import com.appdynamics.dis.snapshots.read.mysql.list.SnapshotListTargetEntity;

/**
 * Lists snapshots of an application, newest first.
 */
public interface SnapshotListView {

    SnapshotListItem[] getSnapshotList(String backendId, SnapshotListTargetEntity target, SnapshotListFilter criteria,
                                       QueryScope scope);

    /** Only snapshots of slow, very slow, stalled or failed requests. */
    SnapshotListItem[] getSlowAndErrorList(String backendId, SnapshotListTargetEntity target, SnapshotListFilter criteria,
                                           QueryScope scope);

    /** Only snapshots taken by periodic collection. */
    SnapshotListItem[] getPeriodicCollectionList(String backendId, SnapshotListTargetEntity target,
                                                 SnapshotListFilter criteria, QueryScope scope);
}
