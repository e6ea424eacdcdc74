package com.fenvetra.ee.controller.entity;

import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.Embeddable;

/**
 * Name/value pair component for multi-map collections: the same name may appear more than once,
 * while exact duplicate pairs are dropped.
 */
@Embeddable
public class NameValuePairMultimapComponent extends ANameValuePairComponent {

    public NameValuePairMultimapComponent() {
        super();
    }

    public NameValuePairMultimapComponent(String name, String value) {
        super(name, value);
    }

    /**
     * Update and/or inject nameValuePairs into this collection, based upon deserialization of nameValuePairDTOs.
     */
    public static void fromDTOs(String collectionName, List<NameValuePairMultimapComponent> nameValuePairs, NameValuePair[] nameValuePairDTOs) throws IllegalObjectStateException {
        // A null array skips these checks and is handed straight to the shared fromDTOs.
        if (nameValuePairDTOs != null) {
            // Exact duplicates are detected through NameValuePair equals and hashCode, and this
            // happens before the sort. Example: [(a,1), (a,2), (a,1)] becomes [null, (a,2),
            // (a,1)]; the repeated name "a" with different values stays.
            nullOutDuplicateNameValuePairs(nameValuePairDTOs);
            // Sort so that assertNamesNotNull throws consistent exceptions for the same inputs.
            Arrays.sort(nameValuePairDTOs, NVP_COMPARATOR_NULL_FIRST_ASC);
            assertNamesNotNull(collectionName, nameValuePairDTOs);
        }

        // The array passed on is the caller's own array, already de-duplicated and sorted in
        // place.
        fromDTOs(nameValuePairs, nameValuePairDTOs, NameValuePairMultimapComponent.class, null);
    }

    private static void nullOutDuplicateNameValuePairs(NameValuePair[] nameValuePairDTOs) {
        // Later equal pairs replace earlier ones
        Map<NameValuePair, Integer> knownNameValuePairs = new HashMap<NameValuePair, Integer>();
        for (int ii = 0; ii < nameValuePairDTOs.length; ii++) {
            if (nameValuePairDTOs[ii] != null) {
                Integer knownNameValuePairIndex = knownNameValuePairs.put(nameValuePairDTOs[ii], ii);
                if (knownNameValuePairIndex != null) {
                    nameValuePairDTOs[knownNameValuePairIndex] = null;
                }
            }
        }
    }

}
