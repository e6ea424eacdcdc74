package com.fenvetra.ee.controller.beans;

import com.fenvetra.ee.controller.api.exceptions.ServerException;

/**
 * T is the result of doTransaction. retryThisException decides for each failure whether another
 * attempt is made, bounded by getMaxRetries.
 */
public interface ITransactionRetryStrategy<T>
{
    // Defines the maximum number of times this transaction attempt should be retried 
    // before a ServerException is thrown to the caller.
    public int getMaxRetries();
        
    // Before re-trying the transaction, the retry manager can sleep the thread for a specified amount of
    // time.  Passing in the retry #.
    public long getSleepTimeForNextRetry(int currentRetrySeq);
    
    // This is the transaction
    public T doTransaction() throws ServerException;
    
    // Based on the exception, evaluate if this particular usage of the strategy requires a retry or not.
    public boolean retryThisException(Exception ex);
}
