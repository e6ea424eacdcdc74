/*
 * Plain record of one machine: a numeric id, a name, an OS type and a flag, each with a getter and
 * setter. The id is a primitive long, so an unset record reads 0, and the flag defaults to false.
 */
package com.appdynamics.mobileapp.dto.v6;

import java.io.Serializable;

public class SimMachineRecordV6 implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private String name;
    private String osType;
    private boolean simEnabled;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOsType() {
        return osType;
    }

    public void setOsType(String osType) {
        this.osType = osType;
    }

    public boolean isSimEnabled() {
        return simEnabled;
    }

    public void setSimEnabled(boolean simEnabled) {
        this.simEnabled = simEnabled;
    }
}
