package com.appdynamics.modules.apm.topology.model;

public enum NodeType {
    ;
}
