/*
 * Serializable read-only pair of name and value strings, converted one at a time from a
 * NameValuePair or in bulk by convertArray.
 */
package com.appdynamics.mobileapp.dto.v1;

import com.fenvetra.ee.controller.api.dto.NameValuePair;
import java.io.Serializable;

public class NameValuePairV1 implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String value;

    public NameValuePairV1() {
    }

    /**
     * A null source throws NullPointerException, which is why convertArray checks each entry
     * before calling this.
     */
    public NameValuePairV1(NameValuePair that) {
        this.name = that.getName();
        this.value = that.getValue();
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    /**
     * @return the pairs converted in order; null gives an empty array
     */
    public static NameValuePairV1[] convertArray(NameValuePair[] pairs) {
        if (pairs == null) {
            return new NameValuePairV1[0];
        }
        NameValuePairV1[] result = new NameValuePairV1[pairs.length];
        for (int i = 0; i < pairs.length; i++) {
            // For example, [p, null] gives [V1(p), null], keeping positions aligned with the
            // input.
            result[i] = pairs[i] == null ? null : new NameValuePairV1(pairs[i]);
        }
        return result;
    }
}
