/*
 * Drives a Controller's LDAP setup from client code: bind stores a configuration, then
 * bindToController deletes any existing controller config, waits, validates the connection,
 * re-creates the config and polls until the controller returns one, and checks its fields with
 * TestNG asserts. The stored ldapConfig is the state the other methods share: the no-argument
 * validate and authenticate methods read it, so bind must run before them. Each of those delegates
 * to an overload that takes an explicit LDAPConfiguration and calls the connector directly. The
 * nested builder collects connection and query settings, fills in a default port, and assembles an
 * enabled LDAPConfiguration that can be passed to bind.
 */
package com.appdynamics.controllercommander.implementation;

import com.appdynamics.controllercommander.proxy.ControllerClient;
import com.appdynamics.controllercommander.proxy.ControllerManager;
import com.fenvetra.ee.controller.api.constants.LDAPExceptionType;
import com.fenvetra.ee.controller.api.dto.LDAPConfiguration;
import com.fenvetra.ee.controller.api.dto.LDAPConnectionConfig;
import com.fenvetra.ee.controller.api.dto.LDAPGroup;
import com.fenvetra.ee.controller.api.dto.LDAPGroupsQuery;
import com.fenvetra.ee.controller.api.dto.LDAPUser;
import com.fenvetra.ee.controller.api.dto.LDAPUserQuery;
import com.fenvetra.ee.controller.api.exceptions.LDAPAccessException;
import com.fenvetra.ee.controller.api.services.model.ILDAPConfigurationManager;
import com.fenvetra.ee.controller.api.services.model.ILDAPConnector;

import org.testng.Assert;

/**
 * LDAPConfigurationManager Responsible for CRUD operations on LDAP configurations.
 * <p/>
 * Note that LDAP configuration applies only to the Controller where the current instance is configured.
 * <p/>
 *
 * //TODO Make sure that validateAndGetUsers() returns ImmutableArrays
 */
public class LDAPConfigurationManager extends ControllerManager
{

    /**
     * Pause used both after deleting the old configuration and between create attempts in
     * bindToController.
     */
    public static final int FIVE_SECS_MILLIS = 5000;

    /**
     * Fallback ports the builder uses when no port was set: 389 for plain connections, 636 when
     * SSL is enabled.
     */
    public final static int DEFAULT_LDAP_PORT = 389;
    public final static int DEFAULT_LDAP_SSL_PORT = 636;

    /**
     * Java runs these initializers after super(controllerClient) returns, so both getters are
     * called once the ControllerManager constructor has finished.
     */
    private final ILDAPConnector ldapConnector = getLDAPConnector();
    private final ILDAPConfigurationManager ldapConfigManager = getLDAPConfigurationManager();

    /**
     * The configuration that is currently bound to the controller.
     */
    private LDAPConfiguration ldapConfig = null;

    /**
     * How many times do we attempt to create the LDAP Configuration before timing out.  We currently use 30, so
     * we wait a total of 150 seconds for the configuration to take.
     */
    private static final int CONFIG_ATTEMPTS = 30;

    /**
     * Uses the shared default client; ldapConfig stays null until bind, so the no-argument query
     * methods throw before then.
     */
    public LDAPConfigurationManager()
    {
        this(ControllerClient.DEFAULT_CONTROLLER_CLIENT);
    }

    public LDAPConfigurationManager(ControllerClient controllerClient)
    {
        super(controllerClient);
    }

    /**
     * Remove any LDAP configuration in the Controller and updates it to the current ldapConfig.
     * @param ldapConfig The new LDAP configuration to use.
     * @return TODO The LDAPConfiguration returned should be an Immutable form of LDAPConfiguration.
     * @throws Exception
     */
    public LDAPConfiguration bind(LDAPConfiguration ldapConfig) throws Exception
    {
        // The field is set before the controller work, so even if bindToController throws, later
        // no-argument calls use this configuration.
        this.ldapConfig = ldapConfig;
        this.bindToController();
        // Returns the same reference that was passed in, not the configuration read back from the
        // controller.
        return ldapConfig;
    }

    /**
     * Remove current config.  update to the one in current ldapConfig.
     *
     * @throws Exception
     */
    private synchronized void bindToController() throws Exception
    {
        // Delete the current config
        if (ldapConfigManager.getLDAPConfiguration() != null)
        {
            // Removal happens only when the controller reports a configuration, so an unconfigured
            // controller goes straight to the wait.
            this.ldapConfigManager.deleteLDAPConfiguration();
        }

        // An interrupt during this first wait becomes an LDAPAccessException of type UNKNOWN, the
        // thread's interrupt status is not restored, and the create steps never run.
        try
        {
            Thread.sleep(FIVE_SECS_MILLIS);
        }
        catch (InterruptedException e1)
        {
            throw new LDAPAccessException("The Sleep thread is interrupted.  Unable to delete LDAP configuration",
                    LDAPExceptionType.UNKNOWN);
        }

        // Validate the connection, to ensure that the controller has connected
        this.ldapConnector.validateConnection(this.ldapConfig.getConnectionConfig());

        //  Attempt to create the new configuration
        LDAPConfiguration pulledConfig = null;
        // Create is re-issued on every pass until a read-back returns non-null, so there are at
        // most CONFIG_ATTEMPTS creates; with the initial wait the worst case sleeps 5 + 30 × 5 =
        // 155 seconds. Unlike the first wait, an interrupt here propagates as
        // InterruptedException.
        for (int i = 0; i < CONFIG_ATTEMPTS && pulledConfig == null; i++)
        {
            this.ldapConfigManager.createLDAPConfiguration(this.ldapConfig);

            //Pause for 5 seconds after establishing the Connection
            Thread.sleep(FIVE_SECS_MILLIS);

            // A null read means the create has not taken effect yet; a non-null one ends the loop
            // after this pass.
            pulledConfig = this.ldapConfigManager.getLDAPConfiguration();
        }

        // This should fail if the new configuration cannot be setup.
        if (pulledConfig == null)
        {
            // Reached only when every one of the 30 read-backs returned null.
            throw new LDAPAccessException("LDAP config isn't sticking to the database.", LDAPExceptionType.UNKNOWN);
        }

        //Check the expected fields and the actual values
        Assert.assertEquals(pulledConfig.getName(), ldapConfig.getName());
        // These are TestNG asserts, so a mismatch raises AssertionError. That is an Error, and
        // callers catching Exception will not catch it. Connection configs are compared by
        // toString(), so equality covers only what that string includes. The user and groups
        // queries are compared only when the given config has them.
        Assert.assertEquals(pulledConfig.getConnectionConfig().toString(), ldapConfig.getConnectionConfig().toString());
        // The user query comparison covers base DN, display name, email, group membership and
        // filter; the login attribute that the builder sets is not compared.
        if (ldapConfig.getUserQuery() != null)
        {
            Assert.assertEquals(pulledConfig.getUserQuery().getBaseDN(), ldapConfig.getUserQuery().getBaseDN());
            Assert.assertEquals(pulledConfig.getUserQuery().getDisplayNameAttribute(), ldapConfig.getUserQuery().getDisplayNameAttribute());
            Assert.assertEquals(pulledConfig.getUserQuery().getEmailAttribute(), ldapConfig.getUserQuery().getEmailAttribute());
            Assert.assertEquals(pulledConfig.getUserQuery().getGroupsMembershipAttribute(), ldapConfig.getUserQuery().getGroupsMembershipAttribute());
            Assert.assertEquals(pulledConfig.getUserQuery().getFilter(), ldapConfig.getUserQuery().getFilter());
        }
        // The group comparison covers base DN, filter, description and name; the membership
        // attributes that the builder sets are not compared.
        if (ldapConfig.getGroupsQuery() != null)
        {
            Assert.assertEquals(pulledConfig.getGroupsQuery().getBaseDN(), ldapConfig.getGroupsQuery().getBaseDN());
            Assert.assertEquals(pulledConfig.getGroupsQuery().getFilter(), ldapConfig.getGroupsQuery().getFilter());
            Assert.assertEquals(pulledConfig.getGroupsQuery().getDescriptionAttribute(), ldapConfig.getGroupsQuery().getDescriptionAttribute());
            Assert.assertEquals(pulledConfig.getGroupsQuery().getNameAttribute(), ldapConfig.getGroupsQuery().getNameAttribute());
        }
        // These checks run whichever queries are present; for a builder-made config, paging, group
        // resolution strategy and sync interval are compared at LDAPConfiguration's own defaults,
        // since the builder never sets them.
        Assert.assertEquals(pulledConfig.isEnabled(), ldapConfig.isEnabled());
        Assert.assertEquals(pulledConfig.isEnablePaging(), ldapConfig.isEnablePaging());
        Assert.assertEquals(pulledConfig.getGroupResolutionStrategy(), ldapConfig.getGroupResolutionStrategy());
        Assert.assertEquals(pulledConfig.getSyncInterval(), ldapConfig.getSyncInterval());
    }

    /**
     * Removes the controller's configuration if one exists but leaves this.ldapConfig in place, so
     * the no-argument validate and authenticate methods keep using the last bound configuration.
     */
    public void unbind() throws Exception
    {

        if (this.ldapConfigManager.getLDAPConfiguration() != null)
        {
            this.ldapConfigManager.deleteLDAPConfiguration();
        }
    }


    /**
     * Uses the configuration from the last bind; throws RuntimeException when bind has never been
     * called on this instance.
     */
    public LDAPUser[] validateAndGetUsers() throws Exception
    {
        if (this.ldapConfig == null)
        {
            throw new RuntimeException("You must call bind first.");
        }
        return this.validateAndGetUsers(this.ldapConfig);
    }

    /**
     * Accepts any configuration, bound or not, and passes it straight to the connector's user
     * query validation, returning its array unchanged.
     */
    public LDAPUser[] validateAndGetUsers(final LDAPConfiguration config) throws Exception
    {
        if (config == null)
        {
            throw new RuntimeException("The LDAPConfiguration cannot be null.");
        }
        return this.ldapConnector.validateUserQuery(config);
    }

    /**
     * Same precondition as validateAndGetUsers(): ldapConfig must have been set by bind.
     */
    public LDAPGroup[] validateAndGetGroups() throws Exception
    {
        if (this.ldapConfig == null)
        {
            throw new RuntimeException("You must call bind first.");
        }
        return this.validateAndGetGroups(this.ldapConfig);
    }

    /**
     * Only null is rejected here; any further checking is left to the connector's groups query
     * validation.
     */
    public LDAPGroup[] validateAndGetGroups(final LDAPConfiguration config) throws Exception
    {

        if (config == null)
        {
            throw new RuntimeException("The LDAPConfiguration cannot be null.");
        }
        return this.ldapConnector.validateGroupsQuery(config);
    }

    /**
     * Requires ldapConfig to have been set by bind; otherwise it throws RuntimeException before
     * contacting the connector.
     */
    public LDAPUser authenticateUser(String username, String password) throws Exception
    {

        if (this.ldapConfig == null)
        {
            throw new RuntimeException("You must call establishConnection first.");
        }
        return this.authenticateUser(this.ldapConfig, username, password);
    }

    /**
     * Username and password are forwarded unchecked; only the configuration is null-checked.
     */
    public LDAPUser authenticateUser(final LDAPConfiguration config, String username, String password) throws Exception
    {

        if (config == null)
        {
            throw new RuntimeException("The LDAPConfiguration cannot be null.");
        }
        return this.ldapConnector.authenticateUser(config, username, password);
    }

    //*****************************************************************************************************
    //STATIC METHODS
    //*****************************************************************************************************

    public static LDAPConnectionConfig createConnectionConfiguration(
            String ldapHost,
            int ldapPort,
            boolean sslEnabled,
            String bindDn,
            String bindPassword
    )
    {
        // Copies the five values into a new connection config as given, with no null checks and no
        // default port, so a port of 0 passes through; the builder applies defaults before calling
        // this.
        LDAPConnectionConfig ldapCC = new LDAPConnectionConfig();
        ldapCC.setHost(ldapHost);
        ldapCC.setBindDN(bindDn);
        ldapCC.setPassword(bindPassword);
        ldapCC.setUseSSL(sslEnabled);
        ldapCC.setPort(ldapPort);
        return ldapCC;
    }

    /**
     * Mutable builder whose setters return this for chaining; build() checks the required
     * connection fields and assembles an LDAPConfiguration.
     */
    public static class LDAPConfigurationBuilder
    {
        //Connection CCs
        String ldapHost = null;
        /**
         * 0 means not set; build() replaces it with 389 or 636 depending on sslEnabled.
         */
        int ldapPort = 0;
        boolean sslEnabled = false;
        String bindDn = null;
        String bindPassword = null;
        /**
         * userBase and groupBase decide whether build() creates a user query or a groups query at
         * all.
         */
        String userBase = null;
        String groupBase = null;
        boolean referralEnabled = false;
        /**
         * Read only when referralEnabled is true, and then it must be at least 1.
         */
        int numberOfReferralHops = 0;

        //The LdapQuery CCs
        String userGroupsMembershipAttribute;

        /**
         * These attribute fields, like the one above, stay null unless set and are copied into the
         * queries as they are; build() requires none of them.
         */
        String userDisplayNameAttribute;

        String userLoginAttribute;

        String groupNameAttr;

        String groupUserMembershipAttribute;

        String groupDescriptionAttribute;
        String groupReferencedUserMembershipAttribute;
        String groupDynamicGroupsMemberAttribute;


        public LDAPConfigurationBuilder setLdapHost(String ldapHost)
        {
            this.ldapHost = ldapHost;
            return this;
        }

        public LDAPConfigurationBuilder setLdapPort(int ldapPort)
        {
            this.ldapPort = ldapPort;
            return this;
        }

        public LDAPConfigurationBuilder setSslEnabled(boolean sslEnabled)
        {
            this.sslEnabled = sslEnabled;
            return this;
        }

        public LDAPConfigurationBuilder setBindDn(String bindDn)
        {
            this.bindDn = bindDn;
            return this;
        }

        public LDAPConfigurationBuilder setBindPassword(String bindPassword)
        {
            this.bindPassword = bindPassword;
            return this;
        }

        public LDAPConfigurationBuilder setUserBase(String userBase)
        {
            this.userBase = userBase;
            return this;
        }


        public LDAPConfigurationBuilder setUserGroupsMembershipAttribute(String userGroupsMembershipAttribute)
        {
            this.userGroupsMembershipAttribute = userGroupsMembershipAttribute;
            return this;
        }

        public LDAPConfigurationBuilder setUserDisplayNameAttribute(String userDisplayNameAttribute)
        {
            this.userDisplayNameAttribute = userDisplayNameAttribute;
            return this;
        }

        public LDAPConfigurationBuilder setUserLoginAttribute(String userLoginAttribute)
        {
            this.userLoginAttribute = userLoginAttribute;
            return this;
        }

        public LDAPConfigurationBuilder setGroupBase(String groupBase)
        {
            this.groupBase = groupBase;
            return this;
        }

        public LDAPConfigurationBuilder setGroupNameAttr(String groupNameAttr)
        {
            this.groupNameAttr = groupNameAttr;
            return this;
        }

        public LDAPConfigurationBuilder setGroupUserMembershipAttribute(String groupUserMembershipAttribute)
        {
            this.groupUserMembershipAttribute = groupUserMembershipAttribute;
            return this;
        }

        public LDAPConfigurationBuilder setGroupDescriptionAttribute(String groupDescriptionAttribute)
        {
            this.groupDescriptionAttribute = groupDescriptionAttribute;
            return this;
        }

        public LDAPConfigurationBuilder setGroupReferencedUserMembershipAttribute(String groupReferencedUserMembershipAttribute)
        {
            this.groupReferencedUserMembershipAttribute = groupReferencedUserMembershipAttribute;
            return this;
        }

        public LDAPConfigurationBuilder setGroupDynamicGroupsMemberAttribute(String groupDynamicGroupsMemberAttribute)
        {
            this.groupDynamicGroupsMemberAttribute = groupDynamicGroupsMemberAttribute;
            return this;
        }

        public LDAPConfigurationBuilder setReferralEnabled(boolean referralEnabled)
        {
            this.referralEnabled = referralEnabled;
            return this;
        }

        public LDAPConfigurationBuilder setNumberOfReferralHops(int numberOfReferralHops)
        {
            this.numberOfReferralHops = numberOfReferralHops;
            return this;
        }

        public LDAPConfiguration build() throws Exception
        {
            final int counter = 30;

            // Required fields are checked before any default is applied, so a failed build leaves
            // the builder unchanged.
            if (this.ldapHost == null)
            {
                throw new RuntimeException("ldap host cannot be null");
            }
            if (this.bindDn == null)
            {
                throw new RuntimeException("bindDn cannot be null");
            }
            if (this.bindPassword == null)
            {
                throw new RuntimeException("bindPassword cannot be null");
            }
            // Example: with no port set and sslEnabled true, ldapPort becomes 636; with SSL off it
            // becomes 389. The default is written back into the builder, so a later build() keeps
            // that port even if SSL is toggled in between.
            if (this.ldapPort == 0)
            {
                if (this.sslEnabled)
                {
                    this.ldapPort = DEFAULT_LDAP_SSL_PORT;
                }
                else
                {
                    this.ldapPort = DEFAULT_LDAP_PORT;
                }
            }

            LDAPConnectionConfig ldapConnectionConfig = createConnectionConfiguration(
                    this.ldapHost,
                    this.ldapPort,
                    this.sslEnabled,
                    this.bindDn,
                    this.bindPassword
            );

            // With referrals off, the hop count is ignored and the connection config's referral
            // settings are left alone; turning referrals on with the default 0 hops throws.
            if (this.referralEnabled)
            {
                if (this.numberOfReferralHops < 1)
                {
                    throw new RuntimeException("Referral enabled but setNumberOfReferralHops < 1.  value=" + this.numberOfReferralHops);
                }
                ldapConnectionConfig.setEnableReferrals(this.referralEnabled);
                ldapConnectionConfig.setMaxReferralHops(this.numberOfReferralHops);
            }

            LDAPConfiguration ldapConfiguration = new LDAPConfiguration();
            ldapConfiguration.setConnectionConfig(ldapConnectionConfig);


            // A groups query is attached only when a group base DN is set; the other group
            // attributes may be null.
            if (this.groupBase != null)
            {
                LDAPGroupsQuery groupQuery = new LDAPGroupsQuery();
                groupQuery.setBaseDN(this.groupBase);
                groupQuery.setNameAttribute(this.groupNameAttr);
                groupQuery.setUserMembershipAttribute(this.groupUserMembershipAttribute);
                groupQuery.setDescriptionAttribute(this.groupDescriptionAttribute);
                groupQuery.setReferencedUserMembershipAttribute(this.groupReferencedUserMembershipAttribute);
                groupQuery.setDynamicGroupsMemberAttribute(this.groupDynamicGroupsMemberAttribute);
                ldapConfiguration.setGroupsQuery(groupQuery);
            }

            // Likewise, the user query exists only when a user base DN is set; it is given id 0
            // and version 0.
            if (this.userBase != null)
            {
                LDAPUserQuery userQuery = new LDAPUserQuery();
                userQuery.setBaseDN(this.userBase);
                userQuery.setGroupsMembershipAttribute(this.userGroupsMembershipAttribute);
                userQuery.setDisplayNameAttribute(this.userDisplayNameAttribute);
                userQuery.setLoginAttribute(this.userLoginAttribute);
                userQuery.setId(0L);
                userQuery.setVersion(0);

                ldapConfiguration.setUserQuery(userQuery);
            }

            // Every built configuration is enabled; paging, group resolution strategy and sync
            // interval are not set here.
            ldapConfiguration.setEnabled(true);

            return ldapConfiguration;
        }
    }
}
