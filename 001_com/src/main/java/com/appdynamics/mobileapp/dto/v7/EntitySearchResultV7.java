package com.appdynamics.mobileapp.dto.v7;

import java.io.Serializable;

public class EntitySearchResultV7 implements Serializable {

    private static final long serialVersionUID = 1L;

    private String displayText;
    private long entityId;

    public void setDisplayText(String displayText) {
        this.displayText = displayText;
    }

    public void setEntityId(long entityId) {
        this.entityId = entityId;
    }
}
