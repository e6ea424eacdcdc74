/*
 * Builds MySQL writer settings for four snapshot kinds: request segments, request segments v2,
 * process snapshots and machine snapshots. build logs the configured buffer sizes and flush
 * intervals, then collects one MySQLWriterConfiguration per kind into a set. Each writer gets four
 * threads and takes its flush interval straight from the configuration manager. Its total buffer
 * size is raised to at least 1 MB and split into named buffers by fixed fractions, each rounded
 * up.
 */
package com.appdynamics.snapshots.dis.guice;

import com.appdynamics.dis.MySQLBufferConfiguration;
import com.appdynamics.dis.MySQLWriterConfiguration;
import com.appdynamics.dis.snapshots.metadata.MachineSnapshotDataType;
import com.appdynamics.dis.snapshots.metadata.ProcessSnapshotDataType;
import com.appdynamics.dis.snapshots.metadata.RequestSegmentDataType;
import com.appdynamics.dis.snapshots.metadata.RequestSegmentDataV2Type;
import com.appdynamics.dis.snapshots.metadata.SnapshotType;
import com.fenvetra.ee.controller.beans.logging.RepetitiveMessageLogManager;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;

public class MySQLWriterConfigurationBuilder {

    private static final Logger log = RepetitiveMessageLogManager.getLogger("com.appdynamics.SNAPSHOTS.DIS.WRITE");

    /**
     * The log shows the raw configured values, before the helpers replace non-positive sizes with
     * 1 MB.
     */
    public static Set<MySQLWriterConfiguration> build(IConfigurationManagerInternal configManager) {

        // Print MySQL writer configuration
        log.info("DIS0040 MySQL configuration info [ RSD totalBufferSizeMb: {} mySQLFlushInterval: {}, PSD totalBufferSizeMb: {} mySQLFlushInterval: {}, MSD totalBufferSizeMb: {} mySQLFlushInterval: {} ]",
                configManager.getSnapshotsBufferSize(), configManager.getSnapshotsMySQLFlushInterval(),
                configManager.getProcessSnapshotsBufferSize(), configManager.getProcessSnapshotsMySQLFlushInterval(),
                configManager.getMachineSnapshotsBufferSize(), configManager.getMachineSnapshotsMySQLFlushInterval());

        // Holds four writer configurations, one per SnapshotType used here. The RSD and RSD_V2
        // writers both take their size and flush interval from the same snapshot settings.
        return new HashSet<>(Arrays.asList(buildRSDWriterConfig(configManager), buildRSDv2WriterConfig(configManager),
                buildPSDWriterConfig(configManager), buildMSDWriterConfig(configManager)));
    }

    /* RSD types for writer hardcoded here */
    private static MySQLWriterConfiguration buildRSDWriterConfig(IConfigurationManagerInternal configManager) {

        // Fixed thread count, not read from configuration.
        int writerThreadsCount = 4;

        /* Init RSD writer */
        int totalBufferSizeMb = configManager.getSnapshotsBufferSize();
        // Zero or negative sizes fall back to 1 MB, so every buffer below gets a positive size.
        if (totalBufferSizeMb <= 0)
            totalBufferSizeMb = 1; // 1mb default value
        // Shares are 20%, 20%, 20% and 40% of the total, each rounded up with Math.ceil, so the
        // sum can exceed the total. For example, 1 MB gives 1, 1, 1 and 1 MB, 4 MB in all, while
        // 10 MB gives 2, 2, 2 and 4 MB.
        MySQLBufferConfiguration snapshotExitCallBuffer = new MySQLBufferConfiguration(
                RequestSegmentDataType.REQUESTDATA_EXITCALL.name(), (int) Math.ceil((totalBufferSizeMb * 0.2)));
        MySQLBufferConfiguration requestPropsBuffer = new MySQLBufferConfiguration(
                RequestSegmentDataType.REQUESTDATA_PROPERTIES.name(), (int) Math.ceil((totalBufferSizeMb * 0.2)));
        MySQLBufferConfiguration parentSnapshotToRsdMappingBuffer = new MySQLBufferConfiguration(
                RequestSegmentDataType.PARENT_SNAPSHOT_TO_RSD_MAPPING.name(), (int) Math.ceil((totalBufferSizeMb * 0.2)));
        MySQLBufferConfiguration requestBuffer = new MySQLBufferConfiguration(
                RequestSegmentDataType.REQUESTDATA_SUMMARY.name(), (int) Math.ceil((totalBufferSizeMb * 0.4)));
        // Each buffer is named by the name() of its RequestSegmentDataType constant.
        Set<MySQLBufferConfiguration> bufferConfigSet = new HashSet<>(
                Arrays.asList(snapshotExitCallBuffer, requestPropsBuffer, parentSnapshotToRsdMappingBuffer, requestBuffer));
        return new MySQLWriterConfiguration(SnapshotType.RSD.name(), writerThreadsCount, configManager.getSnapshotsMySQLFlushInterval(),
                bufferConfigSet);
    }

    private static MySQLWriterConfiguration buildRSDv2WriterConfig(IConfigurationManagerInternal configManager) {

        int writerThreadsCount = 4;

        /* Init RSDv2 writer */
        int totalBufferSizeMb = configManager.getSnapshotsBufferSize();
        if (totalBufferSizeMb <= 0)
            totalBufferSizeMb = 1; // 1mb default value
        // Five buffers at 20% each, rounded up. For example, 1 MB becomes five 1 MB buffers, 5 MB
        // in all, and 10 MB becomes five 2 MB buffers.
        Set<MySQLBufferConfiguration> bufferConfigSet = new HashSet<MySQLBufferConfiguration>(Arrays.asList(
                new MySQLBufferConfiguration(RequestSegmentDataV2Type.RSDv2_SUMMARY.name(), (int) Math.ceil((totalBufferSizeMb * 0.2))),
                new MySQLBufferConfiguration(RequestSegmentDataV2Type.RSDv2_BLOB.name(), (int) Math.ceil((totalBufferSizeMb * 0.2))),
                new MySQLBufferConfiguration(RequestSegmentDataV2Type.RSDv2_EXITCALL.name(), (int) Math.ceil((totalBufferSizeMb * 0.2))),
                new MySQLBufferConfiguration(RequestSegmentDataV2Type.RSDv2_PROPERTIES.name(), (int) Math.ceil((totalBufferSizeMb * 0.2))),
                new MySQLBufferConfiguration(RequestSegmentDataV2Type.RSDv2_PARENT_MAP.name(),
                        (int) Math.ceil((totalBufferSizeMb * 0.2)))

        ));
        // Shares its flush interval with the RSD writer, since both read
        // getSnapshotsMySQLFlushInterval.
        return new MySQLWriterConfiguration(SnapshotType.RSD_V2.name(), writerThreadsCount, configManager.getSnapshotsMySQLFlushInterval(),
                bufferConfigSet);
    }

    private static MySQLWriterConfiguration buildPSDWriterConfig(IConfigurationManagerInternal configManager) {

        int writerThreadsCount = 4;

        /* Init PSD writer */
        int totalBufferSizeMb = configManager.getProcessSnapshotsBufferSize();
        if (totalBufferSizeMb <= 0)
            totalBufferSizeMb = 1; // 1mb default value
        // Same 20/20/20/40 split and 1 MB floor as the RSD writer, but sized from the process
        // snapshot setting.
        MySQLBufferConfiguration procSnapAllocationBuffer = new MySQLBufferConfiguration(
                ProcessSnapshotDataType.PROCESS_SNAPSHOT_ALLOCATION_DATA.name(), (int) Math.ceil((totalBufferSizeMb * 0.2)));
        MySQLBufferConfiguration procSnapBtCallsBuffer = new MySQLBufferConfiguration(
                ProcessSnapshotDataType.PROCESS_SNAPSHOT_BT_CALLS.name(), (int) Math.ceil((totalBufferSizeMb * 0.2)));
        MySQLBufferConfiguration procSnapPropsBuffer = new MySQLBufferConfiguration(
                ProcessSnapshotDataType.PROCESS_SNAPSHOT_PROPERTIES.name(), (int) Math.ceil((totalBufferSizeMb * 0.2)));
        MySQLBufferConfiguration procSnapBuffer = new MySQLBufferConfiguration(
                ProcessSnapshotDataType.PROCESS_SNAPSHOT_SUMMARY.name(), (int) Math.ceil((totalBufferSizeMb * 0.4)));
        Set<MySQLBufferConfiguration> bufferConfigSet = new HashSet<>(Arrays.asList(
                procSnapAllocationBuffer, procSnapBtCallsBuffer, procSnapPropsBuffer, procSnapBuffer));
        return new MySQLWriterConfiguration(SnapshotType.PSD.name(), writerThreadsCount, configManager.getProcessSnapshotsMySQLFlushInterval(),
                bufferConfigSet);
    }

    private static MySQLWriterConfiguration buildMSDWriterConfig(IConfigurationManagerInternal configManager) {

        int writerThreadsCount = 4;

        /* Init MSD writer */
        int totalBufferSizeMb = configManager.getMachineSnapshotsBufferSize();
        // Machine snapshots use a single summary buffer that takes the whole configured size, with
        // the same 1 MB floor applied inline.
        MySQLBufferConfiguration machineSnapshotBuffer = new MySQLBufferConfiguration(MachineSnapshotDataType.MACHINE_SNAPSHOT_SUMMARY.name(),
                totalBufferSizeMb <= 0 ? 1 : totalBufferSizeMb);
        return new MySQLWriterConfiguration(SnapshotType.MSD.name(), writerThreadsCount, configManager.getMachineSnapshotsMySQLFlushInterval(),
                new HashSet<>(Collections.singletonList(machineSnapshotBuffer)));
    }
}
