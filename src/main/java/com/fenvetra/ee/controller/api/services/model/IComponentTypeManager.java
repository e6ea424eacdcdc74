package com.fenvetra.ee.controller.api.services.model;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.dto.ComponentType;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ejb.Local;

/**
 * Defines the interface for managing application/access point component types.
 *
 */
@Local
public interface IComponentTypeManager
{

    /**
     * Returns all the component types of an instrumented application. In addition, it returns the component types
     * of all not-instrumented components of an application.
     *
     * @return Returns all the (user-owned) component types of an instrumented application, which consist of component
     * types of all instrumented and not instrumented nodes of an application.
     * @throws ServerException in case of any server error
     */
    ComponentType[] getAllComponentTypes() throws ServerException;

    /**
     * Returns the component type with the specific name.
     *
     * @param componentTypeName the name of the requested component type
     * @return the component type with the specific name.
     * @throws ServerException in case of any server error
     */
    ComponentType getComponentTypeByName(String componentTypeName) throws ServerException;

    /**
     * Returns all the component type names.
     *
     * @return all the component type names.
     * @throws ServerException in case of any server error
     */
    String[] getAllComponentTypeNames() throws ServerException;

    /**
     * Returns the component type with the specific id.
     *
     * @param componentTypeId the id of the requested component type
     * @return the component type with the specific id.
     * @throws ServerException in case of any server error
     */
    ComponentType getComponentTypeById(long componentTypeId) throws ServerException;

    /**
     * Returns the pre-defined database server component type.
     *
     * @return the pre-defined database server component type.
     * @throws ServerException in case of any server error
     */
    ComponentType getDatabaseServerType() throws ServerException;

    /**
     * Returns the pre-defined web server component type.
     *
     * @return the pre-defined web server component type.
     * @throws ServerException in case of any server error
     */
    ComponentType getWebServerType() throws ServerException;

    /**
     * Returns one of the pre-defined app server component types.
     * The requested component type can be different for the same <code>agentType</code> if its directory lock
     * is turned on for at least one app server component type.
     *
     * @param agentType the application agent type
     * @return one of the pre-defined app server component types.
     * @throws ServerException in case of any server error
     */
    ComponentType getAppServerType(AgentType agentType) throws ServerException;

    /**
     * Returns one of the pre-defined app server component types.
     * The requested component type can be different for the same <code>agentType</code> if its directory lock
     * is turned on for at least one app server component type.
     *
     * @param agentType the application agent type
     * @param processName the process name (i.e. java.exe)
     * @param mainClass the name of the java jvm's main class
     * @return one of the pre-defined app server component types.
     * @throws ServerException in case of any server error
     */
    @AS3CodeGen(exclude = true)
    ComponentType getAppServerType(AgentType agentType, String processName, String mainClass, String serverName) throws ServerException;

    /**
     * Returns the pre-defined messaging component types.
     *
     * @return the pre-defined messaging component types.
     * @throws ServerException in case of any server error
     */
    ComponentType getMessagingServerType() throws ServerException;

    /**
     * Returns the pre-defined load balancer component types.
     *
     * @return the pre-defined load balancer component types.
     * @throws ServerException in case of any server error
     */
    ComponentType getLoadBalancerType() throws ServerException;

    /**
     * Returns the pre-defined location port type, which is represented as a database.
     *
     * @return the pre-defined location port type, which is represented as a database.
     * @throws ServerException in case of any server error
     */
    ComponentType getOtherComponentType() throws ServerException;

    /**
     * Returns true if the given component type is an app server (non database).
     *
     * @param ctId
     * @throws ServerException in case of any server error
     */
    boolean isAppServerType(long ctId) throws ServerException;
}
