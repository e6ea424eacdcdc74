/*
 * Collects the SQL text a thread has run, holding one instance per thread through a ThreadLocal,
 * and later hands that list to a globally set DiagnosticHook that runs diagnostic queries. Callers
 * accumulate statements on get(), then either call diagnose on a connection they supply or call
 * diagnoseAsync. diagnoseAsync copies the list into a new instance and runs it on a pool thread
 * with its own connection. Both paths clear the caller's list. The static helpers format a result
 * set as pipe-separated text for the log.
 */
package com.fenvetra.ee.controller.beans.agent.db;

import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.util.logging.ILogger;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.logging.Logger;

import javax.sql.DataSource;

/**
 * Collects SQL statements per thread and runs diagnostic queries for them
 * through a pluggable hook.
 */
public class SqlDiagnostics {
    /**
     * The platform line separator, not a fixed CR LF pair.
     */
    final static String CR_LF = String.format("%n");
    final static char COL_SEPARATOR = '|';
    /**
     * Read once when the class loads, so later changes to the flag have no effect here.
     */
    final static boolean FEATURE_ENABLED = ControllerFlags.getInstance().isSqlDiagnosticsEnabled();
    /**
     * Each thread lazily gets its own instance, so accumulate needs no locking.
     */
    private final static ThreadLocal<SqlDiagnostics> TLS_DIAGNOSTICS = new ThreadLocal<SqlDiagnostics>() {
        @Override
        protected SqlDiagnostics initialValue() {
            return new SqlDiagnostics();
        }
    };
    /**
     * Shared by all threads; volatile so a hook set on one thread is seen by the others.
     */
    private static volatile DiagnosticHook diagnosticHook;
    private final ArrayDeque<String> sqls;
    private final String id;

    private SqlDiagnostics() {
        this(new ArrayDeque<String>(4));
    }

    private SqlDiagnostics(ArrayDeque<String> sqls) {
        this.sqls = sqls;
        // For example SqlDiagnostics_42_ followed by the milliseconds. The thread id is that of
        // the creating thread, so the copy made by diagnoseAsync carries the caller's thread id.
        this.id = SqlDiagnostics.class.getSimpleName() + "_" +
                Thread.currentThread().getId() + "_" + System.currentTimeMillis();
    }

    public static DiagnosticHook getDiagnosticHook() {
        return diagnosticHook;
    }

    public static void setDiagnosticHook(DiagnosticHook diagnosticHook) {
        SqlDiagnostics.diagnosticHook = diagnosticHook;
        Logger.getLogger(SqlDiagnostics.class.getName()).info(
                SqlDiagnostics.class.getSimpleName() + " is " + (FEATURE_ENABLED ? "enabled" : "disabled")
        );
    }

    public static SqlDiagnostics get() {
        return TLS_DIAGNOSTICS.get();
    }

    /**
     * Run a query and log a pipe separated result set
     *
     * @param logger   Logger
     * @param stmt     SQL statement
     * @param finalSql Final SQL statement to log and execute
     * @return Output of the query that was executed
     */
    public static String executeQuery(ILogger logger, Statement stmt, String finalSql) {
        if (logger.isDebugEnabled()) {
            logger.debug("About to execute diagnostic query:" + CR_LF + finalSql);
        }
        String output = null;
        ResultSet rs = null;
        try {
            rs = stmt.executeQuery(finalSql);
            StringBuilder sb = new StringBuilder("Diagnostic query:").append(CR_LF).
                    append(finalSql).append(CR_LF).append(CR_LF);
            rsToString(rs, sb);

            output = sb.toString();
            logger.info(output);
        } catch (Exception e) {
            logger.warn("Error occurred while executing diagnostic query:" + CR_LF + finalSql, e);
        } finally {
            PerfDataUtils.close(null, rs);
        }
        return output;
    }

    /**
     * Serialize a result set into a format similar to pipe separated text file where
     * the first row is the label of each column in the ResultSet
     */
    public static void rsToString(ResultSet rs, Appendable out) throws Exception {
        ResultSetMetaData rsmd = rs.getMetaData();
        int numCols = rsmd.getColumnCount();
        for (int i = 1; i <= numCols; i++) {
            if (i > 1) {
                out.append(COL_SEPARATOR);
            }
            out.append(rsmd.getColumnLabel(i));
        }
        out.append(CR_LF).append(CR_LF);

        while (rs.next()) {
            for (int i = 1; i <= numCols; i++) {
                if (i > 1) {
                    out.append(COL_SEPARATOR);
                }
                Object o = rs.getObject(i);
                objectToString(o, out);
            }
            out.append(CR_LF);
        }
        out.append(CR_LF);
    }

    /**
     * A byte array over 128 bytes prints only its length, such as (200 bytes); shorter ones are
     * decoded with the platform default charset, and null appends nothing.
     */
    public static void objectToString(Object o, Appendable out) throws IOException {
        if (o instanceof byte[]) {
            byte[] bytes = (byte[])o;
            if (bytes.length > 128) {
                out.append('(').append(bytes.length + "").append(" bytes)");
            } else {
                out.append(new String(bytes));
            }
        } else if (o != null) {
            out.append(o.toString());
        }
    }

    /**
     * Returns this so calls can be chained; duplicate statements are kept in order.
     */
    public SqlDiagnostics accumulate(String sql) {
        sqls.add(sql);
        return this;
    }

    /**
     * Run captured SQLs for diagnosis purposes and return a list of pre formatted results.
     * @param logger Logger
     * @param connection Database connection to run diagnostics on
     * @param queryTimeoutSecs Query timeout
     * @return the diagnostic results or null if there were none
     */
    public List<String> diagnose(ILogger logger, Connection connection, int queryTimeoutSecs) {
        // Returns null without calling the hook when the feature is off or nothing was collected.
        // The finally clears the list even if the hook throws, so stale statements do not carry
        // over to the next call.
        int size = sqls.size();
        if (!FEATURE_ENABLED || size == 0) return null;

        ArrayList<String> results = new ArrayList<String>(size * 2);
        try {
            diagnosticHook.performDiagnosis(
                    logger, connection, queryTimeoutSecs, sqls, results
            );
        } finally {
            reset();
        }
        return results.size() > 0 ? results : null;
    }

    /**
     * Does not check FEATURE_ENABLED itself; the copy's diagnose checks it on the pool thread. The
     * copy is taken before reset, so the caller's list can be reused at once while the task works
     * on its own deque.
     */
    public String diagnoseAsync(ILogger logger, DataSource dataSource, int queryTimeoutSecs) {
        SqlDiagnostics diag2 = new SqlDiagnostics(new ArrayDeque<String>(sqls));
        if (logger.isInfoEnabled()) {
            logger.info(diag2.id + " will be scheduled to run diagnostic queries asynchronously");
        }

        Executor executor = PerfDataUtils.getThreadPool();
        executor.execute(new AsyncDiagnostics(logger, dataSource, queryTimeoutSecs, diag2));
        reset();
        return diag2.id;
    }

    public void reset() {
        sqls.clear();
    }

    /**
     * Receives the queued statements and appends formatted output to results; diagnose reports an
     * empty results list as null.
     */
    public interface DiagnosticHook {
        void performDiagnosis(
                ILogger logger, Connection connection, int queryTimeoutSecs,
                Deque<String> sqls, List<String> results);
    }

    /**
     * Background asynchronous diagnostics
     */
    private static class AsyncDiagnostics implements Runnable {
        final ILogger logger;
        final DataSource dataSource;
        final int queryTimeoutSecs;
        final SqlDiagnostics diagnostics;

        private AsyncDiagnostics(ILogger logger, DataSource dataSource, int queryTimeoutSecs, SqlDiagnostics diagnostics) {
            this.logger = logger;
            this.dataSource = dataSource;
            this.queryTimeoutSecs = queryTimeoutSecs;
            this.diagnostics = diagnostics;
        }

        /**
         * Takes its own connection from the data source because it runs on another thread.
         * Throwable is caught, so errors are only logged, and the connection is closed in finally.
         */
        public void run() {
            boolean debug = logger.isDebugEnabled();
            if (debug) {
                // Logged before diagnose, which clears the list.
                logger.debug(diagnostics.id + " about to run diagnostic queries: " + CR_LF + diagnostics.sqls);
            }
            Connection connection = null;
            try {
                connection = dataSource.getConnection();
                diagnostics.diagnose(logger, connection, queryTimeoutSecs);
                if (debug) {
                    logger.debug(diagnostics.id + " completed running diagnostic queries");
                }
            } catch (Throwable t) {
                logger.warn(diagnostics.id + " encountered an error while running diagnostic queries: " + CR_LF + diagnostics.sqls, t);
            } finally {
                PerfDataUtils.close(connection);
            }
        }
    }
}
