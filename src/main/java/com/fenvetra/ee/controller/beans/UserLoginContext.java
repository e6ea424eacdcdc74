package com.fenvetra.ee.controller.beans;

import com.google.common.annotations.VisibleForTesting;
import com.fenvetra.ee.controller.api.constants.AuthUtil;
import com.sun.enterprise.security.SecurityContext;
import com.sun.enterprise.security.auth.login.common.PasswordCredential;

import java.security.Principal;
import java.util.Set;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import org.glassfish.security.common.Group;
import org.glassfish.security.common.PrincipalImpl;

/**
 * Wrapper for the login context associated with the currently executing user
 */
public class UserLoginContext implements UserLoginContextWrapper
{
    private final String userName;
    private final String accountName;
    private final String password;

    private LoginContext loginContext;
    private Subject subject;

    private static final String SYSTEM_PRINCIPAL_NAME = "system@system";
    private static final String ROOT_PRINCIPAL_NAME = "root@system";

    @VisibleForTesting
    public static final Principal SYSTEM_PRINCIPAL = new PrincipalImpl(
            SYSTEM_PRINCIPAL_NAME);

    private static final Principal ROOT_PRINCIPAL = new PrincipalImpl(
            ROOT_PRINCIPAL_NAME);

    /**
     * Creates a context to login as a system user
     */
    public UserLoginContext()
    {
        // The system user logs in with the system account
        this("system", "system", AuthUtil.SYSTEM_PASSWORD);
    }

    /**
     * Creates a context for the specified user name, account name and password.
     *
     * @param userName    The username
     * @param accountName The account name
     * @param password    The password
     */
    public UserLoginContext(final String userName, final String accountName,
                            final String password)
    {
        if (userName == null)
        {
            throw new NullPointerException("user name is null");
        }
        if (accountName == null)
        {
            throw new NullPointerException("account name is null");
        }
        if (password == null)
        {
            throw new NullPointerException("password is null");
        }

        this.userName = userName;
        this.accountName = accountName;
        this.password = password;
    }


    /**
     * @see UserLoginContextWrapper#login(boolean)
     */
    @Override
    public final Subject login(final boolean authenticateSubject) throws LoginException
    {
        if (this.subject == null) {
            // Create an empty subject
            final Subject subject = new Subject();

            // Password credential for the controller realm
            subject.getPrivateCredentials().add(
                    new PasswordCredential(
                            getUserAccountName(),
                            password.toCharArray(),
                            "controller_realm"));

            if (authenticateSubject) {
                loginContext = new LoginContext("controller_realm", subject);
                loginContext.login();
            } else {
                // Update the principals instead of logging in
                final Set<Principal> principals = subject.getPrincipals();
                principals.add(new PrincipalImpl(getUserAccountName()));
            }

            this.subject = subject;
        }

        return this.subject;
    }

    /**
     * Create a new subject with the given principal.
     * @param principal User principal
     * @return New subject.
     */
    public static Subject createSubject(final Principal principal)
    {
        final Subject subject = new Subject();

        subject.getPrincipals().add(principal);

        return subject;
    }

    /**
     * Check whether the current SecurityContext satisfies the system role.
     *
     * @return True if current user is a system user, or false otherwise.
     */
    public static boolean isSystemRole()
    {
        final SecurityContext securityContext = SecurityContext.getCurrent();

        return (securityContext.getPrincipalSet().contains(SYSTEM_PRINCIPAL) ||
                securityContext.getPrincipalSet().contains(ROOT_PRINCIPAL) ||
                securityContext.getPrincipalSet().contains(new Group("system")));
    }

    public static boolean isAgentUser() {
        final SecurityContext securityContext = SecurityContext.getCurrent();
        final Set<Principal> principals = securityContext.getPrincipalSet();
        if (principals != null) {
            for (final Principal principal : principals) {
                if (principal != null) {
                    final String name = principal.getName();
                    if (name != null) {
                        if (name.startsWith("singularity-agent")) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Determines whether the username is either agent or support user, which are users with restricted access
     *
     * @param username The username
     * @return True if the user is a restricted user
     */
    public static boolean isRestrictedUser(String username) {
        return ("singularity-agent".equals(username) || "support-user".equals(username));
    }

    /**
     * @see UserLoginContextWrapper#logout()
     */
    @Override
    public final void logout() throws LoginException
    {
        if (subject != null) {
            subject.getPrincipals().clear();
            subject.getPrivateCredentials().clear();
            this.subject = null;
        }

        if (loginContext != null) {
            loginContext.logout();
            this.loginContext = null;
        }
    }

    /**
     * Returns the user/account pair, formatted as username@account
     *
     * @return User account pair
     */
    private String getUserAccountName()
    {
        return userName + "@" + accountName;
    }
}
