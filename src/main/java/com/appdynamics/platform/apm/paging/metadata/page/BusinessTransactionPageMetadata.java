/*
 * Sets up the business transactions page metadata: NAME maps to the general name column, and each
 * metric type from four enum families is mapped to the page fields that need it. Callers take
 * getMappedFields for a type and pass it to shouldFetchResultColumns to decide whether that metric
 * must be fetched for the requested columns.
 */
package com.appdynamics.platform.apm.paging.metadata.page;

import com.appdynamics.platform.apm.paging.metadata.PageMetadata;
import com.appdynamics.platform.apm.paging.metadata.column.GeneralDomainColumn;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.dto.pages.bts.AllBusinessTransactionsFields;
import com.fenvetra.ee.controller.beans.agent.bt.ExtraRequestMetricType;
import com.fenvetra.ee.controller.entity.BTMetricExtendedType;
import com.fenvetra.ee.controller.entity.BTMetricType;
import com.fenvetra.ee.controller.entity.CaptureRequestMetricType;

@Singleton
public class BusinessTransactionPageMetadata extends PageMetadata<AllBusinessTransactionsFields,Enum>
{
    @Override
    protected void initializeMetadata()
    {
        registerFieldToBackendDomain(AllBusinessTransactionsFields.NAME,GeneralDomainColumn.NAME);
        // T is Enum, so keys from BTMetricType, BTMetricExtendedType, ExtraRequestMetricType and
        // CaptureRequestMetricType share one map; constants of different enum types never compare
        // equal, so they stay separate keys.
        addFieldsToBackendType( BTMetricType.AVERAGE_RESPONSE_TIME,
                AllBusinessTransactionsFields.AVERAGE_RESPONSE_TIME,
                AllBusinessTransactionsFields.RESPONSE_TIME_TREND,
                AllBusinessTransactionsFields.MAX_RESPONSE_TIME,
                AllBusinessTransactionsFields.MIN_RESPONSE_TIME);

        // PERCENTAGE_ERROR is listed under both CALLS_PER_MINUTE and ERRORS_PER_MINUTE, so
        // requesting that column alone makes both types be fetched.
        addFieldsToBackendType( BTMetricType.CALLS_PER_MINUTE,
                AllBusinessTransactionsFields.CALL_PER_MIN,
                AllBusinessTransactionsFields.CALLS,
                AllBusinessTransactionsFields.CALL_PER_MIN_TREND,
                AllBusinessTransactionsFields.PERCENTAGE_ERROR);

        // The repeated PERCENTAGE_ERROR is absorbed by the HashSet, leaving four fields for
        // ERRORS_PER_MINUTE.
        addFieldsToBackendType( BTMetricType.ERRORS_PER_MINUTE,
                AllBusinessTransactionsFields.ERRORS_PER_MIN,
                AllBusinessTransactionsFields.ERRORS_PER_MIN_TREND,
                AllBusinessTransactionsFields.TOTAL_ERRORS,
                AllBusinessTransactionsFields.PERCENTAGE_ERROR,
                AllBusinessTransactionsFields.PERCENTAGE_ERROR);

        addFieldsToBackendType( BTMetricExtendedType.AVERAGE_END_TO_END_LATENCY,
                AllBusinessTransactionsFields.END_TO_END_LATENCY_TIME,
                AllBusinessTransactionsFields.END_TO_END_LATENCY_TREND);

        addFieldsToBackendType( ExtraRequestMetricType.AVERAGE_BLOCK_TIME,
                AllBusinessTransactionsFields.BLOCK_TIME);

        addFieldsToBackendType( ExtraRequestMetricType.AVERAGE_CPU_USED_TIME,
                AllBusinessTransactionsFields.CPU_USED);

        addFieldsToBackendType( ExtraRequestMetricType.AVERATE_WAIT_TIME,
                AllBusinessTransactionsFields.WAIT_TIME);

        // Each capture request count is paired with its percentage field, so asking for either
        // column, e.g. only PERCENTAGE_SLOW_TRANSACTIONS, yields true for NUMBER_OF_SLOW.
        addFieldsToBackendType( CaptureRequestMetricType.NUMBER_OF_SLOW,
                AllBusinessTransactionsFields.SLOW_TRANSACTIONS,
                AllBusinessTransactionsFields.PERCENTAGE_SLOW_TRANSACTIONS);

        addFieldsToBackendType( CaptureRequestMetricType.STALL_COUNT,
                AllBusinessTransactionsFields.STALLED_TRANSACTIONS,
                AllBusinessTransactionsFields.PERCENTAGE_STALLED_TRANSACTIONS);

        addFieldsToBackendType( CaptureRequestMetricType.NUMBER_OF_VERY_SLOW,
                AllBusinessTransactionsFields.VERY_SLOW_TRANSACTIONS,
                AllBusinessTransactionsFields.PERCENTAGE_VERY_SLOW_TRANSACTIONS);
    }

}
