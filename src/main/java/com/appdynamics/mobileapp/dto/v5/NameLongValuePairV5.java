/*
 * A name paired with a long value, fixed at construction; the empty constructor gives a null name
 * and zero.
 */
package com.appdynamics.mobileapp.dto.v5;

import java.io.Serializable;

public class NameLongValuePairV5 implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private long value;

    public String getName() {
        return name;
    }

    public long getValue() {
        return value;
    }

    public NameLongValuePairV5() {
    }

    /**
     * No checks are made: a null or empty name is stored as given.
     */
    public NameLongValuePairV5(String name, long value) {
        this.name = name;
        this.value = value;
    }
}
