/*
 * Converts business transaction threshold data into API DTOs in two shapes. One overload turns
 * query rows of id, name and configuration entity into BusinessTransaction objects carrying only
 * request thresholds. The other turns REST threshold payloads into BTThresholds, using a private
 * builder that parses the evaluation type and numeric strings into RequestThreshold and
 * StallConfiguration objects. The output array keeps the input's length and order.
 */
package com.appdynamics.platform.apm.db;

import com.appdynamics.rest.api.RestAPI;
import com.fenvetra.ee.controller.api.dto.BTThresholds;
import com.fenvetra.ee.controller.api.dto.StallConfiguration;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BTRequestThresholds;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransaction;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransactionConfiguration;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.RequestThreshold;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ThresholdEvaluationType;
import com.fenvetra.ee.controller.entity.BusinessTransactionConfigurationEntity;

import java.util.ArrayList;
import java.util.List;

public class BusinessTransactionThresholdMapper {

    /**
     * Each row must be laid out as [Long id, String name, BusinessTransactionConfigurationEntity];
     * any other order or type fails on the casts with ClassCastException. Only the request
     * thresholds are copied from the entity into a new configuration.
     */
    public List<BusinessTransaction> map(List<Object[]> results) {
        // An empty input returns a new empty list; the loop below would give the same result, so
        // this is a shortcut.
        if (results.isEmpty()) return new ArrayList<BusinessTransaction>();
        List<BusinessTransaction> businessTransactions = new ArrayList<BusinessTransaction>();
        for (Object[] entry : results) {
            BusinessTransaction transaction = new BusinessTransaction();
            Long btId = (Long) entry[0];
            transaction.setId(btId);
            String btName = (String) entry[1];
            transaction.setName(btName);
            BusinessTransactionConfigurationEntity configurationEntity = (BusinessTransactionConfigurationEntity) entry[2];
            BusinessTransactionConfiguration configuration = new BusinessTransactionConfiguration();
            configuration.setRequestThresholds(configurationEntity.getRequestThresholds());
            transaction.setConfiguration(configuration);
            businessTransactions.add(transaction);
        }
        return businessTransactions;
    }

    public BTThresholds[] map(RestAPI.BusinessTransactionThresholds[] businessTransactionThresholds) {
        BTThresholds[] btThresholdsWrappers = new BTThresholds[businessTransactionThresholds.length];
        int index = 0;
        // One builder serves every element: each pass calls all three add methods, replacing every
        // field before build, and build creates a new BTRequestThresholds, so no values carry over
        // from the previous element.
        BTRequestThresholdBuilder btRequestThresholdBuilder = new BTRequestThresholdBuilder();
        for (RestAPI.BusinessTransactionThresholds transactionThresholds : businessTransactionThresholds) {
            btRequestThresholdBuilder
                    .addStartingNodeSlowThreshold(transactionThresholds.getStartingNodeSlowThreshold())
                    .addStartingNodeExtremelySlowThreshold(transactionThresholds.getStartingNodeExtremelySlowThreshold())
                    .addStallConfiguration(transactionThresholds.getStallConfiguration());

            BTThresholds btThresholds = new BTThresholds();

            String name = transactionThresholds.getBusinessTransactionName();
            btThresholds.setBusinessTransactionName(name);
            // The default configuration entry is left without an id; for any other name, null
            // included, the id string is parsed and a non-numeric value throws
            // NumberFormatException.
            if(!"DEFAULT_BT_CONFIG".equals(name)) {
                btThresholds.setBusinessTransactionId(Long.parseLong(transactionThresholds.getBusinessTransactionId()));
            }
            btThresholds.setBtRequestThresholds(btRequestThresholdBuilder.build());
            btThresholdsWrappers[index++] = btThresholds;
        }
        return btThresholdsWrappers;
    }

    /**
     * Inner class holding the most recently converted values; add methods overwrite rather than
     * accumulate, and build copies the three current fields into a new BTRequestThresholds.
     */
    private class BTRequestThresholdBuilder {

        private RequestThreshold startingNodeSlowThreshold;
        private RequestThreshold startingNodeExtremelySlowThreshold;
        private StallConfiguration stallConfig;

        BTRequestThresholdBuilder addStartingNodeSlowThreshold(RestAPI.BusinessTransactionRequestThreshold businessTransactionThreshold) {
            startingNodeSlowThreshold = createTransactionThreshold(businessTransactionThreshold);
            return this;
        }

        BTRequestThresholdBuilder addStartingNodeExtremelySlowThreshold(RestAPI.BusinessTransactionRequestThreshold businessTransactionThreshold) {
            startingNodeExtremelySlowThreshold = createTransactionThreshold(businessTransactionThreshold);
            return this;
        }

        /**
         * Replaces any earlier stall settings with a new StallConfiguration copied from the REST
         * payload, converting the two numeric settings with Integer.valueOf.
         */
        BTRequestThresholdBuilder addStallConfiguration(RestAPI.StallConfiguration stallConfiguration) {
            stallConfig = new StallConfiguration();
            stallConfig.setAbsolute(stallConfiguration.getAbsolute());
            stallConfig.setAbsoluteTimeInSecs(Integer.valueOf(stallConfiguration.getAbsoluteTimeInSecs()));
            stallConfig.setBtSLAViolationMultiplier(Integer.valueOf(stallConfiguration.getBtSLAViolationMultiplier()));
            return this;
        }

        BTRequestThresholds build() {
            BTRequestThresholds btRequestThresholds = new BTRequestThresholds();
            btRequestThresholds.setStartingNodeSlowThreshold(startingNodeSlowThreshold);
            btRequestThresholds.setStartingNodeExtremelySlowThreshold(startingNodeExtremelySlowThreshold);
            btRequestThresholds.setStallConfig(stallConfig);
            return btRequestThresholds;
        }

        private RequestThreshold createTransactionThreshold(RestAPI.BusinessTransactionRequestThreshold businessTransactionThreshold) {
            RequestThreshold requestThreshold = new RequestThreshold();
            // valueOf needs the exact enum constant name, so an unknown or differently cased
            // string throws IllegalArgumentException before the switch is reached.
            ThresholdEvaluationType evaluationType = ThresholdEvaluationType.valueOf(businessTransactionThreshold.getEvaluationType());
            requestThreshold.setEvaluationType(evaluationType);
            // Only the fields of the chosen evaluation type are set; a STATIC threshold gets just
            // its millisecond limit and leaves the deviation and evaluation-minute fields unset.
            switch (evaluationType) {
                case STATIC:
                    requestThreshold.setStaticThresholdInMillis(businessTransactionThreshold.getStaticThresholdInMillis());
                    break;

                case STANDARD_DEVIATION:
                    // The deviation arrives as a string and is parsed with Float.parseFloat, so
                    // "2.5" becomes 2.5f and a non-numeric value throws NumberFormatException.
                    requestThreshold.setStandardDeviationThreshold(Float.parseFloat(businessTransactionThreshold.getStandardDeviationThreshold()));
                    requestThreshold.setPercentageThresholdEvaluationMinutes(businessTransactionThreshold.getPercentageThresholdEvaluationMinutes());
                    break;

                case PERCENTAGE_DEVIATION:
                    requestThreshold.setPercentageThreshold(businessTransactionThreshold.getPercentageThreshold());
                    requestThreshold.setPercentageThresholdEvaluationMinutes(businessTransactionThreshold.getPercentageThresholdEvaluationMinutes());
                    break;
                // Any other evaluation type is rejected with an IllegalArgumentException naming
                // it.
                default: throw new IllegalArgumentException("Evaluation type " + evaluationType + " not supported");
            }
            return requestThreshold;
        }
    }
}
