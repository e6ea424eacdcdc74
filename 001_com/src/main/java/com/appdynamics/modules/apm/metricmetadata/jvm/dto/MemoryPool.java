package com.appdynamics.modules.apm.metricmetadata.jvm.dto;

import com.appdynamics.platform.services.common.dto.ObjectReference;

public class MemoryPool {
    private ObjectReference objectReference;
    private String name;

    public MemoryPool() {
    }

    public MemoryPool(ObjectReference objectReference, String name) {
        this.objectReference = objectReference;
        this.name = name;
    }

    public ObjectReference getObjectReference() {
        return objectReference;
    }

    public String getName() {
        return name;
    }
}
