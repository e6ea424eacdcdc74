/*
 * Parses a string into NameValuePair objects with the default converter. It then replaces each
 * name and value with whatever InternedObjectsStore.maybeIntern returns, so repeated strings may
 * share one instance.
 */
package com.fenvetra.ee.controller.entity;

import com.appdynamics.platform.services.common.interning.InternedObjectsStore;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.util.NameValuePairConverter;

public class NameValuePairFieldUtil {

    public static NameValuePair[] parseAndInternNameValuePairs(String strValue) {
        final NameValuePair[] ret = NameValuePairConverter.DEFAULT_CONVERTER.parseNameValuePairs(strValue);
        // Changes the parsed pairs in place before returning the same array.
        for (NameValuePair nameValuePair: ret) {
            nameValuePair.setName(InternedObjectsStore.maybeIntern(nameValuePair.getName()));
            nameValuePair.setValue(InternedObjectsStore.maybeIntern(nameValuePair.getValue()));
        }
        return ret;
    }

}
