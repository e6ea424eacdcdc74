/*
 * Turns the agent of one application component node off or back on; disabling can also switch
 * monitoring off.
 */
package com.fenvetra.ee.controller.api.services.manage;

import com.fenvetra.ee.controller.api.exceptions.ServerException;

public interface NodeAgentEnablerDisabler
{
    void disableAgentForNode(long applicationComponentNodeId, boolean disableMonitoring) throws ServerException;

    void enableAgentForNode(long applicationComponentNodeId) throws ServerException;
}
