/*
 * Creates a user preference idempotently under retry. Each attempt first looks for a preference
 * that matches on owner id, entity type, entity id, key type and name, and returns it if found.
 * Otherwise it creates the preference in a new transaction. A constraint violation anywhere in the
 * exception's cause chain marks the failure as retryable, up to three retries.
 */
package com.fenvetra.ee.controller.beans.model;

import com.fenvetra.ee.controller.api.dto.preferences.UserPreference;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.ContextImpl;

import java.util.logging.Logger;

import org.hibernate.exception.ConstraintViolationException;

public class UserPreferenceCreationRetryStrategy extends ARandomRetryStrategy<UserPreference> {
    private static final Logger log = Logger.getLogger(UserPreferenceCreationRetryStrategy.class.getName());

    private static final int NUMBER_OF_MAX_RETRIES = 3;
    /**
     * The manager is taken from the global context when the strategy is constructed, not on each
     * attempt.
     */
    private final IUserPreferenceManagerInternal userPrefMgr = ContextImpl.getInstance()
            .getGlobalBeanInstance(IUserPreferenceManagerInternal.class);

    private final UserPreference userPref;

    public UserPreferenceCreationRetryStrategy(UserPreference userPref) {
        this.userPref = userPref;
    }

    @Override
    public int getMaxRetries() {
        return NUMBER_OF_MAX_RETRIES;
    }

    @Override
    public UserPreference doTransaction() throws ServerException {
        UserPreference existingUserPref = userPrefMgr.getUserPreferenceWithUniquenessConstraints(userPref.getOwner().getId(),
                userPref.getPreferenceKey().getEntityDefinition().getEntityType(),
                userPref.getPreferenceKey().getEntityDefinition().getEntityId(), userPref.getPreferenceKey().getType(), userPref
                        .getName());
        // If an earlier attempt or a concurrent writer already inserted the row, returning it here
        // avoids a second insert and another constraint violation.
        if (existingUserPref != null) {
            log.info("Returning already created entity.");
            return existingUserPref;
        }
        return userPrefMgr.createUserPreferenceNewTx(userPref);
    }

    @Override
    public boolean retryThisException(Exception caughtException) {
        Throwable currentException = caughtException;
        // Walks the whole cause chain, so a ServerException wrapping a Hibernate
        // ConstraintViolationException still counts as retryable.
        while (currentException != null) {
            if (currentException instanceof ConstraintViolationException) {
                return true;
            }
            currentException = currentException.getCause();
        }
        return false;
    }
}
