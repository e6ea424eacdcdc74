/*
 * Declares one operation that turns an agent auth request DTO into a response DTO, with no HTTP
 * mapping annotations.
 */
package com.appdynamics.platform.services.license;

import com.appdynamics.platform.services.license.dto.AgentAuthRequestDto;
import com.appdynamics.platform.services.license.dto.AgentAuthResponseDto;

public interface AgentAuthResource {
    AgentAuthResponseDto checkAgentAuth(AgentAuthRequestDto agentAuthRequestDto);
}
