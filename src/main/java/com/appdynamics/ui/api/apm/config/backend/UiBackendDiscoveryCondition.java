/*
 * Public-field holder for one backend discovery condition: a UiStringMatch tied to an identity
 * name, plus id, version and an enabled flag.
 */
package com.appdynamics.ui.api.apm.config.backend;

import com.appdynamics.ui.api.apm.config.shared.UiStringMatch;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
public class UiBackendDiscoveryCondition {

    public long id;
    public int version;
    public String identityName;
    public UiStringMatch match;
    public boolean enabled;

}
