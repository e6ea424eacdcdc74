/*
 * Local EJB contract for node type reads only: listing every type or just the names, lookup by
 * name, id or agent type, and a dedicated getter for the other node type. Every method declares
 * ServerException.
 */
package com.fenvetra.ee.controller.api.services.model;

import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.dto.NodeType;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ejb.Local;

@Local
public interface INodeTypeManager {

    NodeType[] getAllNodeTypes() throws ServerException;

    NodeType getNodeTypeByName(String name) throws ServerException;

    String[] getAllNodeTypeNames() throws ServerException;

    NodeType getNodeTypeById(long id) throws ServerException;

    NodeType getOtherNodeType() throws ServerException;

    NodeType getNodeTypeByAgentType(AgentType agentType) throws ServerException;

}
