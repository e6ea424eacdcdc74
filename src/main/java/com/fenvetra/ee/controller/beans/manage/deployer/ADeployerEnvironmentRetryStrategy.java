/*
 * Gives retry settings for work on deployer environment entities. It reports 30 as the maximum
 * retry count and asks for a retry only when a stale-state, optimistic-lock or EJB exception
 * appears anywhere in the caught exception's cause chain.
 */
package com.fenvetra.ee.controller.beans.manage.deployer;

import com.fenvetra.ee.controller.beans.model.ARandomRetryStrategy;
import com.fenvetra.ee.controller.entity.DeployerEnvironmentEntity;

import javax.ejb.EJBException;
import javax.persistence.OptimisticLockException;

import org.hibernate.StaleObjectStateException;

public abstract class ADeployerEnvironmentRetryStrategy extends ARandomRetryStrategy<DeployerEnvironmentEntity> {
    @Override
    public int getMaxRetries() {
        return 30;
    }

    @Override
    public boolean retryThisException(Exception caughtException) {
        Throwable currentException = caughtException;
        // Walks the cause chain until it reaches null, so a lock failure wrapped inside other
        // exceptions still counts.
        while (currentException != null) {
            if (currentException instanceof StaleObjectStateException || currentException instanceof OptimisticLockException || currentException instanceof EJBException) {
                return true;
            }
            currentException = currentException.getCause();
        }
        return false;
    }
}
