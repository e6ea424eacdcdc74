package com.fenvetra.ee.controller.beans;

import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.entity.AEntity;

/**
 * T is the entity type returned by doEntityUpdate. Retries apply only to OptimisticLockException,
 * up to getMaxNumberTries attempts.
 */
public interface IEntityUpdateStrategy<T extends AEntity> 
{
	// Defines the maximum number of times the doEntityUpdate() should be retried if the method throws an OptimisticLockException and
	// still be expected to succeed.
	public int getMaxNumberTries();
	
	// A value greater than zero indicates the amount of time the thread should sleep before trying to call doEntityUpdate() again
	public long getSleepTimeBetweenTries();
	
	// Performs the entity update
	public T doEntityUpdate() throws ServerException;
	
	// When the maximum number of tries has been exceeded (and OptimisticLockException has been thrown), this method is called
	// and the string will be wrapped in a ServerException
	public String getFailureMessage();
}
