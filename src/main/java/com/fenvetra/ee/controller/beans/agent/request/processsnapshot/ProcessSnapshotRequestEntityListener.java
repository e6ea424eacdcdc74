/*
 * Listens for snapshot summary messages and removes the on-demand request rows whose snapshots
 * have arrived. isInterestedIn lets through only packets with at least one process snapshot
 * summary. onMessage then deletes the matching ProcessSnapshotRequestEntity for each summary that
 * carries a non-negative request id. The entity manager is fetched from its Guice provider on
 * every delete, while the listener itself is a Guice singleton.
 */
package com.fenvetra.ee.controller.beans.agent.request.processsnapshot;

import com.appdynamics.dis.snapshots.messages.ProcessSnapshotDataSummary;
import com.appdynamics.dis.snapshots.messages.SnapshotSummary;
import com.appdynamics.entity.api.DeleteEntitiesHelper;
import com.appdynamics.snapshots.dis.SnapshotSummaryListener;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.entity.ProcessSnapshotRequestEntity;
import com.fenvetra.ee.util.collections.ArrayUtils;

import javax.persistence.EntityManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class ProcessSnapshotRequestEntityListener implements SnapshotSummaryListener {

    private static final Logger log = LoggerFactory.getLogger(ProcessSnapshotRequestEntityListener.class);

    private final Provider<EntityManager> entityManagerProvider;

    private final DeleteEntitiesHelper deleteEntitiesHelper;

    @Inject
    public ProcessSnapshotRequestEntityListener(Provider<EntityManager> emProvider, DeleteEntitiesHelper deleteEntitiesHelper) {
        this.entityManagerProvider = emProvider;
        this.deleteEntitiesHelper = deleteEntitiesHelper;
    }

    @Override
    public void onMessage(SnapshotSummary packet) {

        for (ProcessSnapshotDataSummary procSnapDataSummary : packet.getPsdSummariesList()) {
            long requestID = procSnapDataSummary.getSnapshotRequestID();
            // Negative ids are skipped. Each id is deleted in its own call, so one failure does
            // not stop the rest of the packet.
            if (requestID >= 0) {
                deleteProcSnapRequestsById(new long[]{procSnapDataSummary.getSnapshotRequestID()});
            }
        }

    }

    private void deleteProcSnapRequestsById(long[] procSnapRequestIds) {
        try {
            deleteEntitiesHelper.deleteEntities(ProcessSnapshotRequestEntity.class,
                    ArrayUtils.primitiveArrayToList(procSnapRequestIds), entityManagerProvider.get());
        } catch (Exception ex) {
            // Errors are logged at warn level and dropped, so message handling never fails from
            // here.
            log.warn(ex.getMessage(), ex);
        }
    }

    @Override
    public boolean isInterestedIn(SnapshotSummary packet) {
        // A packet with zero process snapshot summaries is never passed to onMessage.
        return packet.getPsdSummariesCount() > 0;
    }

    @Override
    public String getName() {
        return "ProcessSnapshotData";
    }
}
