/*
 * Unit tests for SamlResponseHandler, checking how it turns a SAML response and a SAML auth
 * configuration into an access decision, user name, email, display name and group set. One handler
 * is built once over a mocked Auth and a request carrying a base64-encoded sample response. Most
 * tests wrap that handler in a spy and stub the attribute lookups (getSAMLAttributeValue,
 * getSAMLAttributeValueList, getAttributes), so each case feeds known attribute values into the
 * method under test. Each configuration starts from a random base config and overrides only the
 * fields the case needs, while the static helpers for group names and attribute maps are called
 * directly with hand-built inputs.
 */
package com.appdynamics.platform.services.auth.impl.saml;

import com.appdynamics.platform.services.auth.dto.Model;
import com.appdynamics.platform.services.auth.impl.BaseAuthResourceIntegrationTest;
import com.onelogin.saml2.Auth;
import com.onelogin.saml2.http.HttpRequest;
import com.onelogin.saml2.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.lang3.StringUtils;
import org.junit.runner.RunWith;
import org.mockito.Matchers;
import org.powermock.api.mockito.PowerMockito;
import org.powermock.modules.junit4.PowerMockRunner;
import org.testng.Assert;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.Test;

/**
 * Test the SAML Response handler methods
 *
 */
@RunWith(PowerMockRunner.class)
public class SamlResponseHandlerTest {


    /**
     * Shared by every test in the class; it is built once in setup and is only stubbed through
     * per-test spies, never directly.
     */
    private SamlResponseHandler samlResponseHandler;

    /**
     * Runs once before the tests of the class, so all tests start from the same handler; stubbing
     * it directly would carry stubs into later tests, which is why tests spy on it instead.
     */
    @BeforeClass
    public void setup() {
        // The Auth is a mock whose methods return default values, so anything the handler would
        // learn from it is supplied by stubbing the handler's own methods.
        Auth auth = PowerMockito.mock(Auth.class);
        HttpRequest httpRequest  = new HttpRequest("requestUrl", "queryString");
        // The SAMLResponse parameter is base64-encoded as the SAML HTTP-POST binding carries it;
        // the request returned by addParameter is reassigned because that returned request is the
        // one holding the parameter.
        httpRequest = httpRequest.addParameter("SAMLResponse", Util.base64encoder(SamlTestHelper.SAMPLE_SAML_RESPONSE));
        samlResponseHandler = new SamlResponseHandler(auth, httpRequest);
    }

    @Test
    public void testIsOverRiddingAccountRolesHasSamlRoles() {
        // The random UUID gives each test a distinct base configuration; newBuilder(authConfig)
        // starts from it, so only the fields set afterwards differ from the base.
        Model.SamlAuthConfiguration authConfig = BaseAuthResourceIntegrationTest.createRandomSamlConfig(UUID.randomUUID().toString());
        List<String> samlRoles = new ArrayList<>();
        samlRoles.add("role1");
        Model.SamlAuthConfiguration authConfig2 = Model.SamlAuthConfiguration.newBuilder(authConfig).
                                        setGroupAttributeType("groupAttrType").
                                        addAllSamlRoles(samlRoles).build();
        // With a group attribute type set and one SAML role present, the handler is expected to
        // report that account roles are overridden.
        Assert.assertTrue(samlResponseHandler.isOverRiddingAccountRoles(authConfig2));
    }

    @Test
    public void testIsOverRiddingAccountRolesHasNoSamlRoles() {
        Model.SamlAuthConfiguration authConfig = BaseAuthResourceIntegrationTest.createRandomSamlConfig(UUID.randomUUID().toString());
        List<String> samlRoles = new ArrayList<>();
        // Identical to the previous test except that the role list is empty, so the missing roles
        // alone must turn the result to false.
        Model.SamlAuthConfiguration authConfig2 = Model.SamlAuthConfiguration.newBuilder(authConfig).
                setGroupAttributeType("groupAttrType").
                addAllSamlRoles(samlRoles).build();
        Assert.assertFalse(samlResponseHandler.isOverRiddingAccountRoles(authConfig2));
    }

    @Test
    public void testIsGroupNameLDAPDN() {
        // Cases in order: a plain name is not a DN, a single DN made of cn/ou/o parts is one, two
        // DNs joined by ^ or by ; still count as a DN, and the empty string is rejected.
        String groupName = "administrator";
        Assert.assertFalse(SamlResponseHandler.isGroupNameLdapDn(groupName));
        groupName = "cn=foo,ou=bar,o=baz";
        Assert.assertTrue(SamlResponseHandler.isGroupNameLdapDn(groupName));
        groupName = "cn=foo1,ou=bar,o=baz^cn=foo2,ou=bar,o=baz";
        Assert.assertTrue(SamlResponseHandler.isGroupNameLdapDn(groupName));
        groupName = "cn=foo1,ou=bar,o=baz;cn=foo2,ou=bar,o=baz";
        Assert.assertTrue(SamlResponseHandler.isGroupNameLdapDn(groupName));
        // Empty input must give false rather than throw.
        groupName = StringUtils.EMPTY;
        Assert.assertFalse(SamlResponseHandler.isGroupNameLdapDn(groupName));
    }

    @Test
    public void testGetParsedGroupsInfo() {
        Set<String> groupNames = new HashSet<>();
        groupNames.add("cn=foo,ou=bar,o=baz");
        groupNames.add("cn=foo1,ou=bar,o=baz^cn=foo2,ou=bar,o=baz");
        groupNames.add("cn=foo1,ou=bar,o=baz;cn=foo2,ou=bar,o=baz");

        // Three inputs give three results. The count holds whether each entry stays whole or is
        // split at ^ and ; into single DNs, because the split parts (the foo, foo1 and foo2 DNs)
        // are also three distinct names once the set drops duplicates.
        Set<String> parsedGroups = SamlResponseHandler.getParsedGroupsInfo(groupNames);
        Assert.assertNotNull(parsedGroups);
        Assert.assertEquals(parsedGroups.size(), 3);

        groupNames = new HashSet<>();
        // Adding the non-DN entry raises the expected count to four, so getParsedGroupsInfo must
        // keep a plain name rather than drop it.
        groupNames.add("Invalid-NONLDAP");
        groupNames.add("cn=foo,ou=bar,o=baz");
        groupNames.add("cn=foo1,ou=bar,o=baz^cn=foo2,ou=bar,o=baz");
        groupNames.add("cn=foo1,ou=bar,o=baz;cn=foo2,ou=bar,o=baz");

        parsedGroups = SamlResponseHandler.getParsedGroupsInfo(groupNames);
        Assert.assertNotNull(parsedGroups);
        Assert.assertEquals(parsedGroups.size(), 4);
    }

    @Test
    public void testValidateAccessControl() {
        // The spy wraps the shared handler so getSAMLAttributeValue can be stubbed without
        // changing the instance other tests use.
        SamlResponseHandler spy = PowerMockito.spy(samlResponseHandler);
        Model.SamlAuthConfiguration authConfig = BaseAuthResourceIntegrationTest.createRandomSamlConfig(UUID.randomUUID().toString());
        Model.SamlAuthConfiguration authConfig2 = Model.SamlAuthConfiguration.newBuilder(authConfig).
                 setSupportAttributeBasedAccessControl(false).build();
        // With attribute-based access control off, access must be allowed whatever the attributes
        // hold, so the unstubbed handler is used here.
        Assert.assertTrue(samlResponseHandler.validateAccessControl(authConfig2));

        // The any() matcher makes the stub answer every attribute name, so the configured access
        // control attribute name does not change the returned value; only that value and the
        // comparison settings decide the outcome. Calling the spy inside when() runs the real
        // method once with the matcher's null argument before the stub takes effect.
        PowerMockito.when(spy.getSAMLAttributeValue(Matchers.<String>any())).thenReturn("attrib1");
        authConfig2 = Model.SamlAuthConfiguration.newBuilder(authConfig).
                setSupportAttributeBasedAccessControl(true).
                setAccessControlAttribute("attrib1").
                setAccessControlComparisonValue("attrib1").
                setAccessControlComparisonType("EQUALS").
                build();
        // The value "attrib1" compared EQUALS against "attrib1" matches, so access is granted.
        Assert.assertTrue(spy.validateAccessControl(authConfig2));

        // The stub is replaced, so for the remaining cases every lookup returns "attrib1abcdef".
        PowerMockito.when(spy.getSAMLAttributeValue(Matchers.<String>any())).thenReturn("attrib1abcdef");
        authConfig2 = Model.SamlAuthConfiguration.newBuilder(authConfig).
                setSupportAttributeBasedAccessControl(true).
                setAccessControlAttribute("attrib1abcdef").
                setAccessControlComparisonValue("attrib1").
                setAccessControlComparisonType("EQUALS").
                build();
        // "attrib1abcdef" is not equal to "attrib1", so EQUALS denies access.
        Assert.assertFalse(spy.validateAccessControl(authConfig2));

        authConfig2 = Model.SamlAuthConfiguration.newBuilder(authConfig).
                setSupportAttributeBasedAccessControl(true).
                setAccessControlAttribute("attrib1abcdef").
                setAccessControlComparisonValue("attrib1").
                setAccessControlComparisonType("CONTAINS").
                build();
        // The same values pass under CONTAINS because "attrib1abcdef" contains "attrib1".
        Assert.assertTrue(spy.validateAccessControl(authConfig2));

        authConfig2 = Model.SamlAuthConfiguration.newBuilder(authConfig).
                setSupportAttributeBasedAccessControl(true).
                setAccessControlAttribute("attrib1abcdef").
                setAccessControlComparisonValue("attrib1").
                setAccessControlComparisonType("RANDOM").
                build();
        // An unknown comparison type such as "RANDOM" is expected to deny access rather than
        // throw.
        Assert.assertFalse(spy.validateAccessControl(authConfig2));
    }

    @Test
    public void testIsValidUsername() {
        SamlResponseHandler spy = PowerMockito.spy(samlResponseHandler);
        Model.SamlAuthConfiguration authConfig = BaseAuthResourceIntegrationTest.createRandomSamlConfig
                (UUID.randomUUID().toString());
        Model.SamlAuthConfiguration authConfig2 = Model.SamlAuthConfiguration.newBuilder(authConfig).
                setSupportAttributeBasedAccessControl(false).build();
        // Every lookup returns the stubbed value, so the configured user name attribute does not
        // matter; an ordinary non-blank name is valid.
        PowerMockito.when(spy.getSAMLAttributeValue(Matchers.<String>any())).thenReturn("username1");
        Assert.assertTrue(spy.isValidUserName(authConfig2));

        PowerMockito.when(spy.getSAMLAttributeValue(Matchers.<String>any())).thenReturn(StringUtils.EMPTY);
        // Both the empty string here and the whitespace-only value below are rejected, so a blank
        // name counts as missing.
        Assert.assertFalse(spy.isValidUserName(authConfig2));

        PowerMockito.when(spy.getSAMLAttributeValue(Matchers.<String>any())).thenReturn("   ");
        Assert.assertFalse(spy.isValidUserName(authConfig2));

        // A 250-character name is rejected, so any length limit in isValidUserName lies below 250
        // characters; raising that limit to 250 or more would break this case.
        String longName = StringUtils.repeat("a", 250);
        PowerMockito.when(spy.getSAMLAttributeValue(Matchers.<String>any())).thenReturn(longName);
        Assert.assertFalse(spy.isValidUserName(authConfig2));
    }

    @Test
    public void testIsValidAssertion() {
        SamlResponseHandler spy = PowerMockito.spy(samlResponseHandler);
        Model.SamlAuthConfiguration authConfig = BaseAuthResourceIntegrationTest.createRandomSamlConfig
                (UUID.randomUUID().toString());
        Model.SamlAuthConfiguration authConfig2 = Model.SamlAuthConfiguration.newBuilder(authConfig).
                setSupportAttributeBasedAccessControl(false).build();
        // All three checks stubbed here return true, and isValidAssertion is expected to return
        // true with them. isValidUserName and validateAccessControl are stubbed for the exact
        // authConfig2 instance, so only calls that pass an equal config get the stubbed answer.
        PowerMockito.when(spy.isValidResponse()).thenReturn(true);
        PowerMockito.when(spy.isValidUserName(authConfig2)).thenReturn(true);
        PowerMockito.when(spy.validateAccessControl(authConfig2)).thenReturn(true);

        Assert.assertTrue(spy.isValidAssertion(authConfig2));
    }

    @Test
    public void testGetSAMLAttributeValue() {
        // The static overload reads from the map it is given rather than from the response held by
        // the handler.
        Map<String, List<String>> attrs = new HashMap<>();
        List<String> groupNames = new ArrayList<>();
        groupNames.add("cn=foo,ou=bar,o=baz");
        groupNames.add("cn=foo1,ou=bar,o=baz^cn=foo2,ou=bar,o=baz");
        groupNames.add("cn=foo1,ou=bar,o=baz;cn=foo2,ou=bar,o=baz");
        attrs.put("Groups", groupNames);
        // A present key with three values yields a non-empty string; only non-emptiness is
        // checked, not how the values are joined.
        String attributeValue = SamlResponseHandler.getSAMLAttributeValue(attrs,"Groups");
        Assert.assertNotNull(attributeValue);
        Assert.assertTrue(attributeValue.length()>0);

        // A missing key yields the empty string rather than null, so callers can check the length
        // without a null test.
        attributeValue = SamlResponseHandler.getSAMLAttributeValue(attrs,"Groups2");
        Assert.assertNotNull(attributeValue);
        Assert.assertTrue(attributeValue.length()==0);
    }

    @Test
    public void testGetDisplayNameWithAttribute() {
        SamlResponseHandler spy = PowerMockito.spy(samlResponseHandler);
        Model.SamlAuthConfiguration authConfig = BaseAuthResourceIntegrationTest.createRandomSamlConfig(UUID.randomUUID().toString());
        // The attribute name doubles as the stubbed value, so a result equal to it shows the
        // display name came from that attribute and not from userName.
        String displayNameAttribute = "display name";
        String userName = "user name";
        Model.SamlAuthConfiguration authConfig2 = Model.SamlAuthConfiguration.newBuilder(authConfig).
                            setDisplayNameAttribute(displayNameAttribute).build();
        PowerMockito.when(spy.getSAMLAttributeValue(displayNameAttribute)).thenReturn(displayNameAttribute);
        String displayName = spy.getDisplayName(authConfig2, userName);
        Assert.assertEquals(displayName, displayNameAttribute);
    }

    @Test
    public void testGetDisplayNameNoAttribute() {
        SamlResponseHandler spy = PowerMockito.spy(samlResponseHandler);
        Model.SamlAuthConfiguration authConfig = BaseAuthResourceIntegrationTest.createRandomSamlConfig(UUID.randomUUID().toString());
        // With no display name attribute configured, the name is expected to come from the
        // "firstname" and "lastname" attributes stubbed below.
        String displayNameAttribute = StringUtils.EMPTY;
        String userName = "user name";
        String firstName = "A";
        String lastName = "B";
        Model.SamlAuthConfiguration authConfig2 = Model.SamlAuthConfiguration.newBuilder(authConfig).
                setDisplayNameAttribute(displayNameAttribute).build();
        PowerMockito.when(spy.getSAMLAttributeValue("firstname")).thenReturn(firstName);
        PowerMockito.when(spy.getSAMLAttributeValue("lastname")).thenReturn(lastName);
        String displayName = spy.getDisplayName(authConfig2, userName);
        // First and last names are joined by one space: "A" and "B" give "A B".
        Assert.assertEquals(displayName, firstName + " " + lastName);
    }

    @Test
    public void testGetDisplayNameNoAttributeEmptyFirstLast() {
        SamlResponseHandler spy = PowerMockito.spy(samlResponseHandler);
        Model.SamlAuthConfiguration authConfig = BaseAuthResourceIntegrationTest.createRandomSamlConfig(UUID.randomUUID().toString());
        // When both first and last names are empty, the passed-in userName is returned instead of
        // a blank combined name.
        String displayNameAttribute = StringUtils.EMPTY;
        String userName = "user name";
        String firstName = StringUtils.EMPTY;
        String lastName = StringUtils.EMPTY;
        Model.SamlAuthConfiguration authConfig2 = Model.SamlAuthConfiguration.newBuilder(authConfig).
                setDisplayNameAttribute(displayNameAttribute).build();
        PowerMockito.when(spy.getSAMLAttributeValue("firstname")).thenReturn(firstName);
        PowerMockito.when(spy.getSAMLAttributeValue("lastname")).thenReturn(lastName);
        String displayName = spy.getDisplayName(authConfig2, userName);
        Assert.assertEquals(displayName, userName);
    }

    @Test
    public void testGetGroupsInfoSingularGroupValue() throws  Exception {
        SamlResponseHandler spy = PowerMockito.spy(samlResponseHandler);
        Model.SamlAuthConfiguration authConfig = BaseAuthResourceIntegrationTest.createRandomSamlConfig
                (UUID.randomUUID().toString());
        // With SINGULAR_GROUP_VALUE and LDAP format on, one attribute value holding one DN gives
        // exactly one group. The group name attribute string serves as both the looked-up name and
        // the stubbed value.
        String groupAttributeType = "SINGULAR_GROUP_VALUE";
        String groupNameAttribute = "cn=foo,ou=bar,o=baz";
        Model.SamlAuthConfiguration authConfig2 = Model.SamlAuthConfiguration.newBuilder(authConfig).
                setGroupAttributeType(groupAttributeType).
                setGroupNameAttribute(groupNameAttribute).setGroupValueInLdapFormat(true).build();
        PowerMockito.when(spy.getSAMLAttributeValue(groupNameAttribute)).thenReturn(groupNameAttribute);
        Set<String> groupSet = spy.getGroupsInfo(authConfig2);
        Assert.assertNotNull(groupSet);
        Assert.assertEquals(groupSet.size(), 1);
    }

    @Test
    public void testGetGroupsInfoSingularDelimitedGroup() throws Exception {
        SamlResponseHandler spy = PowerMockito.spy(samlResponseHandler);
        Model.SamlAuthConfiguration authConfig = BaseAuthResourceIntegrationTest.createRandomSamlConfig(UUID.randomUUID().toString());
        // Splitting "cn=foo,ou=bar,o=baz" on the "," delimiter gives "cn=foo", "ou=bar" and
        // "o=baz", hence three groups; the delimiter cuts inside the DN because it is the same
        // character that separates DN parts.
        String groupAttributeType = "SINGULAR_DELIMITED_GROUP_VALUE";
        String groupDelimiter = ",";
        String groupNameAttribute = "cn=foo,ou=bar,o=baz";
        Model.SamlAuthConfiguration authConfig2 = Model.SamlAuthConfiguration.newBuilder(authConfig).
                setGroupAttributeType(groupAttributeType).
                setGroupNameAttribute(groupNameAttribute).setGroupValueDelimiter(groupDelimiter).
                setGroupValueInLdapFormat(true).build();
        PowerMockito.when(spy.getSAMLAttributeValue(groupNameAttribute)).thenReturn(groupNameAttribute);
        Set<String> groupSet = spy.getGroupsInfo(authConfig2);
        Assert.assertNotNull(groupSet);
        Assert.assertEquals(groupSet.size(), 3);
    }

    @Test
    public void testGetGroupsInfoRegex() throws Exception {
        SamlResponseHandler spy = PowerMockito.spy(samlResponseHandler);
        Model.SamlAuthConfiguration authConfig = BaseAuthResourceIntegrationTest.createRandomSamlConfig(UUID.randomUUID().toString());
        String groupAttributeType = "REGEX_ON_SIGULAR_GROUP_VALUE";
        // The regex matches underscore-wrapped words: in the stubbed value it finds "_HR_",
        // "_Admin_" and "_DBManager_", giving three groups, while "group-names" has no underscores
        // and is not matched.
        String groupValRegex = "_[a-zA-Z]+_";
        String groupNameAttribute = "User belongs to _HR_; _Admin_ and _DBManager_ to group-names";
        Model.SamlAuthConfiguration authConfig2 = Model.SamlAuthConfiguration.newBuilder(authConfig).
                setGroupAttributeType(groupAttributeType).
                setGroupNameAttribute(groupNameAttribute).setGroupValueRegex(groupValRegex).
                setGroupValueInLdapFormat(false).build();
        PowerMockito.when(spy.getSAMLAttributeValue(groupNameAttribute)).thenReturn(groupNameAttribute);
        Set<String> groupSet = spy.getGroupsInfo(authConfig2);
        Assert.assertNotNull(groupSet);
        Assert.assertEquals(groupSet.size(), 3);
    }

    @Test
    public void testGetGroupsInfoMulNestedGroup() throws Exception {
        SamlResponseHandler spy = PowerMockito.spy(samlResponseHandler);
        Model.SamlAuthConfiguration authConfig = BaseAuthResourceIntegrationTest.createRandomSamlConfig(UUID.randomUUID().toString());
        // MULTIPLE_NESTED_GROUP_VALUES reads the attribute as a list, so getSAMLAttributeValueList
        // is stubbed here instead of getSAMLAttributeValue.
        String groupAttributeType = "MULTIPLE_NESTED_GROUP_VALUES";
        List<String> groupNames = new ArrayList<>();
        groupNames.add("cn=foo,ou=bar,o=baz");
        groupNames.add("cn=foo1,ou=bar,o=baz^cn=foo2,ou=bar,o=baz");
        groupNames.add("cn=foo1,ou=bar,o=baz;cn=foo2,ou=bar,o=baz");
        String groupNameAttribute = "cn=foo,ou=bar,o=baz";
        Model.SamlAuthConfiguration authConfig2 = Model.SamlAuthConfiguration.newBuilder(authConfig).
                setGroupAttributeType(groupAttributeType).
                setGroupNameAttribute(groupNameAttribute).setGroupValueInLdapFormat(true).build();
        PowerMockito.when(spy.getSAMLAttributeValueList(groupNameAttribute)).thenReturn(groupNames);
        Set<String> groupSet = spy.getGroupsInfo(authConfig2);
        Assert.assertNotNull(groupSet);
        // Three list entries give three groups; as with getParsedGroupsInfo, splitting the ^ and ;
        // entries into single DNs would also give three distinct names.
        Assert.assertEquals(groupSet.size(), 3);
    }

    @Test()
    public void testGetGroupsInfoRandom() {
        SamlResponseHandler spy = PowerMockito.spy(samlResponseHandler);
        Model.SamlAuthConfiguration authConfig = BaseAuthResourceIntegrationTest.createRandomSamlConfig(UUID.randomUUID().toString());
        // An unknown group attribute type is expected to raise ParserConfigurationException.
        String groupAttributeType = "RANDOM";
        String groupValRegex = "_[a-zA-Z]+_";
        String groupNameAttribute = "User belongs to _HR_; _Admin_ and _DBManager_ to group-names";
        Model.SamlAuthConfiguration authConfig2 = Model.SamlAuthConfiguration.newBuilder(authConfig).
                setGroupAttributeType(groupAttributeType).
                setGroupNameAttribute(groupNameAttribute).setGroupValueRegex(groupValRegex).
                setGroupValueInLdapFormat(false).build();
        PowerMockito.when(spy.getSAMLAttributeValue(groupNameAttribute)).thenReturn(groupNameAttribute);
        // Assert.fail throws an AssertionError, which the catch below does not handle, so a call
        // that returns normally fails the test; any other exception type also escapes and fails
        // it.
        try {
            spy.getGroupsInfo(authConfig2);
            Assert.fail(); // Should not reach here
        }
        catch(ParserConfigurationException pc) {
            // Expected no-op
        }
    }

    @Test
    public void testGetUsername() {
        SamlResponseHandler spy = PowerMockito.spy(samlResponseHandler);
        Model.SamlAuthConfiguration authConfig = BaseAuthResourceIntegrationTest.createRandomSamlConfig(UUID.randomUUID().toString());
        String username = "username";
        Model.SamlAuthConfiguration authConfig2 = Model.SamlAuthConfiguration.newBuilder(authConfig).
                setUserNameAttribute(username).build();
        // The attribute name and its stubbed value are the same string, so the returned user name
        // must be that attribute's value.
        PowerMockito.when(spy.getSAMLAttributeValue(username)).thenReturn(username);
        String ret = spy.getUserName(authConfig2);
        Assert.assertEquals(ret, username);
    }
    @Test
    public void testGetUsernameEmpty() {
        SamlResponseHandler spy = PowerMockito.spy(samlResponseHandler);
        Model.SamlAuthConfiguration authConfig = BaseAuthResourceIntegrationTest.createRandomSamlConfig(UUID.randomUUID().toString());
        String username = StringUtils.EMPTY;
        Model.SamlAuthConfiguration authConfig2 = Model.SamlAuthConfiguration.newBuilder(authConfig).
                setUserNameAttribute(username).build();
        PowerMockito.when(spy.getSAMLAttributeValue(username)).thenReturn(username);
        // With an empty user name attribute, the no-argument getUserName() is also stubbed; both
        // stubs return the empty string, so the expected empty result holds whichever of the two
        // the handler uses.
        PowerMockito.when(spy.getUserName()).thenReturn(username);
        String ret = spy.getUserName(authConfig2);
        Assert.assertEquals(ret, username);
    }

    @Test
    public void testGetEmail() {
        SamlResponseHandler spy = PowerMockito.spy(samlResponseHandler);
        Model.SamlAuthConfiguration authConfig = BaseAuthResourceIntegrationTest.createRandomSamlConfig(UUID.randomUUID().toString());
        String email = "email";
        Model.SamlAuthConfiguration authConfig2 = Model.SamlAuthConfiguration.newBuilder(authConfig).
                setEmailAddressAttribute(email).build();
        // As with the user name, the email attribute name and its stubbed value match, so the
        // result must be that attribute's value.
        PowerMockito.when(spy.getSAMLAttributeValue(email)).thenReturn(email);
        String ret = spy.getEmailAddress(authConfig2);
        Assert.assertEquals(ret, email);
    }

    @Test
    public void testGetEmailEmpty() {
        SamlResponseHandler spy = PowerMockito.spy(samlResponseHandler);
        Model.SamlAuthConfiguration authConfig = BaseAuthResourceIntegrationTest.createRandomSamlConfig(UUID.randomUUID().toString());
        String email = StringUtils.EMPTY;
        Model.SamlAuthConfiguration authConfig2 = Model.SamlAuthConfiguration.newBuilder(authConfig).
                setEmailAddressAttribute(email).build();
        PowerMockito.when(spy.getSAMLAttributeValue(email)).thenReturn(email);
        // Both the attribute lookup and the no-argument getEmailAddress() return the empty string,
        // so the empty result holds whichever path the handler takes.
        PowerMockito.when(spy.getEmailAddress()).thenReturn(email);
        String ret = spy.getEmailAddress(authConfig2);
        Assert.assertEquals(ret, email);
    }
    @Test
    public void testGetGroupsInfo() {
        SamlResponseHandler spy = PowerMockito.spy(samlResponseHandler);
        Map<String, List<String>> attrs = new HashMap<>();
        List<String> groupNames = new ArrayList<>();
        groupNames.add("cn=foo,ou=bar,o=baz");
        groupNames.add("cn=foo1,ou=bar,o=baz^cn=foo2,ou=bar,o=baz");
        groupNames.add("cn=foo1,ou=bar,o=baz;cn=foo2,ou=bar,o=baz");
        attrs.put("Groups", groupNames);
        // getAttributes is stubbed so the no-argument getGroupsInfo reads this map instead of the
        // sample response.
        PowerMockito.when(spy.getAttributes()).thenReturn(attrs);
        Set<String> groups = spy.getGroupsInfo();
        Assert.assertNotNull(groups);
        // The three values stored under "Groups" give three groups.
        Assert.assertTrue(groups.size() ==3);
    }

    @Test
    public void testGetGroupsInfoCaseChange() {
        SamlResponseHandler spy = PowerMockito.spy(samlResponseHandler);
        Map<String, List<String>> attrs = new HashMap<>();
        List<String> groupNames = new ArrayList<>();
        groupNames.add("cn=foo,ou=bar,o=baz");
        groupNames.add("cn=foo1,ou=bar,o=baz^cn=foo2,ou=bar,o=baz");
        groupNames.add("cn=foo1,ou=bar,o=baz;cn=foo2,ou=bar,o=baz");
        // The same data under the lowercase key "groups" still gives three groups, so the lookup
        // must accept this key in either casing.
        attrs.put("groups", groupNames);
        PowerMockito.when(spy.getAttributes()).thenReturn(attrs);
        Set<String> groups = spy.getGroupsInfo();
        Assert.assertNotNull(groups);
        Assert.assertTrue(groups.size() ==3);
    }

    @Test
    public void testGetGroupsInfoNull() {
        SamlResponseHandler spy = PowerMockito.spy(samlResponseHandler);
        Map<String, List<String>> attrs = new HashMap<>();
        // A key whose value list is null must yield an empty, non-null set rather than an
        // exception.
        attrs.put("Groups", null);
        PowerMockito.when(spy.getAttributes()).thenReturn(attrs);
        Set<String> groups = spy.getGroupsInfo();
        Assert.assertNotNull(groups);
        Assert.assertTrue(groups.size() ==0);
    }

    @Test
    public void testGetSAMLAttributeValueAttributesList() {
        SamlResponseHandler spy = PowerMockito.spy(samlResponseHandler);

        Map<String, List<String>> attrs = new HashMap<>();
        List<String> groupNames = new ArrayList<>();
        groupNames.add("cn=foo,ou=bar,o=baz");
        groupNames.add("cn=foo1,ou=bar,o=baz^cn=foo2,ou=bar,o=baz");
        groupNames.add("cn=foo1,ou=bar,o=baz;cn=foo2,ou=bar,o=baz");
        attrs.put("Groups", groupNames);
        // The test relies on the one-argument getSAMLAttributeValue reading through getAttributes;
        // a present key then gives a non-empty string, and a missing key gives the empty string.
        PowerMockito.when(spy.getAttributes()).thenReturn(attrs);

        String attributeValue = spy.getSAMLAttributeValue("Groups");
        Assert.assertNotNull(attributeValue);
        Assert.assertTrue(attributeValue.length()>0);

        attributeValue = spy.getSAMLAttributeValue("Groups2");
        Assert.assertNotNull(attributeValue);
        Assert.assertTrue(attributeValue.length()==0);
    }

    @Test
    public void testGetSAMLAttributeValueList() {
        SamlResponseHandler spy = PowerMockito.spy(samlResponseHandler);
        Map<String, List<String>> attrs = new HashMap<>();
        List<String> groupNames = new ArrayList<>();
        groupNames.add("cn=foo,ou=bar,o=baz");
        groupNames.add("cn=foo1,ou=bar,o=baz^cn=foo2,ou=bar,o=baz");
        groupNames.add("cn=foo1,ou=bar,o=baz;cn=foo2,ou=bar,o=baz");
        attrs.put("groups", groupNames);
        PowerMockito.when(spy.getAttributes()).thenReturn(attrs);
        // The list variant returns the stored values themselves, so the size matches the three
        // entries put in the map.
        List<String> groups = spy.getSAMLAttributeValueList("groups");
        Assert.assertNotNull(groups);
        Assert.assertTrue(groups.size() ==3);
    }
}
