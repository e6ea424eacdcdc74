/*
 * Builds the standalone-server configuration for the embedded snapshot pipeline from system
 * properties and the injected configuration manager. build picks the pipeline mode and registers
 * one controller pair keyed "default" with MySQL write settings. It adds a scheduled receive queue
 * from the private helper and an id-generation chunk size. The MySQL write threads and the queue
 * consumer threads both derive from the same write-parallel thread count.
 */
package com.appdynamics.snapshots.dis.guice;

import com.appdynamics.dis.ConnectionConfiguration;
import com.appdynamics.dis.ControllerConfiguration;
import com.appdynamics.dis.ControllerPairConfiguration;
import com.appdynamics.dis.DisSystemConfiguration;
import com.appdynamics.dis.MySQLConfiguration;
import com.appdynamics.dis.MySQLDataProviderConfiguration;
import com.appdynamics.dis.PipelineMode;
import com.appdynamics.dis.config.ScheduledQueueConfig;
import com.appdynamics.dis.snapshots.config.IdGenerationConfiguration;
import com.appdynamics.dis.snapshots.config.StandaloneServerConfiguration;
import com.appdynamics.disc.retry.RetryConfig;
import com.google.common.collect.Sets;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;

import java.util.Collections;

public class SnapshotsConfigBuilder {
    /**
     * Gives the write thread count, buffer size and id chunk size, and is read on every build
     * call, so later calls pick up changed values.
     */
    private final IConfigurationManagerInternal configManager;

    public SnapshotsConfigBuilder(IConfigurationManagerInternal configManager) {
        this.configManager = configManager;
    }

    public StandaloneServerConfiguration build(boolean async) {
        DisSystemConfiguration systemConfiguration;
        if(async) {
            systemConfiguration = new DisSystemConfiguration(PipelineMode.ASYNC);
        } else {
            systemConfiguration = new DisSystemConfiguration(PipelineMode.SYNC);
        }
        // Defaults to 30 when the property is unset; a non-numeric value makes parseInt throw
        // NumberFormatException and build fails.
        int mySQLInterval = Integer.parseInt(System.getProperty("appdynamics.controller.snapshot.mysql.write.interval", "30"));
        MySQLDataProviderConfiguration mySQLDataProviderConfiguration = new MySQLDataProviderConfiguration(mySQLInterval, this.configManager.getWriteParallelThreadCount(), this.configManager.getSnapshotsBufferSize());
        MySQLConfiguration mySQLConfiguration = new MySQLConfiguration();
        // The name "default" must match the pair key on the next configuration line and the
        // backend id the read adapters query with.
        ControllerConfiguration defaultControllerConfiguration = new ControllerConfiguration("default", mySQLDataProviderConfiguration, new ConnectionConfiguration(), mySQLConfiguration, Collections.<String>emptySet());
        ScheduledQueueConfig snapshotsReceiveQueueConfig = this.buildSnapshotsReceiveQueueConfiguration();
        // Only one controller pair is registered, so every snapshot goes to the "default" backend.
        StandaloneServerConfiguration configuration = new StandaloneServerConfiguration(systemConfiguration, snapshotsReceiveQueueConfig, Sets.newHashSet(new ControllerPairConfiguration[]{new ControllerPairConfiguration("default", defaultControllerConfiguration)}), new RetryConfig(), new IdGenerationConfiguration(this.configManager.getSnapshotIdGeneratorChunkSize()));
        return configuration;
    }
    
    private ScheduledQueueConfig buildSnapshotsReceiveQueueConfiguration(){
        int  threadMultiplier = Integer.parseInt(System.getProperty("appdynamics.controller.snapshot.upload.thread.multiplier", "3"));
        // With a write-parallel count of 4 and the default multiplier 3, the queue gets 12
        // consumer threads.
        int numberOfThreads = this.configManager.getWriteParallelThreadCount() * threadMultiplier;
        // Fixed capacity of the receive queue, not tunable by property.
        int maxQueuedPackets = 60000;
        // The poll period and the start delay below default to 1 and 60, and fail like the
        // interval above on non-numeric values.
        int period = Integer.parseInt(System.getProperty("appdynamics.controller.snapshot.poll.period", "1"));
        int startDelay = Integer.parseInt(System.getProperty("appdynamics.controller.snapshot.poll.startDelay", "60"));
        int priority = 100;
        // Each scheduled run takes one packet.
        int batchSize = 1;
        String queueName = "dis-snapshot-processing";
        return new ScheduledQueueConfig(maxQueuedPackets, numberOfThreads, period, startDelay, priority, batchSize, "dis-snapshot-processing");
    }
}
