/*
 * Callback taking an agent type, a machine id and node ids grouped from metric packets.
 */
package com.appdynamics.dis.metadata;

import com.fenvetra.ee.controller.api.constants.AgentType;

import java.util.List;

public interface EntityHistoryStatusNotification {

    void notify(AgentType agentType, long machineID, List<Long> nodeIDS);
}
