/*
 * Guards REST resources by throwing a 403 WebApplicationException when the caller fails a check.
 * Entity checks go through a permissions manager that is fetched from the Guice injector on first
 * use. The agent and system checks read only the static UserLoginContext flags.
 */
package com.fenvetra.ee.controller.servlet.rest;

import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.UserLoginContext;
import com.fenvetra.ee.controller.beans.manage.permissions.IPermissionsManagerInternal;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

public abstract class APermissionCheckResource
{
	/**
	 * Stays null until checkPermission first runs; a value set beforehand, for example by a
	 * subclass, is used instead of the injector lookup.
	 */
	protected IPermissionsManagerInternal permissionsManager;
	
	protected boolean checkPermission(EntityDefinition affectedEntity, PermissionAction action, boolean throwExceptionOnPermissionDenied) throws ServerException
	{
		if(permissionsManager == null)
		{
			permissionsManager = GuiceEJBInjectorHolder.getInjector().getInstance(
	                IPermissionsManagerInternal.class);
		}
			
		return permissionsManager.checkPermission(affectedEntity, action, throwExceptionOnPermissionDenied);
	}
	
	protected void checkPermissionForEitherSystemOrPermissionOwner(EntityType entityType, long entityId, PermissionAction action) throws ServerException
	{
		EntityDefinition definition = null;
		// An id above zero targets one entity; zero or a negative id yields a definition covering
		// the whole entity type.
		if (entityId > 0L) {
			definition = new EntityDefinition(entityType, entityId);
		} else {
			definition = new EntityDefinition(entityType);
		}
		
		// A system-role caller short-circuits this test, so the permissions manager is not
		// consulted; otherwise the exception flag is passed as false and a false result becomes a
		// 403.
		if(!UserLoginContext.isSystemRole() && !checkPermission(definition, action, false))
		{
			throw new WebApplicationException(Response.Status.FORBIDDEN);
		}
	}

	protected void checkPermissionForNonAgentUser()
	{
		if(UserLoginContext.isAgentUser())
		{
			throw new WebApplicationException(Response.Status.FORBIDDEN);
		}
	}

	protected void checkPermissionForAgentUser()
	{
		if(!UserLoginContext.isAgentUser())
		{
			throw new WebApplicationException(Response.Status.FORBIDDEN);
		}
	}

	protected void checkPermissionForSystemUser()
	{
		if(!UserLoginContext.isSystemRole())
		{
			throw new WebApplicationException(Response.Status.FORBIDDEN);
		}
	}
}
