/*
 * Reads a SAML authentication response already processed by a java-saml Auth and turns it into the
 * values used to sign a user in: account name, user name, display name, email address and group
 * names, plus the checks that decide whether the assertion is accepted. Each getter that takes a
 * SAMLAuthenticationConfig first reads the attribute named in that config and falls back to its
 * deprecated counterpart, which uses the NameID or fixed attribute names. Attribute reads go
 * through getSAMLAttributeValue and getSAMLAttributeValueList, which turn missing values or
 * exceptions into empty results rather than errors. Group values can be split on a delimiter or
 * matched with a regex, and then reduced from LDAP distinguished names to their leftmost value.
 * isValidAssertion runs the signature, access-control and user-name checks in that order and
 * throws on the first failure.
 */
package com.fenvetra.ee.controller.servlet.handlers.saml;

import com.google.common.collect.Sets;
import com.onelogin.saml2.Auth;
import com.onelogin.saml2.authn.SamlResponse;
import com.onelogin.saml2.http.HttpRequest;
import com.onelogin.saml2.settings.Saml2Settings;
import com.fenvetra.ee.controller.KAppServerConstants;
import com.fenvetra.ee.controller.api.dto.SAMLAuthenticationConfig;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.model.IAccountManagerInternal;
import com.fenvetra.ee.util.string.StringOperations;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.lang.StringUtils;

/**
 * The default implementation of the {@link SAMLResponseHandler} which is used
 * for non Azure AD Service responses.
 */
public class SAMLResponseHandler {

    private static final Logger logger = Logger.getLogger(SAMLResponseHandler.class.getName());

    /**
     * The group-name delimiter regex splits on either ';' or '^', so one attribute value can carry
     * several LDAP DNs, for example "CN=A,OU=G;CN=B,OU=G".
     */
    private static final String 
        LDAP_GROUP_NAMES_DELIMITER_REGEX = ";|\\^",
        USERNAME_ATTR = "userName",
        EMAILADDRESS_ATTR = "emailAddress";

	/**
	 * Used both as a request parameter name and as a SAML attribute name when getAccountName
	 * resolves the account.
	 */
	public static final String ACCOUNTNAME_ATTR = "accountName";

    /**
     * Holds the processed response that the attribute and NameID readers and isValidResponse
     * query; the request is used only for the email parameter fallback.
     */
    private final Auth auth;
    private final HttpRequest request;

    /**
     * The constructor only stores its arguments and parses nothing, so every getter reads whatever
     * the given Auth already holds.
     */
    public SAMLResponseHandler(Auth auth, HttpRequest request) {
        this.auth = auth;
        this.request = request;
    }
    
    protected String getSAMLAttributeValue(String attrName) {
        return getSAMLAttributeValue(auth.getAttributes(), attrName);
    }

    /**
     * Returns the first value of the attribute, or "" when the map has no entry, the list is empty
     * or the first value is null, so callers can call trim() or isEmpty() on the result. Any
     * exception, such as from a null map, is logged at INFO and also yields "". Example: {"role":
     * ["admin","ops"]} with attrName "role" gives "admin".
     */
    protected static String getSAMLAttributeValue(Map<String, List<String>> attrs, String attrName) {
    	try {
	        List<String> attrVals = attrs.get(attrName);
	        String attrVal = (attrVals != null && !attrVals.isEmpty()) ? attrVals.get(0) : null;
	        return attrVal != null ? attrVal : "";
    	} catch (Exception e) {
    		logger.log(Level.INFO, "Exception while getting " + attrName + " from SAML response.", e);
    		return "";
    	}
    }

    /**
     * Unlike the single-value reader, this returns every value of the attribute. It returns the
     * Auth's own list when present, otherwise an immutable empty list, and it never returns null.
     */
    protected List<String> getSAMLAttributeValueList(String attrName) {
        try {
            List<String> attrValList = auth.getAttributes().get(attrName);
            return attrValList != null ? attrValList : Collections.emptyList();
        } catch (Exception e) {
            logger.log(Level.INFO, "Exception while getting " + attrName + " from SAML response.", e);
            return Collections.emptyList();
        }
    }

    /**
     * Static so it can run on the raw request alone. Lookup order: the "accountName" request
     * parameter, then the attribute of the same name in the posted SAML response. A candidate is
     * accepted only when the account manager resolves it to a non-null account, and the value
     * "customer1" is returned when neither source yields a valid name.
     */
    public static String getAccountName(HttpRequest request, IAccountManagerInternal accountMgr) throws ServerException {
        String accountName = null;

        // Check if the account name is found in the url parameters
        String accountNameAttr = request.getParameter(ACCOUNTNAME_ATTR);
        // A parameter that names an unknown account is ignored here rather than failing, so the
        // response attributes are still consulted.
        if (accountNameAttr != null && accountMgr.internalGetAccountByName(accountNameAttr, false) != null) {
            accountName = accountNameAttr;
            logger.fine("Found a valid account name in the SAML Authentication Response request parameters: " + accountName);
        }

        // Check the SAML Attributes if accountName couldn't be found in the url parameters
        if (accountName == null) {
            try {
                // The response is parsed with a fresh, empty Saml2Settings, and the code reads
                // only its attributes. Any parse failure is logged as a warning and falls through
                // to the default account.
                SamlResponse samlResponse = new SamlResponse(new Saml2Settings(), request);
                accountNameAttr = getSAMLAttributeValue(samlResponse.getAttributes(), ACCOUNTNAME_ATTR);
                if (StringUtils.isNotBlank(accountNameAttr) && accountMgr.internalGetAccountByName(accountNameAttr, false) != null) {
                    accountName = accountNameAttr;
                    logger.fine("Found a valid account name in the SAML Authentication Response Attributes: " + accountName);
                }
            } catch (Exception e) {
                logger.log(Level.WARNING, "Failed to load SAML Response", e);
            }
        }

        // Assign accountName as "customer1" if the above two methods fail
        if (accountName == null) {
            logger.warning("Couldn't find a valid account name in the SAML Authentication Response. Assuming [customer1]");
            accountName = "customer1";
        }
        return accountName;
    }

    /**
     * Uses the configured user-name attribute when it has a value. Otherwise it falls back to the
     * NameID-based getUserName(), which can return null.
     */
    public String getUserName(SAMLAuthenticationConfig authConfig) {
        String userName = getSAMLAttributeValue(authConfig.getUserNameAttribute());
        if (StringOperations.isNotEmpty(userName)) {
        	return userName;
        } else {
        	return this.getUserName();
        }
    }
   
    @Deprecated
    public String getUserName() {
        // Stays null when the Auth has no NameID or throws while reading it.
        String userName = null;

        try {
            userName = this.auth.getNameId();
        } catch (Exception e) {
            logger.log(Level.WARNING, "SAML Authentication Response did not contain a NameID", e);
        }


        // When the user name looks like an e-mail address, keep only the part before '@'
        // Otherwise the entire user name is used as is
        if (userName != null && userName.contains("@")) {
        	String[] splits = userName.split("@");
        	userName = splits[0];
        }

        return userName;
    }

    /**
     * The configured display-name attribute wins. When it is empty, the name is built from first
     * and last name attributes, and failing that the given userName is returned.
     */
    public String getDisplayName(SAMLAuthenticationConfig authConfig, String userName) {
        String fullDisplayName = getSAMLAttributeValue(authConfig.getDisplayNameAttribute());
        if (StringOperations.isNotEmpty(fullDisplayName)) {
            return fullDisplayName;
        } else {
            return this.getDisplayName(userName);
        }
    }

    @Deprecated
    public String getDisplayName(String userName) {
        // Both lower-case and camel-case attribute keys are tried, and the lower-case one takes
        // precedence.
        String firstName = getSAMLAttributeValue("firstname");
        if (firstName.isEmpty()) firstName = getSAMLAttributeValue("firstName");
        String lastName = getSAMLAttributeValue("lastname");
        if (lastName.isEmpty()) lastName = getSAMLAttributeValue("lastName");

        //If firstName and lastName is not found, return userName
        if (firstName.isEmpty() && lastName.isEmpty()) return userName;

        // trim() removes the joining space when only one part is present. Example: firstName "Ann"
        // with no last name gives "Ann " and then "Ann".
        String fullName = firstName + " " + lastName;
        return fullName.trim();
    }

    /**
     * The configured email attribute is preferred, and the fixed "emailAddress" attribute is the
     * fallback.
     */
    public String getEmailAddress(SAMLAuthenticationConfig authConfig) {
        String emailAddress = getSAMLAttributeValue(authConfig.getEmailAddressAttribute());
        if (StringOperations.isNotEmpty(emailAddress)) {
        	return emailAddress;
        } else {
            return getEmailAddress();
        }
    }

    @Deprecated
    public String getEmailAddress() {
        String emailAddress = getSAMLAttributeValue(EMAILADDRESS_ATTR);
        if (!(emailAddress != null)) {
            emailAddress = request.getParameter(EMAILADDRESS_ATTR);
        }
        return emailAddress;
    }

    /**
     * A null group attribute type selects the legacy "Groups"/"groups" lookup. Otherwise each case
     * collects trimmed, non-empty values into a HashSet, so duplicates collapse and order is not
     * kept. When the config marks values as LDAP-formatted, the set then goes through LDAP
     * parsing. A type with no case here raises ParserConfigurationException.
     */
    public Set<String> getGroupsInfo(SAMLAuthenticationConfig authConfig) throws ParserConfigurationException {
        if(authConfig.getGroupAttributeType() != null) {
            Set<String> samlGroupsSet = new HashSet<String>();
            String singularGroupValue = "";
            switch(authConfig.getGroupAttributeType()) {
                case SINGULAR_GROUP_VALUE:
                    singularGroupValue = getSAMLAttributeValue(authConfig.getGroupAttributeName()).trim();
                    if(StringOperations.isNotEmpty(singularGroupValue)){
                        samlGroupsSet.add(singularGroupValue);
                        //Check if the group value is in ldap format - CN=Data Center Operators,OU=Security,OU=Managed Groups,DC=example,DC=com
                        if(authConfig.isGroupValueInLdapFormat()){
                            return parseLdapFormatedGroupNamesIfAny(samlGroupsSet);
                        }

                    }
                    return samlGroupsSet;
                case SINGULAR_DELIMITED_GROUP_VALUE:
                    singularGroupValue = getSAMLAttributeValue(authConfig.getGroupAttributeName()).trim();
                    if(StringOperations.isNotEmpty(singularGroupValue)) {
                        // A blank delimiter treats the whole value as one group. Otherwise the
                        // split is literal because of Pattern.quote: with delimiter "|", the value
                        // "A | B ||C" gives {A, B, C}, and empty pieces are dropped.
                        String delimeter = authConfig.getSingularGroupValueDelimiter().trim();
                        if(StringOperations.isEmpty(delimeter)){
                            samlGroupsSet.add(singularGroupValue);
                            //Check if the group value is in ldap format - CN=Data Center Operators,OU=Security,OU=Managed Groups,DC=example,DC=com
                            if(authConfig.isGroupValueInLdapFormat()){
                                return parseLdapFormatedGroupNamesIfAny(samlGroupsSet);
                            }
                        } else {
                            String[] samlGroups = singularGroupValue.split(Pattern.quote(delimeter));
                            for(String samlGroup : samlGroups) {
                                String trimedGoupValue = samlGroup.trim();
                                if(StringOperations.isNotEmpty(trimedGoupValue)) {
                                    samlGroupsSet.add(trimedGoupValue);
                                }
                            }
                            //Check if the group value is in ldap format - CN=Data Center Operators,OU=Security,OU=Managed Groups,DC=example,DC=com
                            if(!samlGroupsSet.isEmpty()  && authConfig.isGroupValueInLdapFormat()){
                                return parseLdapFormatedGroupNamesIfAny(samlGroupsSet);
                            }
                        }
                    }
                    return samlGroupsSet;
                case MULTIPLE_NESTED_GROUP_VALUES:
                    // Every value of a multi-valued attribute becomes one group; the values are
                    // not split any further.
                    List<String> samlGroupValues = getSAMLAttributeValueList(authConfig.getGroupAttributeName());
                    if(!samlGroupValues.isEmpty()) {
                        for(String samlGroup : samlGroupValues) {
                            String trimedGoupValue = samlGroup.trim();
                            if(StringOperations.isNotEmpty(trimedGoupValue)) {
                                samlGroupsSet.add(trimedGoupValue);
                            }
                        }
                        //Check if the group value is in ldap format - CN=Data Center Operators,OU=Security,OU=Managed Groups,DC=example,DC=com
                        if(!samlGroupsSet.isEmpty() && authConfig.isGroupValueInLdapFormat()){
                            return parseLdapFormatedGroupNamesIfAny(samlGroupsSet);
                        }
                    }
                    return samlGroupsSet;
                case REGEX_ON_SIGULAR_GROUP_VALUE:
                    singularGroupValue = getSAMLAttributeValue(authConfig.getGroupAttributeName()).trim();
                    if(StringOperations.isNotEmpty(singularGroupValue)) {
                        // Each regex match becomes one group. Example: regex "grp_\w+" on "grp_a,
                        // grp_b" gives {grp_a, grp_b}. A blank regex yields an empty set.
                        String regExpression = authConfig.getSingularGroupValueRegEx();
                        if(StringOperations.isNotEmpty(regExpression)) {
                            Pattern pattern = Pattern.compile(regExpression);
                            Matcher matcher = pattern.matcher(singularGroupValue);
                            while (matcher.find()) {
                                String trimedGoupValue = singularGroupValue.substring(matcher.start(), matcher.end()).trim();
                                if(StringOperations.isNotEmpty(trimedGoupValue)) {
                                    samlGroupsSet.add(trimedGoupValue);
                                }
                            }
                            //Check if the group value is in ldap format - CN=Data Center Operators,OU=Security,OU=Managed Groups,DC=example,DC=com
                            if(!samlGroupsSet.isEmpty() && authConfig.isGroupValueInLdapFormat()){
                                return parseLdapFormatedGroupNamesIfAny(samlGroupsSet);
                            }
                        }
                    }
                    return samlGroupsSet;
                default:
                    throw new ParserConfigurationException("Not yet supported configuration: " + authConfig.getGroupAttributeType().name());
            }
        } else {
            return this.getGroupsInfo();
        }

    }

    /**
     * Decides from a single sample whether the whole set is in LDAP DN form and parses it only
     * then. Because the set is a HashSet, which element is sampled is not fixed by insertion
     * order. A null input is passed back as null.
     */
    private Set<String> parseLdapFormatedGroupNamesIfAny(Set<String> groupNames) {
        if(groupNames == null){
            return null;
        }

        if(!groupNames.isEmpty() && isGroupNameLdapDn(groupNames.iterator().next())){ //check the first element to come to an expectation of the entire set
            return getParsedGroupsInfo(groupNames);
        }

        //No parsing needed.
        return groupNames;
    }

    @Deprecated
    public Set<String> getGroupsInfo() throws ParserConfigurationException {
        try {
            Map<String, List<String>> attrs = auth.getAttributes();
            List<String> groups = attrs.get("Groups");
            if(groups == null || groups.isEmpty()){
                //Try getting groups with lower-case - "groups"
                groups = attrs.get("groups");
            }
            if(groups == null) {
                return Collections.emptySet();
            }

            Set<String> groupNames = Sets.newHashSet(groups);
            return parseLdapFormatedGroupNamesIfAny(groupNames);

        } catch(Exception e) {
            return Collections.emptySet();
        }

    }

    /**
     * Delegates to Auth.isAuthenticated, which reflects the result of the Auth's earlier response
     * processing.
     */
    public boolean isValidResponse() throws Exception {
        return auth.isAuthenticated();
    }

    /**
     * Rejects a user name that is null, empty or whitespace only, or longer than
     * KAppServerConstants.MAX_LENGTH_INTERNAL_USER_NAME. The length is measured on the untrimmed
     * value.
     */
    public boolean isValidUserName(SAMLAuthenticationConfig authConfig) {
        String userName = getUserName(authConfig);
        if(StringOperations.isEmptyAfterTrim(userName)) {
            return false;
        }
        if (userName.length() > KAppServerConstants.MAX_LENGTH_INTERNAL_USER_NAME) {
        	return false;
        }
        return true;
    }

    /**
     * Never returns false: each failed check throws a RuntimeException instead. The signature/IdP
     * check is skipped when Cactus testing is enabled, and it runs before access control and the
     * user-name check.
     */
    public boolean isValidAssertion(SAMLAuthenticationConfig authConfig) throws Exception {
        
        if(!KAppServerConstants.isCactusTestingEnabled() && !isValidResponse()) {
            throw new  RuntimeException("SAML Validation - Failed to validate signature or IDP.");
        }
        
        if(!validateAccessControl(authConfig)) {
            throw new  RuntimeException("SAML Validation - Failed access-control.");
        }

        if (!isValidUserName(authConfig)) {
            throw new RuntimeException("SAML Validation - Cannot create user name of length zero or greater than 240. User name: "
                    + getUserName(authConfig));
        }
        
        return true;
    }

    /**
     * Returns true without reading any attribute when attribute-based access control is off. Both
     * sides are trimmed, and the comparison is case-sensitive. With an empty comparison value,
     * CONTAINS passes for any attribute value, and EQUALS passes only when the attribute is
     * missing or blank.
     */
    public boolean validateAccessControl(SAMLAuthenticationConfig authConfig) throws Exception {
        if (!authConfig.isEnableAttributeBasedAccessControl()) return true; //nothing to do
        String accessControlSamlValue= getSAMLAttributeValue(authConfig.getAccessControlAttribute()).trim();
        String accessControlConfigValue = authConfig.getAccessControlComparisonValue().trim();

        switch (authConfig.getAccessControlComparisonType()) {
            case EQUALS:
                return (accessControlSamlValue.equals(accessControlConfigValue));
            case CONTAINS:
                // Substring test. Example: attribute "staff,admins" with comparison value "admins"
                // passes.
                return(accessControlSamlValue.contains(accessControlConfigValue));
            default:
                logger.severe("Never Expected. Undefined AccessControlComparisonType.");
        }
        return false;
    }

    /**
     * Splits each name on ';' or '^' and keeps the leftmost RDN value of each DN. Example:
     * "CN=Ops,OU=G^CN=Dev,OU=G" gives {Ops, Dev}. If any piece is not a valid DN, the whole input
     * set is returned unparsed and names already parsed are dropped.
     */
    private static Set<String> getParsedGroupsInfo(Set<String> groupNames) {
        Set<String> parsedGroupNames = new HashSet<String>();

        //CN=Data Center Operators,OU=Security,OU=Managed Groups,DC=example,DC=com
        for (String groupName : groupNames) {
            String[] individualGroupNames = groupName.split(LDAP_GROUP_NAMES_DELIMITER_REGEX);
            for (String individualGroupName : individualGroupNames) {
                try{
                    // LdapName indexes its components (Rdn) from right to left, so the
                    // leftmost component sits at index (nRdns - 1).
                    // For "CN=Data Center Operators,..." its value is --> Data Center Operators
                    LdapName ldapName = new LdapName(individualGroupName);
                    String parsedGroupName = ldapName.getRdn(ldapName.getRdns().size()-1).getValue().toString();
                    parsedGroupNames.add(parsedGroupName);
                } catch(InvalidNameException e) {
                    logger.severe("Error parsing Group name formatted in LDAP dn form.");
                    return groupNames;
                }
            }
        }

        return parsedGroupNames;
    }

    /**
     * Tests only the first delimited piece of the name. A string that parses to zero RDNs, such as
     * "", does not count as a DN.
     */
    private static boolean isGroupNameLdapDn(String groupName) {
        try{
            String[] individualGroupNames = groupName.split(LDAP_GROUP_NAMES_DELIMITER_REGEX);
            LdapName ldapName = new LdapName(individualGroupNames[0]);
            return !ldapName.getRdns().isEmpty();
        } catch(InvalidNameException e) {
            if(logger.isLoggable(Level.FINE)){
                logger.fine("Groups info is not in LDAP dn format.");
            }
            return false;
        }
    }
    
    /**
     * With a configured group type, roles are overridden only when the config lists SAML roles.
     * Without one, they are overridden when the legacy lookup finds at least one group.
     */
    public boolean isOverRiddingAccountRoles(SAMLAuthenticationConfig authConfig) throws ParserConfigurationException {
        if(authConfig.getGroupAttributeType() != null) {
            String[] samlGroupsConfig = authConfig.getSamlRoles();
            return samlGroupsConfig != null && samlGroupsConfig.length > 0;
        } else {
            return !this.getGroupsInfo().isEmpty();
        }
    }
}
