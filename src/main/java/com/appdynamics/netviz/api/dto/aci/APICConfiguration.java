package com.appdynamics.netviz.api.dto.aci;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;

import lombok.Data;

/**
 * Connection to an APIC controller of a Cisco ACI fabric.
 */
@Data
@TSCodeGen(exclude = true)
public class APICConfiguration {

    private long id;
    private String url;
    private String username;
    private String password;
    private boolean enabled;
}
