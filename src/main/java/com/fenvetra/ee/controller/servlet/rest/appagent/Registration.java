/*
 * Base class for the registration resources, giving them a shared account-key check. The expected
 * key is looked up in a metadata cache by account name, falling back to the current account's key.
 * A mismatch throws 403 with a plain-text message, and a ServerException throws 500.
 */
package com.fenvetra.ee.controller.servlet.rest.appagent;

import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.protobuf.generated.AccountProto;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.IUserAccountManager;

import javax.ejb.EJB;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;

/**
 * This base class performs some important agent general services
 *
 */
public abstract class Registration {
	
	@EJB
	private IUserAccountManager userAccountManager;
	/**
	 * Fetched from the Guice injector on first use and then kept on this instance, so each
	 * singleton resource looks it up once.
	 */
	private IMetadataCache metadataCache;
	
	/**
	 * Verify that the account key provided in the request matches the current account.
	 * 
	 * @param accountName
	 * @param accountKey
	 */
	protected void checkAccountKey(String accountName, String accountKey) {
		try {
		    if (metadataCache==null) {
		        metadataCache = GuiceEJBInjectorHolder.getInjector().getInstance(IMetadataCache.class);
		    }
		    
		    String currentAccountKey = null;
		    // An empty or null account name skips the cache lookup and goes straight to the
		    // fallback below.
		    if (StringUtils.isNotEmpty(accountName)) {
		        AccountProto.Account account = metadataCache.getAccountByName(accountName);
		        if (account!=null) {
		            currentAccountKey = account.getKey();
		        }
		    }
		    // Used when no name was sent or the cache does not know the name; the key is then
		    // compared with the caller's current account.
		    if (currentAccountKey==null) {
		        currentAccountKey = this.userAccountManager.getCurrentAccount().getKey();
		    }
		    // The comparison is an exact, case-sensitive string match; any difference falls
		    // through to the 403 below.
		    if (accountKey.equals(currentAccountKey)) {
		    	return;
		    }
		} catch (ServerException se) {
			throw new WebApplicationException(se, Response.status(Response.Status.INTERNAL_SERVER_ERROR).build());
		}
		
		// Account keys did not match.  Report error
    	StringBuilder message = new StringBuilder();
    	// The 403 message quotes the key the caller supplied, for example: Account key "k1" does
    	// not match current account's key.
    	message.append("Account key \"").append(accountKey).append("\" does not match current account's key.");
		Response response = Response.status(Response.Status.FORBIDDEN).
				type(MediaType.TEXT_PLAIN_TYPE).
				entity(message.toString()).
				build();
		throw new WebApplicationException(response);
	}

}
