package com.fenvetra.ee.controller.beans.agent.db;

import com.fenvetra.ee.controller.util.SequenceGeneratorException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.hibernate.engine.SessionImplementor;

/**
* Custom sequence generator based on the concept of buckets.
* <p/>
* In a traditional sequence, the process is as follows: (1) verify id is available, and (2) update direct source to
* reflect newly used value. The issue with the traditional mechanism (in non-pessimistic transaction isolation levels)
* is that a concurrent TxN can satisfy (1), but then TxN2 can update the value (commit), and when TxN goes to commit
* it tries to reuse the value.
* <p/>
* The custom sequence generator reads and updates the sequence and verifies the range is available each within an
* isolated transaction.
*/
public class CustomSequenceGenerator
{

    private long bucketSize;

    private long allocationSize;

    private static final String GET_SEQUENCE_VALUE_QUERY = "select seq_value from sequence where seq_name = ?";
    /**
     * The stored value is in allocation units: new value 5000 with allocation size 50 stores 100.
     */
    private static final String UPDATE_SEQUENCE_QUERY = "update sequence set seq_value = (%d div %d) where seq_name = ?";


    public CustomSequenceGenerator(long bucketSize, int allocationSize)
    {
        // Bucket boundaries must fall on allocation boundaries: bucket 1000 with allocation 50
        // passes, and 1000 with 300 throws. An allocation size of 0 throws ArithmeticException.
        if (bucketSize % allocationSize != 0)
        {
            throw new IllegalStateException("Allocation size needs to align with bucket size");
        }
        this.bucketSize = bucketSize;
        this.allocationSize = allocationSize;
    }

    /**
     * Helper method that gets the next bucket value
     * @param sessionImplementor
     * @param tableName
     * @return the stored sequence value multiplied by the allocation size
     */
    public long getSequenceValue(SessionImplementor sessionImplementor, String tableName) {
        // Reads in its own transaction, so the value seen does not depend on the caller's
        // transaction.
        return new IsolatedTransactionHelper(sessionImplementor).runWithinIsolatedTransaction(connection -> {
            try {
                try (PreparedStatement st = connection.prepareStatement(GET_SEQUENCE_VALUE_QUERY)) {
                    st.setString(1, tableName);
                    try (ResultSet rs = st.executeQuery()) {
                        // If no row matches the table, getLong fails with SQLException, and that
                        // surfaces as SequenceGeneratorException.
                        rs.next();
                        // Converts back from allocation units: stored 100 with allocation size 50
                        // gives 5000.
                        return (rs.getLong(1) * allocationSize);
                    }
                }
            }catch(SQLException e) {
                throw new SequenceGeneratorException(e);
            }
        });
    }

    /**
     * This actually updates the value in the global sequence to use for range verification
     * @param sessionImplementor
     * @param newValue
     * @param tableName
     */
    public void updateSequenceValue(SessionImplementor sessionImplementor, long newValue, String tableName) {
        // Only multiples of the allocation size are stored, so the division in the update is
        // exact.
        if (newValue % allocationSize != 0) {
            throw new IllegalArgumentException("Unable to set sequence value to " + newValue + " due to allocation size misalignment.");
        }

        new IsolatedTransactionHelper(sessionImplementor).runWithinIsolatedTransaction(connection -> {
            try (PreparedStatement st = connection.prepareStatement(String.format(UPDATE_SEQUENCE_QUERY, newValue, allocationSize))) {
                st.setString(1, tableName);
                st.execute();
                return null;
            } catch (SQLException e) {
                throw new SequenceGeneratorException(e);
            }

        });
    }

    /**
     * The range counts as available when the given query returns no rows. The query runs in its
     * own transaction.
     */
    public boolean isRangeAvailableInTables(SessionImplementor sessionImplementor, String sql) {
        return !hasResults(sessionImplementor, sql);
    }

    private boolean hasResults(SessionImplementor sessionImplementor, String sql) {
        return new IsolatedTransactionHelper(sessionImplementor).runWithinIsolatedTransaction(connection -> {
            try {
                try (PreparedStatement stmt = connection.prepareStatement(sql);
                     ResultSet rs = stmt.executeQuery()) {
                    return rs.next();
                }
            } catch (SQLException e) {
                throw new SequenceGeneratorException(e);
            }
        });
    }

    public long getBucketSize() {
        return bucketSize;
    }

    public void setBucketSize(long bucketSize) {
        this.bucketSize = bucketSize;
    }

    public long getAllocationSize() {
        return allocationSize;
    }
}
