package com.fenvetra.ee.controller.beans.federation;

import com.appdynamics.apm.controller.api.logging.ApmMarker;
import com.appdynamics.apm.controller.api.logging.ApmRepetitiveLogger;
import com.google.inject.Inject;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;

/**
 * Parses numeric ids out of pipe-delimited metric names. Parts that fail to parse are logged
 * through the repetitive logger, and the exception is not rethrown.
 */
public class FederatedEntityHealthDataFetchingUtils {

    private final Logger repetitiveLogger;

    @Inject
    FederatedEntityHealthDataFetchingUtils(@ApmRepetitiveLogger(ApmMarker.FEDERATED_ENTITY_HEALTH_FETCHING_UTILS)
                                                   Logger repetitiveLogger) {
        this.repetitiveLogger = repetitiveLogger;
    }

    /**
    * Extracts all the upstream external tier ids from a given metric
    * name, taken from the delimited parts of the form 'From:ExComp:&lt;id&gt;'. Example
    * Server|Component:32|ExApp:-|ExTier:-|ExComp:0|From:ExComp:39
    * would return the set containing the single value 39
    *
    * @param metricName to use
    * @return set of upstream tier ids; possibly an empty set
    */
    Set<Long> extractAllUpstreamExternalTierIdsFromMetricName(String metricName) {
        return extractIdsFromMetricName(metricName, "From:ExComp:", 2);
    }

    /**
    * Extracts all the local tier ids from a given metric name, taken from
    * the delimited parts of the form 'Component:&lt;id&gt;'. Example
    * Server|Component:32|ExApp:-|ExTier:-|ExComp:0|Tier:From:ExComp:39|BT:5537|To:ExApp:231:ExTier:244:ExComp:0
    * will return {32}
    *
    * @param metricName to use
    * @return set of tiers; possibly an empty set
    */
    Set<Long> extractAllLocalTiersFromMetricName(String metricName) {
        return extractIdsFromMetricName(metricName, "Component:", 1);
    }

    /**
     * Splits on '|' and then splits each matching part on ':'. A part is used only if it has
     * exactly idIndex + 1 fields. For example, "From:ExComp:39" gives three fields, and index 2
     * yields 39.
     */
    private Set<Long> extractIdsFromMetricName(String metricName, String splitPrefix, int idIndex) {
        // A null or empty name yields an immutable empty set. Any other name yields a new mutable
        // set, in which duplicate ids collapse.
        if (metricName == null || metricName.isEmpty()) return Collections.emptySet();

        Set<Long> ids = new HashSet<>();

        String[] tokens_00 = metricName.split("\\|");
        for (String token_00 : tokens_00) {
            if (token_00.startsWith(splitPrefix)) {
                String[] tokens_01 = token_00.split(":");
                // A part with a different field count is skipped without logging, for example
                // "Component:32:x".
                if (tokens_01.length == idIndex + 1) {
                    try {
                        ids.add(Long.parseLong(tokens_01[idIndex]));
                    } catch (NumberFormatException ex) {
                        repetitiveLogger.warn(ApmMarker.FEDERATED_ENTITY_HEALTH_FETCHING_UTILS.getMarker(),
                                "Exception while parsing metric name: " + metricName, ex);
                    }
                }
            }
        }

        return ids;
    }

    /**
    * Returns the value of the business transaction ID extracted from the
    * metric name. For example, if the metric name is
    * Server|Component:32|ExApp:-|ExTier:-|ExComp:-|BT:101557|Errors per Minute
    * the value 101557 is returned. This picks the first token of the form
    * 'BT:&lt;id&gt;' found in the metric name. If not found then the value -1 is returned.
    *
    * @param metricName to use
    * @return business transaction ID or -1
    */
    long extractBTIdFromMetricName(String metricName) {
        if (metricName == null || metricName.isEmpty()) return -1;

        String[] tokens_00 = metricName.split("\\|");
        for (String token_00 : tokens_00) {
            if (token_00.startsWith("BT:")) {
                String[] tokens_01 = token_00.split(":");
                // A part such as "BT:" splits into a single field and is skipped. The first
                // well-formed BT part decides the result, and a non-numeric one returns -1 without
                // looking at later parts.
                if (tokens_01.length == 2) {
                    try {
                        return Long.parseLong(tokens_01[1]);
                    } catch (NumberFormatException ex) {
                        repetitiveLogger.warn(ApmMarker.FEDERATED_ENTITY_HEALTH_FETCHING_UTILS.getMarker(),
                                "Exception while parsing metric name: " + metricName, ex);
                        return -1;
                    }
                }
            }
        }

        return -1;
    }

    /**
    * Checks if the metric name represents an outgoing call, i.e. contains
    * a token prefixed by 'To:ExApp'. Extracts the value of the
    * business transaction id present in the metric name if it represents
    * an outgoing call. If not an outgoing call or transaction
    * ID cannot be extracted, then -1 is returned.
    *
    * @param metricName to use
    * @return transaction ID for outgoing call or -1
    */
    long extractBTIdFromMetricNameIfOutgoingCall(String metricName) {
        if (metricName == null || metricName.isEmpty()) return -1;

        // Unlike extractBTIdFromMetricName, a later well-formed BT part overwrites an earlier one.
        // The scan always runs to the end.
        long btId = -1;
        boolean isOutGoing = false;

        String[] tokens_00 = metricName.split("\\|");
        for (String token_00 : tokens_00) {
            if (token_00.startsWith("BT:")) {
                String[] tokens_01 = token_00.split(":");
                if (tokens_01.length == 2) {
                    try {
                        btId = Long.parseLong(tokens_01[1]);
                    } catch (NumberFormatException ex) {
                        repetitiveLogger.warn(ApmMarker.FEDERATED_ENTITY_HEALTH_FETCHING_UTILS.getMarker(),
                                "Exception while parsing metric name: " + metricName, ex);
                        return -1;
                    }
                }
            }

            // This check is not an else branch, so the relative order of the BT part and the
            // "To:ExApp" part does not matter. For example,
            // "...|BT:5537|To:ExApp:231:ExTier:244:ExComp:0" yields 5537.
            if (token_00.startsWith("To:ExApp")) {
                isOutGoing = true;
            }
        }

        return isOutGoing ? btId : -1;
    }

    /**
    * Extracts both tier IDs and business transaction IDs from the passed in metric name
    *
    * @param metricName from metricName
    * @param btIds      will be used to place extracted BT IDs
    * @param tierIds    will be used to place extracted tier IDs
    */
    void extractBothBTAndTierIdFromMetricName(String metricName, Set<Long> btIds, Set<Long> tierIds) {
        // A null name or a null output set leaves both sets untouched. Ids are added to the
        // caller's sets, so several names can accumulate into them.
        if (metricName == null || metricName.isEmpty() || btIds == null || tierIds == null) return;

        String[] metricNameParts = metricName.split("\\|");
        for (String metricNamePart : metricNameParts) {
            // Matches only parts that start with "Component:", so "ExComp:0" is not taken as a
            // tier. A failed parse is logged and the remaining parts are still read.
            if (metricNamePart.startsWith("Component:")) {
                String[] splitPart = metricNamePart.split(":");
                if (splitPart.length == 2) {
                    try {
                        tierIds.add(Long.parseLong(splitPart[1]));
                    } catch (NumberFormatException ex) {
                        repetitiveLogger.warn(ApmMarker.FEDERATED_ENTITY_HEALTH_FETCHING_UTILS.getMarker(),
                                "Exception while parsing metric name: " + metricName, ex);
                    }
                }
            }

            if (metricNamePart.startsWith("BT:")) {
                String[] splitPart = metricNamePart.split(":");
                if (splitPart.length == 2) {
                    try {
                        btIds.add(Long.parseLong(splitPart[1]));
                    } catch (NumberFormatException ex) {
                        repetitiveLogger.warn(ApmMarker.FEDERATED_ENTITY_HEALTH_FETCHING_UTILS.getMarker(),
                                "Exception while parsing metric name: " + metricName, ex);
                    }
                }
            }
        }
    }
}
