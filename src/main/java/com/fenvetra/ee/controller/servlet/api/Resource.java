/*
 * Serves as the base for REST resources that hand off to named child resources and build account
 * summaries. getSubResource looks up a child class registered in _subresources and constructs a
 * fresh instance from the caller's arguments. An unknown name becomes a 404 response, and a
 * reflection failure is logged under a random reference code and returned as a 500 with an error
 * entity. getAccountById reuses the current account's summary when the ids match and otherwise
 * loads the account and copies its fields through getAccountSummaryForAccount.
 */
package com.fenvetra.ee.controller.servlet.api;

import com.fenvetra.ee.controller.api.dto.Account;
import com.fenvetra.ee.controller.api.dto.AccountSummary;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IAccountManager;
import com.fenvetra.ee.controller.servlet.rest.APermissionCheckResource;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.reflect.ConstructorUtils;

public abstract class Resource extends APermissionCheckResource
{
	private static final Logger logger = Logger.getLogger(Resource.class.getName());
	
	/**
	 * Maps a child resource name to the class instantiated for it; being a ConcurrentHashMap, it
	 * tolerates concurrent registration and lookup, but a null name makes get throw
	 * NullPointerException instead of producing a 404.
	 */
	protected final Map<String, Class<? extends Resource>> _subresources = new ConcurrentHashMap<String, Class<? extends Resource>>();

	final Resource getSubResource(String resource, Object[] args)
	{
		Class<? extends Resource> subresource = _subresources.get(resource);
		if (null == subresource)
		{
			throw new WebApplicationException(Response.status(Response.Status.NOT_FOUND).build());
		}

		try
		{
			// ConstructorUtils picks an accessible constructor whose parameters accept the runtime
			// classes of args, so each call returns a new instance rather than a shared one.
			Resource result = ConstructorUtils.invokeConstructor(subresource, args);
			return result;
		} catch (NoSuchMethodException | IllegalAccessException
				| InvocationTargetException | InstantiationException e)
		{
			// The random UUID appears both in the log entry and in the error body, so a code
			// reported by a client can be matched to the logged stack trace.
			String refCode = UUID.randomUUID().toString();
			logger.log(Level.SEVERE, refCode, e);
			throw new WebApplicationException(Response.serverError().entity(RestApiUtils.createErrorBuilder("svr-1", e.getMessage(), refCode)).build());
		}
	}
	
	protected AccountSummary getAccountById(final IAccountManager accountManager, final long accountId) throws ServerException{
		final AccountSummary accountSummary;
		accountSummary = accountManager.getCurrentAccountSummary();
		// Only a different id costs a lookup through the manager; the current account's existing
		// summary is returned as is.
		if (accountSummary.getId() != accountId) {
			final Account account = accountManager.getAccountById(accountId);
			return getAccountSummaryForAccount(account);
		} else {
			return accountSummary;
		}
	}
	
	/**
	 * Copies just id, name, display name and controller URL from the account; other account fields
	 * do not reach the summary.
	 */
	protected AccountSummary getAccountSummaryForAccount(final Account account) throws ServerException{
		final AccountSummary accountSummary = new AccountSummary();
		accountSummary.setId(account.getId());
		accountSummary.setName(account.getName());
		accountSummary.setDisplayName(account.getDisplayName());
		accountSummary.setControllerURL(account.getControllerURL());
		return accountSummary;
	}
}
