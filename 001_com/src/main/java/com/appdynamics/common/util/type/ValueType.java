package com.appdynamics.common.util.type;

public interface ValueType {

    Object name();
}
