// Stand-in for the licence service of the metadata services, which is not available: it authorizes no agent.
package com.appdynamics.controller.mds.license.standin;

import com.appdynamics.controller.mds.license.AgentAuthResourceBridge;
import com.appdynamics.platform.services.license.dto.AgentAuthRequestDto;
import com.appdynamics.platform.services.license.dto.AgentAuthResponseDto;
import com.appdynamics.platform.services.license.dto.AgentAuthStatus;

/**
 * Answers every agent authorization request with UNAUTHORIZED.
 */
public class RefusingAgentAuthResourceBridge implements AgentAuthResourceBridge {

    @Override
    public AgentAuthResponseDto checkAgentAuth(AgentAuthRequestDto authRequest) {
        AgentAuthResponseDto response = new AgentAuthResponseDto();
        response.setStatus(AgentAuthStatus.UNAUTHORIZED);
        return response;
    }
}
