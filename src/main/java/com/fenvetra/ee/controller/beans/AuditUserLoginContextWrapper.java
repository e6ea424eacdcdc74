/*
 * Wraps another UserLoginContextWrapper and can turn audit logging off on the current thread while
 * login runs. Audit is switched off only when bypass is requested and auditing is on, and it is
 * turned back on in a finally block. logout passes straight through.
 */
package com.fenvetra.ee.controller.beans;

import com.appdynamics.controller.audit.AuditManager;

import java.util.logging.Logger;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginException;

public class AuditUserLoginContextWrapper implements UserLoginContextWrapper
{
	private final UserLoginContextWrapper userLoginContext;
	
	private final boolean bypassAuditLogging;
	
	private static final Logger logger = Logger.getLogger(AuditUserLoginContextWrapper.class.getName());
	
	public AuditUserLoginContextWrapper(UserLoginContextWrapper userLoginContext, boolean bypassAuditLogging)
	{
		this.userLoginContext = userLoginContext;
		this.bypassAuditLogging = bypassAuditLogging;
		
	}

	public Subject login(boolean authenticateSubject) throws LoginException
	{
		Subject subject = null;
		// Stays false unless disableAuditing actually turned auditing off, so the finally block
		// never enables auditing that this call did not disable.
		boolean auditDisabled = false;
		try
		{
			auditDisabled = disableAuditing();
			subject = userLoginContext.login(authenticateSubject);
		}
		catch (Exception ex) 
		{
			// Every failure, a LoginException included, becomes a new LoginException that keeps
			// only the message text.
			throw new LoginException("ID000210: " + "Could not login. " + ex.getMessage());
		}
		finally
		{
			if (auditDisabled) 
			{
				restoreAuditing();
			}
		}
		return subject;
	}
	public void logout() throws LoginException
	{
		userLoginContext.logout();
	}
	
	/**
	 * Disables audit logging for the current thread when bypassing is requested and auditing is enabled.
	 * 
	 * @return true if auditing was disabled and has to be restored afterwards
	 */
	private boolean disableAuditing()
	{
		if (bypassAuditLogging && AuditManager.isAuditEnabled())
		{
			logger.fine("ID000210: " + "Disabling audit logging.");
			AuditManager.setEnabledThreadLocal(false);
			return true;
		}
		return false;
	}
	
	private void restoreAuditing()
	{
		// Setting true restores the earlier state, since disableAuditing acts only when
		// isAuditEnabled returned true.
		AuditManager.setEnabledThreadLocal(true);
	}

}
