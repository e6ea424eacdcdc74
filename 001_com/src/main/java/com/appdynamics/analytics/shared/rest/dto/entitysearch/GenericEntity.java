package com.appdynamics.analytics.shared.rest.dto.entitysearch;

import java.io.Serializable;

public class GenericEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private long version;
    private String id;
    private String type;
    private String accountId;

    public void setVersion(long version) {
        this.version = version;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }
}
