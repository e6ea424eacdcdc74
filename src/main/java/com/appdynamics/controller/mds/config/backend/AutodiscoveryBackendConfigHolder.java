package com.appdynamics.controller.mds.config.backend;

import appdynamics.pb.Config;

import lombok.AllArgsConstructor;
import lombok.Data;

import java.beans.ConstructorProperties;
import java.util.List;

/**
 * Lombok generates the accessors, equals, hashCode and the all-args constructor.
 * ConstructorProperties names the constructor arguments for bean-based deserialization.
 */
@Data
@AllArgsConstructor(onConstructor = @__(@ConstructorProperties({"backendConfigList",
                                                                "lastModifiedTime"})))
public class AutodiscoveryBackendConfigHolder {
    private final List<Config.BackendConfig> backendConfigList;
    private final long lastModifiedTime;

}
