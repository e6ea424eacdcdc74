package com.appdynamics.eum.dis.core.meter;

import com.appdynamics.dis.adds.ADD;
import com.appdynamics.dis.adds.ADDType;
import com.appdynamics.eum.dis.metadata.api.AIPADDService;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Counts the EUM application diagnostic data (ADDs) of an application by limit bucket.
 */
public final class EumADDsCounting {

    /**
     * The groups of ADDs that share one limit.
     */
    public enum Bucket {
        BROWSER_PAGES,
        AJAX_REQUESTS,
        SYNTH_JOBS,
        MOBILE_REQUESTS,
        BROWSER_EXCLUDED,
        MOBILE_EXCLUDED;

        /**
         * @return the bucket an ADD of the given type and excluded state counts in, or null for a
         * type that EUM does not limit
         */
        public static Bucket of(ADDType type, boolean excluded) {
            if (type == null) {
                return null;
            }
            switch (type) {
                case BASE_PAGE:
                case IFRAME:
                case VIRTUAL_PAGE:
                    return excluded ? BROWSER_EXCLUDED : BROWSER_PAGES;
                case AJAX_REQUEST:
                    return excluded ? BROWSER_EXCLUDED : AJAX_REQUESTS;
                case MOBILE_REQUEST:
                    return excluded ? MOBILE_EXCLUDED : MOBILE_REQUESTS;
                case SYNTH_JOB_REF:
                    return SYNTH_JOBS;
                default:
                    return null;
            }
        }
    }

    private EumADDsCounting() {
    }

    /**
     * Reads all EUM ADDs of the application and counts them by bucket. Every bucket is present in
     * the result, with 0 when no ADD falls in it.
     */
    public static Map<Bucket, Integer> readADDsCountsFromDB(AIPADDService addService, long applicationId,
                                                           String controllerId) {
        Map<Bucket, Integer> counts = new EnumMap<Bucket, Integer>(Bucket.class);
        for (Bucket bucket : Bucket.values()) {
            counts.put(bucket, 0);
        }
        List<ADD> adds = addService.findAllEUMADDs(controllerId, applicationId);
        if (adds == null) {
            return counts;
        }
        for (ADD add : adds) {
            Bucket bucket = Bucket.of(add.getType(), add.getExcluded());
            if (bucket != null) {
                counts.put(bucket, counts.get(bucket) + 1);
            }
        }
        return counts;
    }
}
