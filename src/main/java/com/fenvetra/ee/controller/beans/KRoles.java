package com.fenvetra.ee.controller.beans;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Interface that holds a few constants for role names.  Constants defined as roles in this interface should be:
 * <ol>
 * <li>Minimally required by the system for proper functioning.
 * <li>Used by the agent for proper functioning
 * </ol>
 * <p>
 * NOTE: JBoss applications might require these role names to be defined in the componet deployment descriptor!
 * 
 * @deprecated ROlES SHALL NOT BE SUPPORTED ANYMORE!!! The new model of role-permissions relies on
 * action sets.
 */
@Deprecated
public interface KRoles
{   
    /**
     * The system role is assigned special permission.  It is automatically added via the session's
     * caller method.  
     * @deprecated ROlES SHALL NOT BE SUPPORTED ANYMORE!!! The new model of role-permissions relies on
     * action sets.
     */
	@Deprecated
    public final String SYSTEM = "system";

    /**
     * This role is necessary for proper access in the Agent web service. 
     * @deprecated ROlES SHALL NOT BE SUPPORTED ANYMORE!!! The new model of role-permissions relies on
     * action sets.
     */
	@Deprecated
    public final String AGENT = "agent";

    /**
     * This role is necessary for proper access in the management console.
     * @deprecated ROlES SHALL NOT BE SUPPORTED ANYMORE!!! The new model of role-permissions relies on
     * action sets.
     */
	@Deprecated
    public final String USER = "user";
    
    /**
     * This role is necessary for "admin" access into the management console. 
     * @deprecated  ROlES SHALL NOT BE SUPPORTED ANYMORE!!! The new model of role-permissions relies on
     * action sets.
     */
	@Deprecated
    public final String ADMIN = "admin";
	
    /**
     * This role is necessary for "super-admin" access into the management console. 
     * @deprecated  ROlES SHALL NOT BE SUPPORTED ANYMORE!!! The new model of role-permissions relies on
     * action sets.
     */
	@Deprecated
    public final String SUPER_ADMIN = "super-admin";
    
    /**
     * This role is necessary for proper access in the Workflow Executor web service. 
     * @deprecated  ROlES SHALL NOT BE SUPPORTED ANYMORE!!! The new model of role-permissions relies on
     * action sets.
     */
	@Deprecated
    public final String WORKFLOW_EXECUTOR = "workflow-executor";    

    /**
     * Interface fields are implicitly public static final, so this is a constant like the others.
     * A new role name must also be listed in ALL_KROLE_NAMES, which names every constant
     * explicitly. That set is unmodifiable, so adding to it at runtime throws
     * UnsupportedOperationException.
     */
    @Deprecated    
    public final String DASHBOARD_VIEWER = "dashboard-viewer";    

    
    /**
     * Unmodifiable Set containing all KRoles. 
     * @deprecated  ROlES SHALL NOT BE SUPPORTED ANYMORE!!! The new model of role-permissions relies on
     * action sets.
     */
	@Deprecated
	public final Set<String> ALL_KROLE_NAMES = Collections.unmodifiableSet(new HashSet<String>(Arrays.asList(new String[] {
		SYSTEM, AGENT, USER, ADMIN, SUPER_ADMIN, WORKFLOW_EXECUTOR, DASHBOARD_VIEWER})));
}
