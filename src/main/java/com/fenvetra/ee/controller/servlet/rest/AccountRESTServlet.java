/*
 * Serves account notification, authentication and controller-URL settings, choosing the action by
 * an operation name taken from the request path. Reads go through sendEntityInfo and writes
 * through createOrUpdateEntity. Each rejects agent users with a PermissionException, then its
 * Internal twin calls verifyAccess, splits the URI, resolves an optional account name and the
 * operation, and dispatches on AccountOperation. A null account selects the manager's no-argument
 * methods for the default account. Notification updates read the current config, overwrite only
 * fields whose parameters are set, save it and echo the saved result. Authentication work is
 * delegated to AccountRestRequestProcessor, and the controller-URL update also reports elapsed
 * time to the tracking service.
 */
package com.fenvetra.ee.controller.servlet.rest;

import com.appdynamics.trackingservice.api.PublicAPI;
import com.google.common.annotations.VisibleForTesting;
import com.fenvetra.ee.controller.api.dto.Account;
import com.fenvetra.ee.controller.api.dto.NotificationConfig;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.PermissionException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.IUserAccountManager;
import com.fenvetra.ee.controller.beans.UserLoginContext;
import com.fenvetra.ee.controller.beans.model.IAccountManagerInternal;
import com.fenvetra.ee.controller.beans.model.IAccountRoleManagerInternal;
import com.fenvetra.ee.controller.beans.model.ISAMLManagerInternal;
import com.fenvetra.ee.controller.servlet.TrackingServiceHelper;
import com.fenvetra.ee.controller.servlet.rest.common.ARESTServlet;
import com.fenvetra.ee.controller.servlet.rest.common.AccountControllerURLRESTObject;
import com.fenvetra.ee.controller.servlet.rest.common.AuthenticationConfigRESTObject;
import com.fenvetra.ee.controller.servlet.rest.dto.NotificationConfigRESTObject;
import com.fenvetra.ee.controller.servlet.rest.processor.AccountRestRequestProcessor;

import java.io.IOException;
import java.util.Collections;

import javax.ejb.EJB;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AccountRESTServlet extends ARESTServlet
{
    /**
     * Request parameter names read by the notification-config update; SECURITY_PROVIDER_TYPE is
     * used here only in an error message.
     */
    private static final String SMS_EXTENSION = "sms-extension";
    private static final String SECURE_CONNECTION_SSL = "secure-connection-ssl";
    private static final String SECURE_CONNECTION_TLS_ALWAYS = "secure-connection-tls-always";
    private static final String SECURE_CONNECTION_TLS_IF_AVAIL = "secure-connection-tls-if-avail";
    private static final String SECURE_CONNECTION_NEVER = "secure-connection-never";
    private static final String USE_SECURE_AUTHENTICATION = "use-secure-authentication";
    private static final String NOTIFICATION_CONFIG_TEXT = "notification-config-text";
    @Deprecated
    private static final String NOTIFICATION_HEADER_TEXT = "notification-header-text";
    private static final String EMAIL_PASSWD = "email-passwd";
    private static final String EMAIL_USER = "email-user";
    private static final String FROM_ADDRESS = "from-address";
    private static final String SMTP_PORT = "smtp-port";
    private static final String SMTP_HOST = "smtp-host";
    public static final String SECURITY_PROVIDER_TYPE = "securityProviderType";

    /**
     * Must be the segment at index 2 of the split URI for any request to be accepted.
     */
    private static final String ACCOUNT_PREFIX = "accounts";

	@EJB
	private IAccountManagerInternal accountManager;

	@EJB
	private IUserAccountManager userAccountManager;

	@EJB
	private IAccountRoleManagerInternal accRoleMgr;

	@EJB
	private ISAMLManagerInternal samlManager;


	
	@Override
	protected void sendEntityInfo(HttpServletRequest request, HttpServletResponse response)
		throws IOException, ServerException
	{
		// Agent users are refused before any URI parsing or access verification takes place.
		if (UserLoginContext.isAgentUser())
		{
			throw new PermissionException("Current user does not have access to this API.");
		}
		sendEntityInfoInternal(request, response);
	}
	
	@VisibleForTesting
	protected void sendEntityInfoInternal(HttpServletRequest request, HttpServletResponse response)
		throws IOException, ServerException
	{
		verifyAccess(accountManager, userAccountManager);

		// Parse to extract name, operation
		String[] splitURI = splitURI(request.getRequestURI());
		// Example: a four-segment split whose index 2 is accounts and index 3 is
		// get-notification-config targets the default account, while a five-segment split puts the
		// account name at index 3 and the operation at index 4.
		if (splitURI.length < 3 || !splitURI[2].equals(ACCOUNT_PREFIX) )
		{
			throw new IllegalOperationException("Unsupported URI is specified");
		}

		String account;
		String operation;
		if (splitURI.length == 4)
		{
			account = null;
			operation = splitURI[3];
		}
		else if (splitURI.length == 5)
		{
			account = splitURI[3];
			if (account.length() == 0)
			{
				//request is for default account
				account = null;
			}
			operation = splitURI[4];
		}
		else
		{
			throw new IllegalOperationException("Unsupported URI is specified");
		}


		// Unknown or null operation names throw UnsupportedOperationException here, so the switch
		// default only sees known operations this path does not handle, such as
		// update-controller-url sent as a read.
		AccountOperation accOp = AccountOperation.fromString(operation);
		switch(accOp)
		{
			case GET_NOTIFICATION_CONFIG:
				NotificationConfig result;
				if (account == null)
				{
					//default account
					result = accountManager.getNotificationConfig();
				}
				else
				{
					//named account
					result = accountManager.getNotificationConfig(account);
				}
				writeDTOsToResponse(request, response, NotificationConfigRESTObject.class, result);
				break;
			
			// Starts from the stored config so that parameters absent from the request keep their
			// current values.
			case UPDATE_NOTIFICATION_CONFIG:
				NotificationConfig dto;
				if (account == null)
				{
					//default account
					dto = accountManager.getNotificationConfig();
				}
				else
				{
					//named account
					dto = accountManager.getNotificationConfig(account);
				}
				
				// check each of the HTTP parameters ...
				if (isSetParameterNullable(request, SMTP_HOST)) dto.setSmtpHost(getParameterNullable(request, SMTP_HOST));
				if (isSetParameterNullable(request, SMTP_PORT)) dto.setSmtpPort(getParameterNullable(request, SMTP_PORT));
				if (isSetParameterNullable(request, EMAIL_USER)) dto.setEmailUser(getParameterNullable(request, EMAIL_USER));
				if (isSetParameterNullable(request, EMAIL_PASSWD)) dto.setEmailPasswd(getParameterNullable(request, EMAIL_PASSWD));
				if (isSetParameterNullable(request, FROM_ADDRESS)) dto.setFromAddress(getParameterNullable(request, FROM_ADDRESS));
				
				// the deprecated header text is used only when the config text is absent
				if (isSetParameterNullable(request, NOTIFICATION_CONFIG_TEXT))
				{
					dto.setNotificationConfigText(getParameterNullable(request, NOTIFICATION_CONFIG_TEXT));
				}
				else if(isSetParameterNullable(request, NOTIFICATION_HEADER_TEXT))
				{
					dto.setNotificationConfigText(getParameterNullable(request, NOTIFICATION_HEADER_TEXT));
				}
	
				// Boolean flags use the non-nullable parameter helpers and are converted with
				// parse, unlike the string fields above.
				if (isSetParameter(request, USE_SECURE_AUTHENTICATION))
					dto.setUseSecureAuthentication(parse(Boolean.class, getParameter(request, USE_SECURE_AUTHENTICATION)));
				
				if (isSetParameter(request, SECURE_CONNECTION_NEVER))
					dto.setSecureConnectionNever(parse(Boolean.class, getParameter(request, SECURE_CONNECTION_NEVER)));
				
				if (isSetParameter(request, SECURE_CONNECTION_TLS_IF_AVAIL))
					dto.setSecureConnectionTLSIfAvail(parse(Boolean.class, getParameter(request, SECURE_CONNECTION_TLS_IF_AVAIL)));
				
				if (isSetParameter(request, SECURE_CONNECTION_TLS_ALWAYS))
					dto.setSecureConnectionTLSAlways(parse(Boolean.class, getParameter(request, SECURE_CONNECTION_TLS_ALWAYS)));
				
				if (isSetParameter(request, SECURE_CONNECTION_SSL))
					dto.setSecureConnectionSSL(parse(Boolean.class, getParameter(request, SECURE_CONNECTION_SSL)));
				
				if (isSetParameterNullable(request, SMS_EXTENSION))
					dto.setSmsExtension(getParameterNullable(request, SMS_EXTENSION));

				// The config returned by the manager after saving is what gets echoed, not the
				// locally edited dto.
				NotificationConfig ncUpd;
				if (account == null) 
					ncUpd = accountManager.updateNotificationConfig(dto);
				else
					ncUpd = accountManager.updateNotificationConfig(account, dto);
				
				// and echo it back
				writeDTOsToResponse(request, response, NotificationConfigRESTObject.class, ncUpd);
				break;

			// The account, possibly null for the default account, is passed through unchanged, and
			// the single result is wrapped in a one-element list for the writer.
			case GET_AUTHENTICATION_CONFIG:
				//Delegate this to RequestProcessor
				AuthenticationConfigRESTObject acResult = AccountRestRequestProcessor.getAuthenticationConfig(accountManager,
																									accRoleMgr,
																									samlManager,
																									account);
				//Write result
				RestServletUtils.writeDTOsToResponse(request, response, AuthenticationConfigRESTObject.class, Collections.nCopies(1, acResult));
				break;
			default:
				throw new UnsupportedOperationException(operation);
		}
	}

	@Override
	protected void createOrUpdateEntity(HttpServletRequest request, HttpServletResponse response)
		throws IOException, ServerException
	{
		if (UserLoginContext.isAgentUser())
		{
			throw new PermissionException("Current user does not have access to this API.");
		}
		createOrUpdateEntityInternal(request, response);
	}
	
	@VisibleForTesting
	protected void createOrUpdateEntityInternal(HttpServletRequest request, HttpServletResponse response)
		throws IOException, ServerException
	{
		// Taken before the access check, so any reported duration covers the whole request.
		long startTime = System.currentTimeMillis();
		// Set only by the controller-URL branch; while it stays null, the finally block sends
		// nothing.
		PublicAPI trackingServiceAPI = null;
		
		try
		{
			verifyAccess(accountManager, userAccountManager);
	
			// Parse to extract name, operation
			String[] splitURI = splitURI(request.getRequestURI());
			if (splitURI.length < 3 || !splitURI[2].equals(ACCOUNT_PREFIX))
			{
				throw new IllegalOperationException("Unsupported URI is specified");
			}
	
			String account;
			String operation;
			if (splitURI.length == 4)
			{
				account = null;
				operation = splitURI[3];
			}
			else if (splitURI.length == 5)
			{
				// Unlike the read path, an empty account segment is kept as an empty string rather
				// than mapped to null.
				account = splitURI[3];
				operation = splitURI[4];
			}
			else
			{
				throw new IllegalOperationException("Unsupported URI is specified");
			}
	
			AccountOperation accOp = AccountOperation.fromString(operation);
			
			switch (accOp) {
				case UPDATE_CONTROLLER_URL:
					// Assigned before the update runs, so telemetry is still sent if the update
					// below throws.
					trackingServiceAPI = PublicAPI.CREATE_CUSTOM_URLS_FOR_NOTIFICATIONS;
					
					AccountControllerURLRESTObject controllerURLObj =
						new AccountControllerURLRESTObject.AccountControllerURLRESTObjectHttpRequestBasedBuilder(request).build();
					Account retVal = AccountRestRequestProcessor.updateControllerURL(accountManager,
																					 account,
																					 controllerURLObj.getControllerURL());
					// Copies the URL from the returned Account into the request object so the
					// response shows the stored value rather than the raw input.
					controllerURLObj.setControllerURL(retVal.getControllerURL());
					RestServletUtils.writeDTOsAsJSONToResponse(request, response, Collections.nCopies(1, controllerURLObj));
					break;
					
				case UPDATE_AUTHENTICATION_CONFIG:
					AuthenticationConfigRESTObject acObj =
						new AuthenticationConfigRESTObject.AuthenticationConfigRESTObjectHttpRequestBasedBuilder(request).build();
					//Dispatch based on provider type
					if (acObj.getSecurityProviderType() == null) 
						throw new IllegalArgumentException("Missing required " + SECURITY_PROVIDER_TYPE + " parameter");
			    	
					// Only SAML is accepted; a missing provider type has already failed with
					// IllegalArgumentException, and any other type fails with
					// UnsupportedOperationException.
					switch (acObj.getSecurityProviderType()) {
						case SAML:
							AccountRestRequestProcessor.createOrUpdateSAMLAuthenticationConfig(accountManager,
																						accRoleMgr,
																						samlManager,
																						account,
																						acObj.getSamlAuthenticationConfigCustomRESTObject());
							// The object built from the request is echoed back, not a freshly read
							// config.
							RestServletUtils.writeDTOsToResponse(request, response, AuthenticationConfigRESTObject.class, Collections.nCopies(1, acObj));
							break;
						default:
							throw new UnsupportedOperationException("Updating Security Provider is only supported for SAML.");
					}
					break;
				default:
					throw new UnsupportedOperationException(operation);
			}
		}
		finally
		{
			if(trackingServiceAPI != null)
			{
				// Sends the elapsed milliseconds since startTime, for example 120 when the branch
				// took 120 ms.
				TrackingServiceHelper.sendTelemetryEvents(trackingServiceAPI, System.currentTimeMillis() - startTime);
			}
		}
	}
	
	/**
	 * Maps the last path segment to an operation; names are compared case-insensitively, so
	 * Get-Notification-Config matches GET_NOTIFICATION_CONFIG.
	 */
	private static enum AccountOperation
	{
		GET_NOTIFICATION_CONFIG("get-notification-config"),
		UPDATE_NOTIFICATION_CONFIG("update-notification-config"),
		GET_AUTHENTICATION_CONFIG("get-authentication-config"),
		UPDATE_AUTHENTICATION_CONFIG("update-authentication-config"),
		UPDATE_CONTROLLER_URL("update-controller-url");
		
		private final String operationName;
		
		private AccountOperation(String operationName)
		{
			this.operationName = operationName;
		}
		public static AccountOperation fromString(String operation)
		{
			if (operation != null)
			{
				for (AccountOperation accOp : values())
				{
					if (operation.equalsIgnoreCase(accOp.operationName))
					{
						return accOp;
					}
				}
			}
			// Reached for a null or unmatched name, with the raw operation string as the message.
			throw new UnsupportedOperationException(operation);
		}
	}
}
