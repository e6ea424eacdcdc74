/*
 * Identifies an account known to the metadata service by id, name and global account name.
 */
package com.appdynamics.ui.api.platform.mds;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * An account as known to the metadata service.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class MdsAccount {

    private long id;
    private String name;
    /**
     * A second name string kept next to name; nothing here relates the two, and either may be null
     * until set.
     */
    private String globalAccountName;

    public MdsAccount() {
    }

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

    public String getGlobalAccountName() {
        return globalAccountName;
    }

    public void setGlobalAccountName(String globalAccountName) {
        this.globalAccountName = globalAccountName;
    }
}
