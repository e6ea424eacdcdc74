/*
 * Authenticates an account user against LDAP. It uses MdsLdapAuthResource when configManager
 * enables it, and otherwise the account's LDAP configuration with ILDAPConnector. On success it
 * returns an existing LDAP or internal user of that name; if there is none, it creates one and
 * adds it to the local groups mapped from the user's LDAP group DNs. Both public methods swap in a
 * system-user security context and, in finally, restore the caller's context and log the system
 * user out.
 */
package com.fenvetra.ee.controller.beans.model;

import com.appdynamics.controller.mds.auth.MdsLdapAuthResource;
import com.appdynamics.platform.GuiceInterceptor;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.dto.Group;
import com.fenvetra.ee.controller.api.dto.LDAPConfiguration;
import com.fenvetra.ee.controller.api.dto.LDAPUser;
import com.fenvetra.ee.controller.api.dto.SecurityProviderType;
import com.fenvetra.ee.controller.api.dto.User;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IGroupManager;
import com.fenvetra.ee.controller.api.services.model.ILDAPAuthentication;
import com.fenvetra.ee.controller.api.services.model.ILDAPConnector;
import com.fenvetra.ee.controller.beans.AControllerSessionBean;
import com.fenvetra.ee.controller.beans.UserLoginContext;
import com.fenvetra.ee.controller.entity.AccountEntity;
import com.fenvetra.ee.controller.entity.UserEntity;
import com.sun.enterprise.security.SecurityContext;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.security.PermitAll;
import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.security.auth.Subject;
import javax.security.auth.login.LoginException;

import org.apache.commons.lang.StringUtils;

/** EJB implementation for {@link ILDAPAuthentication}.
 *
 */
@Stateless
@Local(ILDAPAuthentication.class)
@Interceptors({GuiceInterceptor.class})
public class LDAPAuthenticationBean extends AControllerSessionBean implements ILDAPAuthentication {

    @EJB
    private ILDAPConfigurationManagerInternal ldapConfigurationManager;

    @EJB
    private ILDAPConnector ldapConnector;

    @EJB
    private IUserManagerInternal userManager;

    @EJB
    private IGroupManager groupManager;

    // Injected by Guice through GuiceInterceptor rather than by the EJB container.
    @Inject
    private MdsLdapAuthResource mdsLdapAuthResource;

    // Prefix put on every log message from authenticate.
    private static final String LDAP_LOG_ID = "ID000522: ";

    private static final Logger logger = Logger.getLogger(LDAPAuthenticationBean.class.getName());

    /* (non-Javadoc)
     * @see com.fenvetra.ee.controller.api.services.model.ILDAPAuthentication#authenticate(String, String, String)
     */
    @Override
    @PermitAll
    @SuppressWarnings("deprecation")
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public User authenticate(String accountName, String userId, String password) {
        // The level check avoids building the argument array when FINE logging is off.
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, LDAP_LOG_ID + "ldap auth: account - {0}, userId - {1}",
                    new Object[] {accountName, userId});
        }
        
        // Any empty argument ends the call before any login or LDAP work is done.
        if (StringUtils.isEmpty(accountName) || StringUtils.isEmpty(userId) || StringUtils.isEmpty(password)) {
            logger.log(Level.WARNING, LDAP_LOG_ID + "invalid parameters");
            return null;
        }

        User user = null;

        UserLoginContext loginContext = new UserLoginContext();
        // Saved so the finally block can restore the caller's context.
        SecurityContext existingSecurityContext = SecurityContext.getCurrent();
        UserEntity ldapUser = null;
        try {
            Subject systemUser = loginContext.login(false);
            SecurityContext.setCurrent(new SecurityContext(systemUser));

            // If the account lookup throws or returns null, the resulting exception is logged by
            // the catch and the method returns null.
            long accId = metadataCache.getAccountByName(accountName).getId();
            setCurrentAccountId(accId);

            LDAPUser dtoLdapUser = null;
            if(configManager.isMdsLdapAuthEnabled()) {
                dtoLdapUser = mdsLdapAuthResource.authenticate(accId, userId, password);
            } else {

                LDAPConfiguration conf =
                        ldapConfigurationManager.getLDAPConfigurationForAccount(accId);
                if (null == conf) {
                    logger.log(Level.WARNING, LDAP_LOG_ID + "ldap authentication failure: no ldap configuration found ");
                    // Returning here still runs the finally block, which resets the account id and
                    // security context.
                    return null;
                }
                dtoLdapUser = ldapConnector.authenticateUser(conf, userId, password);
            }

            if (null == dtoLdapUser) {
                if (logger.isLoggable(Level.FINE)) {
                    logger.log(Level.FINE, LDAP_LOG_ID + "ldap authentication failure: no ldap user found for {0}.", userId);
                }
                return null;
            }

            user = userManager.getUserByName(userId, SecurityProviderType.LDAP);

            // An LDAP-provider user is preferred; an internal user of the same name is the
            // fallback.
            if (null == user) {
            // look into the internal database for a user with the same name
            // there may be an internally created user with same name as the ldap user
                user = userManager.getUserByName(userId, SecurityProviderType.INTERNAL);
            }

            if (null != user) {
                if (logger.isLoggable(Level.FINE)) {
                    logger.log(Level.FINE, LDAP_LOG_ID + "ldap authentication success: existing user found ");
                }
                // An existing user is returned as it is, with its group memberships unchanged.
                return user;
            }

            // A new user is created only when LDAP reports at least one group.
            if (null == dtoLdapUser.getGroups() || 0 == dtoLdapUser.getGroups().length) {
                logger.log(Level.WARNING, LDAP_LOG_ID + "ldap authorization failure: user not assigned to any groups ");
                return null;
            }

            // Only groups already registered locally as LDAP groups count, for example three DNs
            // of which one is mapped give a list of one.
            List<Group> groups = getGroups(dtoLdapUser.generateGroupDNs());
            if (groups.isEmpty()){
                logger.log(Level.WARNING, LDAP_LOG_ID + "ldap authorization failure: user groups not setup for access ");
                return null;
            }

            if (logger.isLoggable(Level.FINE)) {
                logger.log(Level.FINE, LDAP_LOG_ID + "ldap auth success: creating new user ");
            }
            ldapUser = userManager.createUserOfAccountInternal(dtoLdapUser, accountName);

            // If this call throws, the catch logs it, but ldapUser is already set, so the newly
            // created user is still returned.
            userManager.addGroupMembership(ldapUser.getId(), groups.toArray(new Group[groups.size()]));
        } catch (Exception e) {
            logger.log(Level.WARNING, LDAP_LOG_ID + "ldap auth failure: {0} ", e.getMessage());
        } finally {
            // Restores state in the reverse order it was set: the account id, then the security
            // context, then the system login.
            resetCurrentAccountId();
            SecurityContext.reset(existingSecurityContext);
            try{
                loginContext.logout();
            } catch (LoginException e){
                logger.log(Level.WARNING, LDAP_LOG_ID + "ldap auth - not able to logout system user", e);
            }
        }

        // Only the new-user path reaches this point with ldapUser set, because found users are
        // returned earlier.
        return ldapUser == null ? null : ldapUser.toDTO();
    }

    @Override
    @PermitAll
    public boolean isLDAPEnabled(String accountName) {
        UserLoginContext loginContext = new UserLoginContext();
        SecurityContext existingSecurityContext = SecurityContext.getCurrent();
        AccountEntity account;
        try{
            Subject systemUser = loginContext.login(false);
            SecurityContext.setCurrent(new SecurityContext(systemUser)) ;
            // Only LoginException is caught here; other exceptions propagate after the finally
            // block runs.
            account = _getAccountByName(accountName);
        } catch (LoginException e){
            logger.log(Level.SEVERE, "ldap access failure", e);
            return false;
        } finally {
            SecurityContext.reset(existingSecurityContext);
            try{
                loginContext.logout();
            } catch (LoginException e){
                logger.log(Level.WARNING, "ldap auth - not able to logout system user", e);
            }
        }
        // An unknown account, where the lookup gives null, counts as not LDAP-enabled.
        return (null != account && SecurityProviderType.LDAP == account.getSecurityProviderType());
    }

    // Unmapped DNs are skipped, and a DN that appears twice adds its group twice.
    private List<Group> getGroups(String[] groupDNs) throws ServerException {
        List<Group> groups = new ArrayList<Group>(groupDNs.length);
        for (String groupDN : groupDNs) {
            Group group = groupManager.getGroupByProviderUniqueName(groupDN, SecurityProviderType.LDAP);
            if (null != group){
                groups.add(group);
            }
        }
        return groups;
    }

    // Replaces the EJB-injected user manager that authenticate uses.
    public void setUserManager(IUserManagerInternal mgr){
        this.userManager= mgr;
    }

}
