/*
 * Logs users in and out programmatically through an action parameter, answering only with a
 * status: 200 on success, 499 when credentials are missing or rejected, 400 for an unknown action.
 * A login brings user name, account name and password either as POST parameters or, on GET, in an
 * HTTP Basic authorization header; both paths build a URL-encoded "user@account" string and pass
 * it to login, which calls ProgrammaticLoginHelper and records the account-to-user pair in a
 * "logins" map kept in the session. Logout destroys the session, logs out the request and writes
 * an audit record when auditing is enabled.
 */
package com.fenvetra.ee.controller.servlet;

import com.appdynamics.audit.api.AuditLogService;
import com.appdynamics.controller.audit.AuditLogHelper;
import com.appdynamics.controller.audit.AuditManager;
import com.appdynamics.controller.audit.model.AuditSessionInfo;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.AuditAction;
import com.fenvetra.ee.controller.auth.ProgrammaticLoginHelper;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.Principal;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.EJB;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;

public class GlassfishLoginServlet extends HttpServlet {

  public static final String PARAMETER_ACTION = "action";
  public static final String PARAMETER_LOGIN  = "login";
  public static final String PARAMETER_LOGOUT = "logout"; 
  
  //proprietary values 
  private static final String AT = "@";
  /**
   * Non-standard status sent for every failed, blank or malformed login attempt.
   */
  public static final int INVALID_CREDENTIALS_STATUS = 499;
  
  private static final long serialVersionUID = 1L;
  private static final Logger logger = Logger.getLogger(GlassfishLoginServlet.class.getName());

  /**
   * Injected configuration manager, handed to SessionTimeoutHandler to set the session's
   * inactivity timeout after a successful login.
   */
  @EJB
  private IConfigurationManagerInternal configMgr;
  
  /**
   * Fetches the audit log service from the shared injector on each call.
   */
  protected AuditLogService getAuditLogService() {
    return GuiceEJBInjectorHolder.getInjector().getInstance(AuditLogService.class);
  }
  
  /**
   * Expects user and account joined by an encoded "@", e.g. "user%40acct". A blank identity or an
   * empty password goes straight to 499, and any exception thrown during the login is logged and
   * also gives 499.
   */
  private void login(HttpServletRequest req, HttpServletResponse resp, String usernameAndAccountUrlEncoded, char[] passwordUrlEncoded) {
    
    if (StringUtils.isNotBlank(usernameAndAccountUrlEncoded) && passwordUrlEncoded.length > 0) {
      try {
        Map<String, String> currentLogins;
        // The map is created once per session and reused, so successive logins in one session
        // accumulate, keyed by account; a later login to the same account replaces the stored user
        // name.
        if (req.getSession().getAttribute("logins") != null) {
          currentLogins = (Map<String, String>)req.getSession().getAttribute("logins");
        }
        else {
          currentLogins = new HashMap<String, String>();
          req.getSession().setAttribute("logins", currentLogins);
        }
        boolean loginSuccess = ProgrammaticLoginHelper.login(usernameAndAccountUrlEncoded, passwordUrlEncoded, req, resp);
        if (loginSuccess) {
          // Decoding turns "%40" back into "@" before the split, e.g. "user%40acct" becomes
          // ["user", "acct"]; a name containing "@" yields more than two pieces, nothing is
          // recorded, and the login still counts as successful.
          String[] loginInfo = URLDecoder.decode(usernameAndAccountUrlEncoded, "UTF-8").split(AT);
          
          if (loginInfo.length == 2) {
            String userName = loginInfo[0];
            String accountName = loginInfo[1];
            currentLogins.put(accountName, userName);
          } else {
            logger.warning("ID000066 Login succeed, but failed to derive user information from input data");
          }
          // The configured timeout is applied only after a successful login.
          SessionTimeoutHandler.changeMaxInactiveInterval(configMgr, req.getSession());
          resp.setStatus(HttpServletResponse.SC_OK);
          return;
        }
      } catch (Exception e) {
        logger.log(Level.SEVERE, "ID000066 Error authenticating user", e);
      }
    }

    resp.setStatus(INVALID_CREDENTIALS_STATUS);
  }
  
  /**
   * Always answers 200, whether or not the container logout succeeds; a failed logout is only
   * logged at INFO and audited as LOGOUT_FAILED. A null principal shows as "null" in the messages.
   */
  private void logout(HttpServletRequest req, HttpServletResponse resp, Principal userPrincipal) throws UnsupportedEncodingException {
    AuditLogService auditLogService = getAuditLogService();
    AuditSessionInfo auditSession = auditLogService.createAuditSession(EntityType.USER);
    String principalName = userPrincipal == null ? null : URLDecoder.decode(userPrincipal.getName(), "UTF-8");
    ProgrammaticLoginHelper.destroySessionIfExists(req);
    String message = null;
    AuditAction auditAction = null;
    try {
      req.logout();
      message = String.format("User [%s] logged out successfully", principalName);
      logger.info("ID000066 " + message);
      auditAction = AuditAction.LOGOUT;
    } catch (ServletException se) {
      message = String.format("User [%s] logged out failed", principalName);
      logger.log(Level.INFO, "ID000066 " + message, se);
      auditAction = AuditAction.LOGOUT_FAILED;
    } finally {
      // Auditing runs in finally so both the success and the failure outcome of req.logout are
      // recorded.
      if (AuditManager.isAuditEnabled()) {
        AuditLogHelper.audit(null, null, null, null, auditAction.name(), auditSession, null, message);
      }
    }
    resp.setStatus(HttpServletResponse.SC_OK);
  }
  

  @Override
  protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
    String action = req.getParameter(PARAMETER_ACTION);
    Principal p = req.getUserPrincipal();

    if (PARAMETER_LOGIN.equals(action)) {
      // A request that already carries a principal is answered 200 without any credential check.
      if (p != null) {
        logger.log(Level.INFO, "ID000066 Principal set on request; returning SC_OK");
        resp.setStatus(HttpServletResponse.SC_OK);
      } else {
        String accountUrlEncoded = req.getParameter("accountName");
        String usernameUrlEncoded = req.getParameter("userName");
        // The password parameter arrives Base64-encoded and is decoded with the platform default
        // charset into a char array.
        char[] passwordUrlEncoded = new String(Base64.getDecoder().decode(req.getParameter("password"))).toCharArray();
        
        // "%40" is the URL encoded form of AT
        String usernameAndAccountUrlEncoded = usernameUrlEncoded + "%40" + accountUrlEncoded;
        login(req, resp, usernameAndAccountUrlEncoded, passwordUrlEncoded);
      }
    } else if (PARAMETER_LOGOUT.equals(action)) {
      logout(req, resp, p);
    } else {
      logger.log(Level.INFO, "ID000066 Invalid action; returning SC_BAD_REQUEST");
      resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
    }
  }

  /**
   * Handles actions the same way as doPost, except that login credentials come from the Basic
   * authorization header instead of parameters.
   */
  @Override
  protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
    String action = req.getParameter(PARAMETER_ACTION);
    Principal p = req.getUserPrincipal();
    if (PARAMETER_LOGIN.equals(action)) {
      if (p != null) {
        logger.log(Level.INFO, "ID000066 Principal set on request; returning SC_OK");
        resp.setStatus(HttpServletResponse.SC_OK);
      } else {

        //Grab basic auth info
        String basicAuth = req.getHeader("authorization");
        // A missing header, or one not starting with "Basic", counts as a failed login (499)
        // rather than a bad request.
        if (basicAuth == null || !basicAuth.startsWith("Basic")) {
          logger.log(Level.INFO, "ID000066 invalid authorization header");
          resp.setStatus(INVALID_CREDENTIALS_STATUS);
          return;
        }
        // substring(6) skips the six characters of "Basic " before Base64 decoding.
        String decoded = new String(Base64.getDecoder().decode(basicAuth.substring(6)));
        
        //we support passwords with colons, so we can't just split the string on occurrences of colon
        int delimiterIndex = decoded.indexOf(":");
        
        if (delimiterIndex == -1) {
          logger.log(Level.INFO, " ID000066 Malformed basic auth string");
          resp.setStatus(INVALID_CREDENTIALS_STATUS);
          return;
        }
        //Since the password doesn't need to be URL encoded, we don't break the array into username, accountname and password
        String usernameAndAccountUrlEncoded = decoded.substring(0, delimiterIndex);
        char[] passwordURLEncoded = decoded.substring(delimiterIndex+1).toCharArray();
       
        login(req, resp, usernameAndAccountUrlEncoded, passwordURLEncoded);
      }
    } else if (PARAMETER_LOGOUT.equals(action)) {
      logout(req, resp, p);
    } else {
      logger.log(Level.INFO, "ID000066 Invalid action; returning SC_BAD_REQUEST");
      resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
    }
  }
}
