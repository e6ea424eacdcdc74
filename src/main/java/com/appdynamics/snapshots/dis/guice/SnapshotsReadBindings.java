/*
 * Binds the three snapshot read-side interfaces (list view, potential-problem analyzer, summary
 * retriever) to their MySQL-backed implementations. Any adapter that is injected with one of these
 * interfaces receives the matching class.
 */
package com.appdynamics.snapshots.dis.guice;

import com.appdynamics.dis.snapshots.read.api.view.RSDPotentialProblemAnalyzer;
import com.appdynamics.dis.snapshots.read.api.view.SnapshotListView;
import com.appdynamics.dis.snapshots.read.api.view.SnapshotSummaryRetriever;
import com.appdynamics.dis.snapshots.read.mysql.SnapshotListDao;
import com.appdynamics.dis.snapshots.read.mysql.potentialproblems.RSDPotentialProblemAnalyzerImpl;
import com.appdynamics.dis.snapshots.read.mysql.snapshotsummary.SnapshotSummaryRetrieverImpl;
import com.google.inject.AbstractModule;

    public class SnapshotsReadBindings extends AbstractModule {
        @Override
        public void configure() {
            bind(SnapshotListView.class).to(SnapshotListDao.class);
            bind(RSDPotentialProblemAnalyzer.class).to(RSDPotentialProblemAnalyzerImpl.class);
            bind(SnapshotSummaryRetriever.class).to(SnapshotSummaryRetrieverImpl.class);
    }
}
