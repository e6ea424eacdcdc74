/*
 * Serves node type lookups as a stateless local bean built on the generic config object persistor.
 * The listing methods fetch all names or node types from the superclass, then sort them with a
 * comparator that puts "Other" last and orders the rest naturally. Single lookups go by id or
 * name. A server version string is mapped to its category's node type, with "Other" as the
 * fallback, and the two database agent types map to fixed node type names.
 */
package com.fenvetra.ee.controller.beans.model;

import com.appdynamics.platform.GuiceInterceptor;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.dto.NodeType;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.INodeTypeManager;
import com.fenvetra.ee.controller.api.util.AppServerCategoryMappings;
import com.fenvetra.ee.controller.entity.NodeTypeEntity;

import java.util.Collection;
import java.util.Comparator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.logging.Logger;

import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;

import org.apache.commons.collections.ComparatorUtils;

@Stateless
@Local({INodeTypeManager.class, INodeTypeManagerInternal.class})
@Interceptors( { GuiceInterceptor.class } )
public class NodeTypeManagerBean extends AConfigObjectPersistorBean<NodeType, NodeTypeEntity> implements
        INodeTypeManagerInternal
{
    private static Logger logger = Logger.getLogger(NodeTypeManagerBean.class.getName());

    // Fallback node type name; it is also placed last in sorted listings.
    public static final String OTHER_NODE_TYPE = "Other";
    public static final String DB_AGENT_NODE_TYPE = "DB Agent";
    public static final String DB_COLLECTOR_NODE_TYPE = "DB Collector";

    // An "Other" argument sorts after everything else; all other names use commons-collections
    // natural ordering, which for strings is String.compareTo and so case-sensitive.
    private static class NodeTypeComparator implements Comparator<String>
    {
        private final Comparator naturalComparator;

        public NodeTypeComparator()
        {
            naturalComparator = ComparatorUtils.naturalComparator();
        }

        public int compare(String o1, String o2)
        {
            // Tested before o2, so comparing "Other" with "Other" returns 1.
            if (OTHER_NODE_TYPE.equals(o1))
            {
                return 1;
            }
            else if (OTHER_NODE_TYPE.equals(o2))
            {
                return -1;
            }
            else
            {
                return naturalComparator.compare(o1, o2);
            }
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public String[] getAllNodeTypeNames() throws ServerException
    {
        String[] nodeTypeNames = _getAllNames(null);

        // Example: names Tomcat, Other, JBoss come out as JBoss, Tomcat, Other; names that the
        // natural comparator sees as equal are kept once.
        Set<String> sortedNames = new TreeSet<String>(new NodeTypeComparator());
        for (String nodeTypeName : nodeTypeNames)
        {
            sortedNames.add(nodeTypeName);
        }

        return sortedNames.toArray(new String[sortedNames.size()]);
    }

    /* (non-Javadoc)
     * @see com.fenvetra.ee.controller.api.services.model.INodeTypeManager#getAllNodeTypes()
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public NodeType[] getAllNodeTypes() throws ServerException
    {

        NodeType[] nodeTypes = _getAll(null, false);

        // Keyed by name, so a later node type with an equal name replaces an earlier one; values()
        // returns them in the comparator's order of names.
        Map<String, NodeType> sortedNodeTypes = new TreeMap<String, NodeType> (new NodeTypeComparator());
        for (NodeType nodeType : nodeTypes)
        {
            sortedNodeTypes.put(nodeType.getName(), nodeType);
        }

        Collection<NodeType> sorted = sortedNodeTypes.values();
        return sorted.toArray(new NodeType[sorted.size()]);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public NodeType getNodeTypeById(long id) throws ServerException
    {
        return _getById(id,null);
    }

    /* (non-Javadoc)
     * @see com.fenvetra.ee.controller.api.services.model.INodeTypeManager#getNodeTypeByName(java.lang.String)
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public NodeType getNodeTypeByName(String name) throws ServerException {
        return _getByName(name,null);
    }

    /* (non-Javadoc)
     * @see com.fenvetra.ee.controller.api.services.model.INodeTypeManager#getOtherNodeType()
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public NodeType getOtherNodeType() throws ServerException
    {
        return getNodeTypeByName(OTHER_NODE_TYPE);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public NodeTypeEntity getNodeTypeByServerVersion(String serverVersion) throws ServerException {
        // A null version maps straight to the "Other" entity.
        if (serverVersion == null) {
            return _getEntityByName(OTHER_NODE_TYPE, null);
        } else {
            // A category with no matching entity is logged as a warning and falls back to "Other",
            // as does a version whose prefix maps to no category.
            String category = AppServerCategoryMappings.getCategoryForPrefix(serverVersion);
            if (category != null) {
                NodeTypeEntity entity = _getEntityByName(category, null);
                if (entity != null) {
                    return entity;
                } else {
                    logger.warning("Could not find node type with name : " + category);
                    return _getEntityByName(OTHER_NODE_TYPE, null);
                }
            } else {
                return _getEntityByName(OTHER_NODE_TYPE, null);
            }
        }
    }

    @Override
    public NodeType getNodeTypeByAgentType(AgentType agentType) throws ServerException {
        NodeType nodeType = null;
        // Only DB_AGENT and DB_COLLECTOR map to a node type; every other agent type returns null,
        // and a null agentType throws NullPointerException at the switch.
        switch (agentType)
        {
            case DB_AGENT:
                nodeType = getNodeTypeByName(DB_AGENT_NODE_TYPE);
                break;
            case DB_COLLECTOR:
                nodeType = getNodeTypeByName(DB_COLLECTOR_NODE_TYPE);
                break;
            default:
                break;
        }
        return nodeType;
    }
}
