/*
 * Contract that answers an agent authorisation request with a response object.
 */
package com.appdynamics.controller.mds.license;

import com.appdynamics.platform.services.license.dto.AgentAuthRequestDto;
import com.appdynamics.platform.services.license.dto.AgentAuthResponseDto;

public interface AgentAuthResourceBridge {

    AgentAuthResponseDto checkAgentAuth(AgentAuthRequestDto authRequest);
}
