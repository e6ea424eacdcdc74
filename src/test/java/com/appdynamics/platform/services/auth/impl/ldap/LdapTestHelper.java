/*
 * Builds fixtures for LDAP tests. It makes a model LdapConfiguration with every field filled and a
 * fresh random id, and a persistence entity with fixed values. It also makes object references
 * typed as LDAP configs, and a listening in-memory directory server seeded from LDIF files plus
 * four users. The server factory retries up to three times, printing each failure instead of
 * throwing. The static methods share no mutable state beyond the retry limit and the loopback
 * address.
 */
package com.appdynamics.platform.services.auth.impl.ldap;

import com.appdynamics.platform.services.auth.AuthMetadata;
import com.appdynamics.platform.services.auth.dto.Model;
import com.appdynamics.platform.services.auth.impl.persistenceapi.model.LdapConfigurationEntity;
import com.appdynamics.platform.services.common.dto.CommonModel;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.google.common.collect.Lists;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.sdk.Attribute;
import com.unboundid.ldap.sdk.OperationType;
import com.unboundid.ldap.sdk.schema.Schema;
import com.unboundid.ldif.LDIFReader;

import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Helper class to help with ldap tests
 */
public class LdapTestHelper {

  /**
   * Caps the attempts in createNewServer: with 3, the loop body runs for attempt values 0, 1 and 2
   * and never a fourth time.
   */
  private static final int MAX_NUM_RETRIES = 3;
  /**
   * Binding to loopback keeps the test listener reachable only from the local machine.
   */
  private static final InetAddress LDAP_ADDR = InetAddress.getLoopbackAddress();

  /**
   * Each call gives a config whose id is a new random UUID, which is also embedded in the bind DN,
   * so two calls never share an id. The other values are fixed placeholders. For example, the
   * groups name attribute "groupsQueryName" and the description attribute "groupsQueryDescAttr"
   * are later used by tests as attribute names. Nesting is enabled, and the last sync time is read
   * from the clock at call time.
   */
  public static Model.LdapConfiguration createRandomLdapConfig(String accountId) {
    String id = UUID.randomUUID().toString();
    final CommonModel.ObjectReference ref =
        CommonModel.ObjectReference
            .newBuilder()
            .setId(id)
            .setType(AuthMetadata.LdapConfig_ENTITY_TYPE_ID.getIdString())
            .setAccountId(accountId).build();

    return
        Model.LdapConfiguration.newBuilder()
            .setObjectReference(ref)
            .setBindDn("test_bind_dn_"+id)
            .setConnectionTimeOut(1000)
            .setEnablePaging(true)
            .setEnableReferrals(true)
            .setVersion(10L)
            .setEncryptionScheme("scheme")
            .setGroupsQueryBaseDn("groupsQueryBaseDb")
            .setGroupsQueryDescriptionAttr("groupsQueryDescAttr")
            .setGroupsQueryDynGroupsFilter("groupsQueryDynGroupsFilter")
            .setGroupsQueryDynGroupsMemberAttr("groupsQueryDynGroupsMemberAttr")
            .setGroupsQueryFilter("groupsQueryFilter")
            .setGroupsQueryNameAttr("groupsQueryName")
            .setGroupsQueryNestingEnabled(true)
            .setGroupsQueryReferenceUserMembershipAttr("groupsQueryRefUserMemAttr")
            .setGroupsQueryUserMembershipAttr("groupsQueryUserMemAttr")
            .setHost("host")
            .setLastSyncTime(System.currentTimeMillis())
            .setMaxReferralHops(5)
            .setNestedGroupsMemberAttr("nestedGroupsMember")
            .setPageSize(10)
            .setPagingType("pagingType")
            .setPassword("password")
            .setPort(1000)
            .setSecure(true)
            .setSyncInterval(1000L)
            .setUserQueryBaseDn("uqBaseDn")
            .setUserQueryDisplayNameAttr("uqDispName")
            .setUserQueryEmailAttr("uqEmail")
            .setUserQueryFilter("uqFilter")
            .setUserQueryGroupsMembershipAttr("uqGroupsMemAttr")
            .setUserQueryLoginAttr("uqLoginAttr").build();
  }

  /**
   * Entity counterpart with a random entity id and the given account id. Several values differ
   * from createRandomLdapConfig's, e.g. secure false here versus true there, port 9091 versus
   * 1000, and page size 100 versus 10.
   */
  public static LdapConfigurationEntity createLdapConfigEntity(UuidEntityId accountId) {
    UuidEntityId entityId = new UuidEntityId(UUID.randomUUID());
    LdapConfigurationEntity entity = new LdapConfigurationEntity(entityId, accountId);
    entity.setVersion(0L);
    entity.setSecure(false);
    entity.setEnablePaging(true);
    entity.setPagingControlType("pagingType");
    entity.setPageSize(100);
    entity.setHost("uniquehost");
    entity.setPassword("password");
    entity.setEnableReferrals(false);
    entity.setMaxReferralHops(5);
    entity.setBindDN("bindDn");
    entity.setPort(9091);
    entity.setSyncInterval(10L);
    entity.setConnectionTimeOut(1000);
    entity.setLastSyncTime(1000L);
    entity.setUserQueryBaseDN("uqBaseDn");
    entity.setUserQueryDisplayNameAttr("uqDisplayNameAttr");
    entity.setUserQueryEmailAttr("uqEmailAttr");
    entity.setUserQueryFilter("uqFilter");
    entity.setUserQueryGroupsMembershipAttr("uqGrpsMembershipAttr");
    entity.setUserQueryLoginAttr("uqLoginAttr");
    entity.setGroupsQueryBaseDN("gqBaseDn");
    entity.setGroupsQueryDescriptionAttr("gqDescAttr");
    entity.setGroupsQueryDynamicGroupsFilter("gqDynGroups");
    entity.setGroupsQueryDynamicGroupsMemberAttribute("gqDynGroupsMembership");
    entity.setGroupsQueryFilter("gqFilter");
    entity.setGroupsQueryNameAttr("gqNameAttr");
    entity.setGroupsQueryNestingEnabled(false);
    entity.setGroupsQueryReferencedUserMembershipAttr("gqRefUserMembershipAttr");
    entity.setGroupsQueryUserMembershipAttr("gqUserMembershipAttr");
    entity.setNestedGroupsMemberAttribute("gqNestedMembershipAttr");
    entity.setEncryptionScheme("encryptionScheme");
    return entity;
  }

  /**
   * Creates a test instance of the object reference with random guid
   *
   * @return object reference instance with random guid
   */
  public static CommonModel.ObjectReference createRandomObjectReference() {
    // The account id is itself random, so two calls share neither the reference id nor the account
    // id.
    String accountId = UUID.randomUUID().toString();
    return createRandomObjectReference(accountId);
  }

  /**
   * The type is always the LDAP config entity type id, whatever the reference is later used for.
   */
  public static CommonModel.ObjectReference createRandomObjectReference(String accountId) {
    String id = UUID.randomUUID().toString();
    return
        CommonModel.ObjectReference.newBuilder()
            .setId(id)
            .setType(AuthMetadata.LdapConfig_ENTITY_TYPE_ID.getIdString())
            .setAccountId(accountId).build();
  }

  public static InMemoryDirectoryServer createNewServer() throws Exception {
    InMemoryDirectoryServer server = null;
    int attempt = 0;

    // Post-increment compares before incrementing, so at most MAX_NUM_RETRIES passes run; the
    // break leaves the loop on the first success.
    while(attempt++ < MAX_NUM_RETRIES) { // Retry on failure
      try {
        // Each attempt starts from a new config and server object. Every entry added later must
        // sit below this base DN.
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=corp,dc=appdynamics,dc=com");

        // Port 0 lets the operating system choose a free port, so callers must ask the returned
        // server for its port rather than assume one.
        config.setListenerConfigs( InMemoryListenerConfig.createLDAPConfig("LDAPMockListener", LDAP_ADDR, 0, null));
        // Only operation types in this list are accepted by the in-memory server.
        ArrayList<OperationType> allowedOps = Lists.newArrayList(OperationType.ADD, OperationType.MODIFY,
            OperationType.MODIFY_DN, OperationType.DELETE, OperationType.EXTENDED,
            OperationType.BIND, OperationType.UNBIND, OperationType.SEARCH,OperationType.COMPARE,
            OperationType.ABANDON);
        config.setAllowedOperationTypes(allowedOps);
        // Paths are relative to the working directory, so tests must run from the module root. The
        // object classes and the memberOf attribute used in ldapServerSetup must be defined by
        // these schema files.
        config.setSchema(Schema.getSchema(new File("src/test/resources/00core.ldif"),
            new File("src/test/resources/20subscriber.ldif"),
            new File("src/test/resources/05rfc4524.ldif"),
            new File("src/test/resources/06inetorgperson.ldif")));

        server = new InMemoryDirectoryServer(config);
        // Passing true clears existing entries before import. The ou=People parent used by
        // ldapServerSetup is added nowhere in this code, so it has to come from this LDIF.
        server.importFromLDIF(true, new LDIFReader(new File("src/test/resources/sample.ldif")));
        // Listening starts only after the data is loaded, so no client sees a partly filled
        // directory.
        server.startListening();
        break;
      }
      catch (Exception e) {
        // The failure is printed and swallowed, and the loop moves on to the next attempt.
        e.printStackTrace();
      }
    }
    // Seeding runs whenever a server object exists; if every attempt failed before construction,
    // null goes back to the caller.
    if(server != null) {
      ldapServerSetup(server);
    }
    return server;
  }

  /**
   * Adds four inetOrgPerson users under ou=People through an internal connection. An add throws if
   * the entry already exists, so seeding the same server twice fails. Bind credentials are
   * testUser/password, singularity-agent/password, platformUser/password and ldapuser/ldapuser.
   */
  private static void ldapServerSetup(InMemoryDirectoryServer server) throws Exception {
    Attribute[] attributes = new Attribute[]{
        new Attribute("objectClass", "top", "person", "organizationalPerson", "inetOrgPerson", "inetUser"),
        new Attribute("uid", "testUser"),
        new Attribute("userPassword", "password"),
        new Attribute("sn", "test"),
        new Attribute("cn", "test User"),
        new Attribute("memberOf", "cn=QA Engineers,ou=Groups,dc=corp,dc=appdynamics,dc=com") };

    // Add test user
    server.getConnection().add("uid=testUser,ou=People,dc=corp,dc=appdynamics,dc=com", attributes);

    // Same shape as testUser, but its memberOf points at QA Managers instead of QA Engineers.
    Attribute[] userMockingSingularityAgentAttributes = new Attribute[]{
        new Attribute("objectClass", "top", "person", "organizationalPerson", "inetOrgPerson", "inetUser"),
        new Attribute("uid", "singularity-agent"),
        new Attribute("userPassword", "password"),
        new Attribute("sn", "test"),
        new Attribute("cn", "test Agent"),
        new Attribute("memberOf", "cn=QA Managers,ou=Groups,dc=corp,dc=appdynamics,dc=com") };

    // Add user which mocks a singularity agent account
    server.getConnection().add("uid=singularity-agent,ou=People,dc=corp,dc=appdynamics,dc=com", userMockingSingularityAgentAttributes);


    // memberOf is stored as a plain attribute on the user entry, not derived from group entries,
    // so group lookups by memberOf see exactly this value.
    Attribute[] attributesPlatformUser = new Attribute[]{
        new Attribute("objectClass", "top", "person", "organizationalPerson", "inetOrgPerson", "inetUser"),
        new Attribute("uid", "platformUser"),
        new Attribute("userPassword", "password"),
        new Attribute("sn", "platformUser"),
        new Attribute("cn", "platformUser"),
        new Attribute("memberOf", "cn=AppDynamics-AppB-ReadOnly,ou=Groups,dc=corp,dc=appdynamics,dc=com") };

    server.getConnection().add("uid=platformUser,ou=People,dc=corp,dc=appdynamics,dc=com", attributesPlatformUser);

    Attribute[] attributesLDAPUser = new Attribute[]{
        new Attribute("objectClass", "top", "person", "organizationalPerson", "inetOrgPerson", "inetUser"),
        new Attribute("uid", "ldapuser"),
        new Attribute("userPassword", "ldapuser"),
        new Attribute("sn", "ldapuser"),
        new Attribute("cn", "ldapuser"),
        new Attribute("memberOf", "cn=AppDynamics-AppB-ReadOnly,ou=Groups,dc=corp,dc=appdynamics,dc=com") };

    // ldapuser is the only one of the four whose password equals its uid.
    server.getConnection().add("uid=ldapuser,ou=People,dc=corp,dc=appdynamics,dc=com", attributesLDAPUser);
  }

}
