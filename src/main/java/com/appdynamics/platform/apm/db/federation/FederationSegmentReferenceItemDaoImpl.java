/*
 * Resolves which snapshot GUID belongs to a parent snapshot and exit sequence. It queries a live
 * mapping table and then its archive over plain JDBC, and it copies live mappings into the
 * archive. Each query opens its own connection from the injected DataSource. SQL failures are
 * logged and swallowed, so callers see an empty Optional or no effect rather than an exception.
 */
package com.appdynamics.platform.apm.db.federation;

import com.appdynamics.platform.ControllerDataSource;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.beans.Markers;
import com.fenvetra.ee.controller.beans.logging.RepetitiveMessageLogManager;
import com.fenvetra.ee.controller.entity.AEntity;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.Marker;

public class FederationSegmentReferenceItemDaoImpl implements FederationSegmentReferenceItemDao {
    private final DataSource dataSource;
    /**
     * Static logger created through RepetitiveMessageLogManager and tagged with the federated
     * snapshot fetching marker; both warnings in this class go through it.
     */
    private static final Logger repetitiveMessageLogger = RepetitiveMessageLogManager.getLogger(FederationSegmentReferenceItemDaoImpl.class.getName(), 2, TimeUnit.MINUTES.toMillis(1), new Marker[]{Markers.FEDERATED_SNAPSHOT_FETCHING});

    @Inject
    FederationSegmentReferenceItemDaoImpl(@ControllerDataSource DataSource dataSource) {
        this.dataSource = dataSource;
    }

    private Optional<String> getRsdGuidForParentSnapshotFromTable(String tableName, String parentSnapshotGuid, String parentSnapshotSequence) {
        // Lookups match a SHA-1 of the sequence, computed by
        // AEntity.computeSha1ForStringLowerCase, against the stored
        // parent_snapshot_exit_sequence_sha1 column.
        String parentSnapshotSequenceSha1 = AEntity.computeSha1ForStringLowerCase(parentSnapshotSequence);
        // The table name is formatted into the SQL because placeholders cannot bind identifiers;
        // the callers in this class pass only the two fixed mapping table names.
        String sql = String.format("select snapshot_guid from %s where parent_snapshot_guid = ? and parent_snapshot_exit_sequence_sha1 = ?", tableName);
        try (Connection connection = dataSource.getConnection();
             PreparedStatement statement = connection.prepareStatement(sql)) {
            statement.setString(1, parentSnapshotGuid);
            statement.setString(2, parentSnapshotSequenceSha1);
            try (ResultSet resultSet = statement.executeQuery()) {
                // Only the first matching row's snapshot_guid is read, and the query sets no
                // ordering.
                if (resultSet.next()) {
                    return Optional.of(resultSet.getString(1));
                } else {
                    return Optional.empty();
                }
            }
        } catch (SQLException ex) {
            repetitiveMessageLogger.warn(Markers.FEDERATED_SNAPSHOT_FETCHING, "Failed to fetch snapshot GUID for parent snapshot GUID: {}, sequence counter: {}, sequence counter sha1: {}. Error details: {}",
                    parentSnapshotGuid, parentSnapshotSequence, parentSnapshotSequenceSha1, ex.getMessage());
        }

        // Reached only after a SQLException, so a database failure looks the same to callers as a
        // missing mapping.
        return Optional.empty();
    }

    @Override
    public Optional<String> getRsdGuidForParentSnapshot(String parentSnapshotGuid, String parentSnapshotSequence) {
        // The live table is checked first and the archive only on a miss, so a found mapping costs
        // one query and a miss costs two.
        Optional<String> guidInMappingTable = getRsdGuidForParentSnapshotFromTable("parent_snapshot_to_rsd_mapping", parentSnapshotGuid, parentSnapshotSequence);
        if (guidInMappingTable.isPresent()) {
            return guidInMappingTable;
        }

        Optional<String> guidInArchiveMappingTable = getRsdGuidForParentSnapshotFromTable("parent_snapshot_to_rsd_mapping_archive", parentSnapshotGuid, parentSnapshotSequence);
        return guidInArchiveMappingTable;
    }

    @Override
    public void archiveParentSnapshotToRsdGuiMapping(String snapshotGuid) {
        // INSERT ... SELECT copies every live row with this snapshot_guid into the archive table,
        // column for column. Rows are not removed from the live table, and when nothing matches,
        // nothing is inserted.
        String sql = String.format("insert into %s (ts_ms, parent_snapshot_guid, parent_snapshot_exit_sequence, parent_snapshot_exit_sequence_sha1, snapshot_guid, rsd_id) " +
                        "select ts_ms, parent_snapshot_guid, parent_snapshot_exit_sequence, parent_snapshot_exit_sequence_sha1, snapshot_guid, rsd_id from %s where snapshot_guid = ?",
                "parent_snapshot_to_rsd_mapping_archive", "parent_snapshot_to_rsd_mapping");
        try (Connection connection = dataSource.getConnection();
             PreparedStatement statement = connection.prepareStatement(sql)) {
            statement.setString(1, snapshotGuid);
            statement.executeUpdate();
        } catch (SQLException ex) {
            repetitiveMessageLogger.warn(Markers.FEDERATED_SNAPSHOT_FETCHING, "Failed to archive snapshot with Guid: {} - Error details: {}", snapshotGuid, ex.getMessage());
        }
    }
}
