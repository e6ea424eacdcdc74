/*
 * Public-field UI model of one backend match point config: id, version, override flag, a long
 * timestamp, agent type and attached entity.
 */
package com.appdynamics.ui.api.apm.config.backend;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.common.api.config.UiAgentType;
import com.appdynamics.ui.common.api.entity.UiEntityDefinition;

@UiCodeGen
public class UiBackendMatchPointConfig {

    public long id;
    public int version;
    public boolean override;
    public long timestamp;
    public UiAgentType agentType;
    public UiEntityDefinition attachedEntity;

}
