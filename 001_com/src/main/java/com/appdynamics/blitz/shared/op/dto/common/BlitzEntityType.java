package com.appdynamics.blitz.shared.op.dto.common;

public interface BlitzEntityType {

    String getName();
}
