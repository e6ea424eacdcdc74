package com.appdynamics.controller.migration.background;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Optional;

/**
 * Utility class for reading and updating entries of the sequence table during migrations.
 */
public class SequenceNumberUpgradeUtility {

    /**
     * These names go into the MessageFormat patterns below by index: {0} the value column, {1} the
     * name column, {2} the table. This gives "SELECT seq_value FROM sequence WHERE seq_name = ?".
     * MessageFormat treats single quotes as escapes, so a quoted literal added to these patterns
     * must double them.
     */
    private static final String SEQUENCE_TABLE_NAME = "sequence";
    private static final String SEQUENCE_VALUE_COLUMN = "seq_value";
    private static final String SEQUENCE_NAME_COLUMN = "seq_name";

    /**
     * Database query statement that reads the value of a named sequence.
     */
    private static final String GET_SEQUENCE_VALUE_SQL =
            MessageFormat.format("SELECT {0} FROM {2} WHERE {1} = ?", SEQUENCE_VALUE_COLUMN, SEQUENCE_NAME_COLUMN, SEQUENCE_TABLE_NAME);

    /**
     * Database query statement where the sequence value will be set
     */
    private static final String UPDATE_SEQUENCE_VALUE_SQL =
            MessageFormat.format("UPDATE {2} SET {0} = ? WHERE {1} = ?", SEQUENCE_VALUE_COLUMN, SEQUENCE_NAME_COLUMN, SEQUENCE_TABLE_NAME);

    /**
     * Retrieve the sequence value associated with the given sequence name.
     *
     * @param sequenceName  name of the sequence for which sequence value will be retrieved
     * @param connection
     * @return  sequence value of the sequence name. Empty if sequence name was not found
     *
     * @throws SQLException if a database failure occurred
     */
    public static Optional<Long> getSequenceValue(String sequenceName, Connection connection) throws SQLException {
        Optional<Long> sequenceValue = Optional.empty();
        try (PreparedStatement stmt = connection.prepareStatement(GET_SEQUENCE_VALUE_SQL)) {
            stmt.setString(1, sequenceName);
            try (ResultSet rs =stmt.executeQuery()) {
                if (rs.next()) {
                    // getLong returns 0 for a SQL NULL, so a NULL seq_value is reported as 0
                    // rather than empty.
                    sequenceValue = Optional.of(rs.getLong(1));
                }
                return sequenceValue;
            }
        }
    }

    /**
     * Modify the sequence table entry for the sequence name with the given new value.
     *
     * @param sequenceValue  new sequence value that should be set for the entry
     * @param sequenceName name of the sequence to which the new sequence value should be set
     * @param connection
     * @return true if an entry was updated, false if no value was given or no entry matched
     * @throws SQLException if a database failure occurred
     */
    public static boolean setSequenceValue(Optional<Long> sequenceValue,String sequenceName, Connection connection) throws SQLException {
        // An empty value returns false without touching the database.
        if (!sequenceValue.isPresent()) {
            return false;
        }

        try (PreparedStatement stmt = connection.prepareStatement(UPDATE_SEQUENCE_VALUE_SQL)) {
            stmt.setLong(1, sequenceValue.get());
            stmt.setString(2, sequenceName);
            // True when at least one row was reported as updated.
            return stmt.executeUpdate() != 0;
        }
    }
}
