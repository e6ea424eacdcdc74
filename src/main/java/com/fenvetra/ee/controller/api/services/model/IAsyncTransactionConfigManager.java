/*
 * Declares operations on async transaction configs and on the links between a config and a set of
 * business transaction ids, all keyed by config id or application id; each method declares
 * ServerException.
 */
package com.fenvetra.ee.controller.api.services.model;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.fenvetra.ee.controller.api.dto.AsyncTransactionConfig;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

@AS3CodeGen(exclude = true)
public interface IAsyncTransactionConfigManager
{
    /**
     * Business transaction ids are varargs, so a config can be created with none, one, or an array
     * of them.
     */
    AsyncTransactionConfig createAsyncTransactionConfig(final AsyncTransactionConfig asyncTransConfig, final long... businessTransactionIds)
            throws ServerException;

    /**
     * Takes the same varargs id form as creation.
     */
    void setBusinessTransactionsUsingAsyncTransactionConfig(final long asyncTransactionConfigId, final long... businessTransactionIds)
            throws ServerException;

    long[] getBusinessTransactionsUsingAsyncTransactionConfig(final long asyncTransactionConfigId)
            throws ServerException;

    AsyncTransactionConfig getConfigById(final long asyncTransactionConfigId)
            throws ServerException;

    AsyncTransactionConfig updateConfig(final AsyncTransactionConfig asyncTransConfig)
            throws ServerException;

    AsyncTransactionConfig[] getConfigsForApplication(final long applicationId)
            throws ServerException;

    void deleteAsyncTransactionConfig(final long asyncTransactionConfigId)
            throws ServerException;
}
