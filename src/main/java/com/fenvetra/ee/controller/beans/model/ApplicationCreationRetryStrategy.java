package com.fenvetra.ee.controller.beans.model;

import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.ContextImpl;

import java.sql.SQLException;

/**
 * Creating an app can result in an SQLException with state 40001
 * (deadlock). In this case the creation is retried up to 10 times.
 */
public class ApplicationCreationRetryStrategy extends
        ARandomRetryStrategy<Application> {

	private IApplicationManagerInternal appManager;
    private Application object;
    private static final String DEADLOCK = "40001";

    /**
     * The app manager is resolved once, from the global context, when the strategy is built.
     */
    public ApplicationCreationRetryStrategy(Application object) {
        appManager = ContextImpl.getInstance().getGlobalBeanInstance(IApplicationManagerInternal.class);
        this.object = object;
    }

    /**
     * Total bound on retries for a deadlocked creation.
     */
    @Override
    public int getMaxRetries() {
        return 10;
    }

    @Override
    public Application doTransaction() throws ServerException {
        return appManager.createApplicationNewTx(object);
    }

	/*
     * Routine to identify deadlock using the SQLException-40001 code
	 */
    @Override
    public boolean retryThisException(Exception caughtException) {
        // Walks the whole cause chain. An SQLException with another state does not stop the walk;
        // the first SQLException with state 40001 triggers a retry.
        Throwable currentException = caughtException;
        boolean retry = false;
        while (currentException != null) {
            if (currentException instanceof SQLException) {
                String sqlState = ((SQLException) currentException).getSQLState();
                if (sqlState != null && sqlState.equals(DEADLOCK)) {
                    retry = true;
                    break; // from while loop.
                }
            }
            // digest the exception chain to find the SQLException
            currentException = currentException.getCause();
        }
        return retry;
    }

}
