/*
 * Re-encrypts the stored passwords of HTTP request action plans that use BASIC auth and have no
 * encryption scheme yet. run opens one connection, streams the matching rows into a map of plan id
 * to password, and hands each batch to encryptPasswordForPlanIds. That method rewrites each row
 * with an SCS-encrypted value or, failing that, a jasypt basic-encrypted one, and records which
 * scheme it used. runMigration submits the task to a caller-supplied executor, waits for it, and
 * sets a migration-done configuration value once it completes normally. The volatile stopTask
 * flag, which another thread may set, ends the row loop and makes pending batches return without
 * work.
 */
package com.fenvetra.ee.controller.beans.agent;

import com.appdynamics.platform.scs.IScsDecryptionUtilityManager;
import com.fenvetra.ee.controller.api.constants.HttpRequestActionAuthEncScheme;
import com.fenvetra.ee.controller.api.constants.HttpRequestActionAuthType;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.Markers;
import com.fenvetra.ee.controller.beans.logging.RepetitiveMessageLogManager;
import com.fenvetra.ee.controller.beans.logging.RepetitiveMessageLogger;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;
import com.fenvetra.ee.controller.entity.HttpRequestActionPlanEntity;
import com.fenvetra.ee.util.clock.ClockUtils;
import com.fenvetra.ee.util.scs.SCSDecryptionUtilityManager;

import java.security.GeneralSecurityException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.sql.DataSource;

import org.apache.commons.lang.StringUtils;
import org.jasypt.util.text.BasicTextEncryptor;
import org.slf4j.Marker;
import org.slf4j.MarkerFactory;

public class HttpRequestActionPlanPasswordEncryptionTask implements Runnable {
    private static final String UTF8 = "UTF8";
    /**
     * Marker for per-row and per-batch SQL update failures; it is also one of the two markers
     * handed to the logger below.
     */
    private static final Marker SQL_EXCEPTION_DURING_UPDATE = MarkerFactory.getMarker("SQL_EXCEPTION_DURING_UPDATE");
    private static final RepetitiveMessageLogger logger = (RepetitiveMessageLogger) RepetitiveMessageLogManager.getLogger(HttpRequestActionPlanPasswordEncryptionTask.class.getName(), 2, TimeUnit.MINUTES.toMillis(1L), new Marker[] { SQL_EXCEPTION_DURING_UPDATE, Markers.SCS_ENCRYPTOR });
    /**
     * Shared SCS utility, asked for each row whether SCS is enabled and then used to encrypt.
     */
    private static final IScsDecryptionUtilityManager encryptionUtilityManager = SCSDecryptionUtilityManager.getInstance();
    private DataSource dataSource;
    public static final String HTTP_REQUEST_ACTION_PLAN_TABLE_MIGRATION_THREAD = "httpRequestActionPlanTableMigrationThread";
    /**
     * Volatile so that a stop request made by the thread waiting in runMigration is seen by the
     * worker thread executing run.
     */
    private volatile boolean stopTask;

    public HttpRequestActionPlanPasswordEncryptionTask(DataSource dataSource) {
        this.dataSource = dataSource;
        stopTask = false;
    }

    public void setStopTask() {
        stopTask = true;
    }

    /**
     * Writes each non-empty password in the batch back to its row, trying SCS first and then the
     * basic scheme. Failures are logged per row and never stop the rest of the batch. The updates
     * run on the same connection that still holds run's open result set.
     */
    private void encryptPasswordForPlanIds(Map<Long, String> planIdVsPassword, Connection connection) throws SQLException {
        logger.info(Markers.SCS_ENCRYPTOR, "ID000412: Updating " + planIdVsPassword.size() + " batch of http request action plans");
        // A stop request made before this call skips the whole batch, but one made while the loop
        // below is running does not interrupt it.
        if (stopTask) {
            return;
        }
        for (Map.Entry<Long, String> entry : planIdVsPassword.entrySet()) {
            String authPassword = entry.getValue();
            // Null or empty passwords are left as they are, so those rows keep scheme NONE.
            if (StringUtils.isEmpty(authPassword)) continue;
            if (HttpRequestActionPlanPasswordEncryptionTask.encryptionUtilityManager.isScsEnabled()) {
                try {
                    try {
                        // If encryption throws GeneralSecurityException, the SCS update is skipped
                        // and the row goes on to the basic path below.
                        String encryptedPassword = HttpRequestActionPlanPasswordEncryptionTask.encryptionUtilityManager.encryptPlainText(authPassword);
                        Statement statement = connection.createStatement();
                        Throwable statementError = null;

                        try {
                            // Tagging the row SCS takes it out of run's selection, which only
                            // picks rows whose scheme is NONE.
                            statement.executeUpdate("update http_request_action_plan p set p.auth_password = '" + encryptedPassword + "', p.auth_password_encryption_scheme='" + HttpRequestActionAuthEncScheme.SCS.name() + "' where p.id = " + entry.getKey());
                        } catch (Throwable t) {
                            statementError = t;
                            throw t;
                        } finally {
                            // Hand-written equivalent of try-with-resources: an error while
                            // closing is attached as suppressed to the update error instead of
                            // replacing it.
                            if (statement != null) if (statementError != null) try {
                                statement.close();
                            } catch (Throwable closeError) {
                                statementError.addSuppressed(closeError);
                            }
                            else statement.close();
                        }

                        // Reached only when the SCS update succeeded, so this row skips the basic
                        // path.
                        continue;
                    } catch (SQLException sqlException) {
                        // After a failed SCS update the row falls through and is written again
                        // with the basic scheme.
                        logger.error(HttpRequestActionPlanPasswordEncryptionTask.SQL_EXCEPTION_DURING_UPDATE, "ID000412: Error occurred updating http request action plan ID " + entry.getKey(), sqlException);
                    }
                } catch (GeneralSecurityException cryptoOperationFailureException) {
                    logger.error(Markers.SCS_ENCRYPTOR, "ID000412 Unable to encrypt HTTP action password for plan ID" + entry.getKey(), cryptoOperationFailureException);
                }
            }
            // Falls back to basic encryption when SCS is disabled or the SCS update failed
            try {
                // A new encryptor is built for each row and keyed with the value
                // HttpRequestActionPlanEntity supplies for the BASIC scheme.
                BasicTextEncryptor textEncryptor = new BasicTextEncryptor();
                textEncryptor.setPassword(HttpRequestActionPlanEntity.getBasicEncKey());
                String encryptedPassword = textEncryptor.encrypt(authPassword);
                try {
                    Statement statement = connection.createStatement();
                    Throwable statementError = null;

                    try {
                        // Tagging the row BASIC also removes it from the NONE selection.
                        statement.executeUpdate("update http_request_action_plan p set p.auth_password = '" + encryptedPassword + "', p.auth_password_encryption_scheme='" + HttpRequestActionAuthEncScheme.BASIC.name() + "' where p.id = " + entry.getKey());
                    } catch (Throwable t) {
                        statementError = t;
                        throw t;
                    } finally {
                        if (statement != null) if (statementError != null) try {
                            statement.close();
                        } catch (Throwable closeError) {
                            statementError.addSuppressed(closeError);
                        }
                        else statement.close();
                    }
                } catch (SQLException sqlException) {
                    logger.error(HttpRequestActionPlanPasswordEncryptionTask.SQL_EXCEPTION_DURING_UPDATE, "ID000412: Error occurred updating http request action plan ID " + entry.getKey(), sqlException);
                }
            } catch (Exception e) {
                logger.error(Markers.SCS_ENCRYPTOR, "ID000412 Unable to base64 encoding HTTP action password for plan ID" + entry.getKey(), e);
            }
        }

    }

    /**
     * Reads the id and password of each plan with scheme NONE and auth type BASIC in one pass and
     * encrypts them in batches, all on a single connection that is closed on every path.
     */
    @Override
    public void run() {
        try {
            Connection connection = dataSource.getConnection();
            Throwable connectionError = null;

            try {
                Statement statement = connection.createStatement();
                Throwable statementError = null;

                try {
                    Map<Long, String> planIdVsPassword = new HashMap<>();
                    ResultSet set = statement.executeQuery("select p.id, p.auth_password from http_request_action_plan p where auth_password_encryption_scheme='" + HttpRequestActionAuthEncScheme.NONE.name() + "' AND auth_type='" + HttpRequestActionAuthType.BASIC.name() + "'");
                    Throwable resultSetError = null;

                    try {
                        // stopTask is checked after each next(), so a stop request ends reading at
                        // the following row. The final flush below then returns without updating,
                        // because encryptPasswordForPlanIds checks the same flag.
                        while (set.next() && !stopTask) {
                            long planId = set.getLong(1);
                            String authPassword = set.getString(2);
                            planIdVsPassword.put(planId, authPassword);
                            // A batch is flushed only once it holds more than 10,000 entries, so a
                            // full batch has 10,001 rows. For 25,000 matching rows, flushes happen
                            // at rows 10,001 and 20,002, and the remaining 4,998 go to the final
                            // flush.
                            if (planIdVsPassword.size() > 10000) {
                                try {
                                    encryptPasswordForPlanIds(planIdVsPassword, connection);
                                } catch (SQLException sqlException) {
                                    // A batch-level SQL error is logged and reading continues with
                                    // the next batch.
                                    logger.error(HttpRequestActionPlanPasswordEncryptionTask.SQL_EXCEPTION_DURING_UPDATE, "ID000412: Error occurred updating http request action plan table", sqlException);
                                }

                                // The map is cleared whether the batch succeeded or not, so failed
                                // rows are not retried in this run. They keep scheme NONE and
                                // match the select again if the task runs again.
                                planIdVsPassword.clear();
                            }
                        }
                        // Flushes the last partial batch, which is below the size limit.
                        if (!planIdVsPassword.isEmpty()) {
                            try {
                                encryptPasswordForPlanIds(planIdVsPassword, connection);
                            } catch (SQLException sqlException) {
                                logger.error(HttpRequestActionPlanPasswordEncryptionTask.SQL_EXCEPTION_DURING_UPDATE, "ID000412: Error occurred updating http request action plan table", sqlException);
                            }
                        }
                    } catch (Throwable t) {
                        resultSetError = t;
                        throw t;
                    } finally {
                        if (set != null) if (resultSetError != null) try {
                            set.close();
                        } catch (Throwable closeError) {
                            resultSetError.addSuppressed(closeError);
                        }
                        else set.close();
                    }
                } catch (Throwable t) {
                    statementError = t;
                    throw t;
                } finally {
                    if (statement != null) if (statementError != null) try {
                        statement.close();
                    } catch (Throwable closeError) {
                        statementError.addSuppressed(closeError);
                    }
                    else statement.close();
                }
            } catch (Throwable t) {
                connectionError = t;
                throw t;
            } finally {
                if (connection != null) if (connectionError != null) try {
                    connection.close();
                } catch (Throwable closeError) {
                    connectionError.addSuppressed(closeError);
                }
                else connection.close();
            }
        } catch (SQLException exc) {
            // Errors from getting the connection, running the select, reading rows or closing end
            // here and are logged, not rethrown, so run returns normally.
            logger.error(Markers.SCS_ENCRYPTOR, "ID000412: Exception occurred when creating connection", exc);
        }

    }

    /**
     * Blocks the caller until the task ends. The done flag is written afterwards only when the task
     * completed normally.
     */
    public static void runMigration(final IConfigurationManagerInternal configMgr, final DataSource dataSource, final ExecutorService httpRequestActionPlanTaskExecutorService) {
        long startTimeMigrate = ClockUtils.getCurrentTime();
        logger.info(Markers.SCS_ENCRYPTOR, "ID000412 HttpRequestActionPlanPasswordEncryptionTask STARTED");
        HttpRequestActionPlanPasswordEncryptionTask task = new HttpRequestActionPlanPasswordEncryptionTask(dataSource);
        // Used only to wait for run to finish and to observe how it ended.
        Future future = httpRequestActionPlanTaskExecutorService.submit(task);

        boolean completed = false;
        try {
            // Blocks the calling thread until run returns. An unchecked exception escaping run
            // arrives as ExecutionException and is handled by the general catch below.
            future.get();
            completed = true;
        } catch (InterruptedException | CancellationException ex) {
            // When the waiting thread is interrupted or the future is cancelled, the stop flag is
            // set so the worker, which may still be running, quits at its next row or batch.
            task.setStopTask();
            logger.error(Markers.SCS_ENCRYPTOR, "ID000412 HttpRequestActionPlanPasswordEncryptionTask cancelled/interrupted");
        } catch (Exception e) {
            logger.error(Markers.SCS_ENCRYPTOR, "ID000412 HttpRequestActionPlanPasswordEncryptionTask failed with exception " + e.getMessage());
        }

        if (completed) try {
            configMgr.setConfigurationValueInternal("appdynamics.http_request_action_plan.table.migration.done", "true", false);
        } catch (ServerException e) {
            logger.error(Markers.SCS_ENCRYPTOR, "ID000412 Unable to update appdynamics.http_request_action_plan.table.migration.done to true");
        }

        // The time is measured from before submission, so it includes any time the task spent
        // queued in the executor.
        logger.info(Markers.SCS_ENCRYPTOR, "ID000412 HttpRequestActionPlanPasswordEncryptionTask DONE in {0} msec", ClockUtils.getCurrentTime() - startTimeMigrate);
    }
}
