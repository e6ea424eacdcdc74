/*
 * Holds a numeric identifier and a name, each written by its own setter; until then they stay zero
 * and null.
 */
package com.appdynamics.mobileapp.dto.v4;

import java.io.Serializable;

public class RecordV4 implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private String name;

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
