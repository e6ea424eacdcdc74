package com.appdynamics.platform.services.auth.impl.saml;

import com.appdynamics.platform.services.auth.dto.Model;
import com.onelogin.saml2.Auth;
import com.onelogin.saml2.http.HttpRequest;
import com.unboundid.ldap.sdk.DN;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.lang3.StringUtils;

/**
 * Reads a SAML response posted by an identity provider: checks it, and extracts the user name,
 * display name, e-mail address and groups according to a SAML configuration. Attribute names match
 * ignoring case when there is no exact match. The response is processed once, when the handler is
 * created; its outcome, name id and attributes are kept.
 */
public class SamlResponseHandler {

    private static final Logger logger = Logger.getLogger(SamlResponseHandler.class.getName());

    static final String SAML_RESPONSE_PARAMETER = "SAMLResponse";
    static final int MAX_USER_NAME_LENGTH = 200;
    static final String DEFAULT_GROUPS_ATTRIBUTE = "Groups";
    static final String FIRST_NAME_ATTRIBUTE = "firstname";
    static final String LAST_NAME_ATTRIBUTE = "lastname";

    /**
     * Separators between the DNs of a value holding several LDAP groups.
     */
    private static final String DN_LIST_SEPARATORS = "[\\^;]";

    private final Auth auth;
    private final HttpRequest httpRequest;
    private boolean processingFailed;
    private boolean authenticated;
    private List<String> errors;
    private String nameId;
    private Map<String, List<String>> attributes;

    public SamlResponseHandler(Auth auth, HttpRequest httpRequest) {
        this.auth = auth;
        this.httpRequest = httpRequest;
        process();
    }

    /**
     * Whether the response carries an assertion the identity provider signed for this service, with
     * no validation errors.
     */
    public boolean isValidResponse() {
        if (httpRequest == null || StringUtils.isEmpty(httpRequest.getParameter(SAML_RESPONSE_PARAMETER))) {
            return false;
        }
        return !processingFailed && authenticated && (errors == null || errors.isEmpty());
    }

    /**
     * A valid response with a valid user name that passes the attribute based access control.
     */
    public boolean isValidAssertion(Model.SamlAuthConfiguration authConfig) {
        return isValidResponse() && isValidUserName(authConfig) && validateAccessControl(authConfig);
    }

    /**
     * Whether the configuration maps SAML attribute values to roles, which then replace the roles
     * of the account.
     */
    public boolean isOverRiddingAccountRoles(Model.SamlAuthConfiguration authConfig) {
        return authConfig.getSamlRolesCount() > 0;
    }

    /**
     * With attribute based access control, the access control attribute must equal or contain the
     * configured value (comparison type EQUALS or CONTAINS); any other comparison type denies.
     */
    public boolean validateAccessControl(Model.SamlAuthConfiguration authConfig) {
        if (!authConfig.getSupportAttributeBasedAccessControl()) {
            return true;
        }
        String value = getSAMLAttributeValue(authConfig.getAccessControlAttribute());
        String expected = authConfig.getAccessControlComparisonValue();
        if (value == null || expected == null) {
            return false;
        }
        String comparisonType = authConfig.getAccessControlComparisonType();
        if ("EQUALS".equalsIgnoreCase(comparisonType)) {
            return value.equals(expected);
        }
        if ("CONTAINS".equalsIgnoreCase(comparisonType)) {
            return value.contains(expected);
        }
        return false;
    }

    /**
     * A user name must not be blank and at most {@value #MAX_USER_NAME_LENGTH} characters long.
     */
    public boolean isValidUserName(Model.SamlAuthConfiguration authConfig) {
        String userName = getUserName(authConfig);
        return StringUtils.isNotBlank(userName) && userName.length() <= MAX_USER_NAME_LENGTH;
    }

    /**
     * The user name attribute of the configuration, or the name id of the assertion when no
     * attribute is configured or it has no value.
     */
    public String getUserName(Model.SamlAuthConfiguration authConfig) {
        if (StringUtils.isNotEmpty(authConfig.getUserNameAttribute())) {
            String userName = getSAMLAttributeValue(authConfig.getUserNameAttribute());
            if (StringUtils.isNotBlank(userName)) {
                return userName;
            }
        }
        return getUserName();
    }

    /**
     * The name id of the assertion.
     */
    public String getUserName() {
        return nameId;
    }

    /**
     * The display name attribute of the configuration; otherwise first and last name; otherwise the
     * user name.
     */
    public String getDisplayName(Model.SamlAuthConfiguration authConfig, String userName) {
        if (StringUtils.isNotEmpty(authConfig.getDisplayNameAttribute())) {
            String displayName = getSAMLAttributeValue(authConfig.getDisplayNameAttribute());
            if (StringUtils.isNotBlank(displayName)) {
                return displayName;
            }
        }
        String fullName = StringUtils.trimToEmpty(StringUtils.trimToEmpty(getSAMLAttributeValue(FIRST_NAME_ATTRIBUTE))
                + " " + StringUtils.trimToEmpty(getSAMLAttributeValue(LAST_NAME_ATTRIBUTE)));
        return fullName.isEmpty() ? userName : fullName;
    }

    /**
     * The e-mail attribute of the configuration, or the e-mail from the name id when no attribute is
     * configured or it has no value.
     */
    public String getEmailAddress(Model.SamlAuthConfiguration authConfig) {
        if (StringUtils.isNotEmpty(authConfig.getEmailAddressAttribute())) {
            String email = getSAMLAttributeValue(authConfig.getEmailAddressAttribute());
            if (StringUtils.isNotBlank(email)) {
                return email;
            }
        }
        return getEmailAddress();
    }

    /**
     * The name id when it is an e-mail address, otherwise empty.
     */
    public String getEmailAddress() {
        String nameId = getUserName();
        return nameId != null && nameId.contains("@") ? nameId : StringUtils.EMPTY;
    }

    /**
     * The group names of the user, read as the group attribute type of the configuration says:
     * SINGULAR_GROUP_VALUE (one group), SINGULAR_DELIMITED_GROUP_VALUE (groups split by the
     * delimiter), REGEX_ON_SIGULAR_GROUP_VALUE (every match of the regular expression),
     * MULTIPLE_GROUP_VALUES and MULTIPLE_NESTED_GROUP_VALUES (one group per attribute value). Values
     * in LDAP format holding several DNs are split into their DNs.
     *
     * @throws ParserConfigurationException for any other group attribute type
     */
    public Set<String> getGroupsInfo(Model.SamlAuthConfiguration authConfig) throws ParserConfigurationException {
        String attribute = authConfig.getGroupNameAttribute();
        String type = StringUtils.trimToEmpty(authConfig.getGroupAttributeType());
        Set<String> groups = new LinkedHashSet<>();
        switch (type) {
            case "SINGULAR_GROUP_VALUE":
                addIfNotBlank(groups, getSAMLAttributeValue(attribute));
                break;
            case "SINGULAR_DELIMITED_GROUP_VALUE":
                String delimited = getSAMLAttributeValue(attribute);
                if (StringUtils.isNotEmpty(delimited)) {
                    String delimiter = authConfig.getGroupValueDelimiter();
                    String[] parts = StringUtils.isEmpty(delimiter) ? new String[]{delimited}
                            : StringUtils.splitByWholeSeparator(delimited, delimiter);
                    for (String part : parts) {
                        addIfNotBlank(groups, part.trim());
                    }
                }
                break;
            case "REGEX_ON_SIGULAR_GROUP_VALUE":
                String value = getSAMLAttributeValue(attribute);
                if (StringUtils.isNotEmpty(value) && StringUtils.isNotEmpty(authConfig.getGroupValueRegex())) {
                    Matcher matcher = Pattern.compile(authConfig.getGroupValueRegex()).matcher(value);
                    while (matcher.find()) {
                        addIfNotBlank(groups, matcher.group());
                    }
                }
                break;
            case "MULTIPLE_GROUP_VALUES":
            case "MULTIPLE_NESTED_GROUP_VALUES":
                for (String groupValue : getSAMLAttributeValueList(attribute)) {
                    addIfNotBlank(groups, groupValue);
                }
                break;
            default:
                throw new ParserConfigurationException("Unknown SAML group attribute type: " + type);
        }
        return authConfig.getGroupValueInLdapFormat() ? getParsedGroupsInfo(groups) : groups;
    }

    /**
     * The groups of the default groups attribute, each value split into its DNs.
     */
    public Set<String> getGroupsInfo() {
        Set<String> groups = new LinkedHashSet<>();
        for (String value : getSAMLAttributeValueList(DEFAULT_GROUPS_ATTRIBUTE)) {
            addIfNotBlank(groups, value);
        }
        return getParsedGroupsInfo(groups);
    }

    /**
     * The assertion attributes, by name.
     */
    public Map<String, List<String>> getAttributes() {
        return attributes == null ? Collections.<String, List<String>>emptyMap() : attributes;
    }

    /**
     * The first value of the attribute, or empty when it has none.
     */
    public String getSAMLAttributeValue(String attributeName) {
        return getSAMLAttributeValue(getAttributes(), attributeName);
    }

    /**
     * All values of the attribute, or an empty list when it has none.
     */
    public List<String> getSAMLAttributeValueList(String attributeName) {
        List<String> values = findValues(getAttributes(), attributeName);
        return values == null ? new ArrayList<String>() : values;
    }

    /**
     * The first value of the attribute in the given attributes, or empty when it has none.
     */
    public static String getSAMLAttributeValue(Map<String, List<String>> attributes, String attributeName) {
        List<String> values = findValues(attributes, attributeName);
        if (values != null) {
            for (String value : values) {
                if (value != null) {
                    return value;
                }
            }
        }
        return StringUtils.EMPTY;
    }

    /**
     * Whether the group name is one LDAP DN or several DNs separated by ^ or ;.
     */
    public static boolean isGroupNameLdapDn(String groupName) {
        if (StringUtils.isBlank(groupName)) {
            return false;
        }
        for (String part : groupName.split(DN_LIST_SEPARATORS)) {
            String dn = part.trim();
            if (dn.isEmpty() || !dn.contains("=") || !DN.isValidDN(dn)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The group names with every name holding several DNs split into its DNs; other names are kept
     * as they are.
     */
    public static Set<String> getParsedGroupsInfo(Collection<String> groupNames) {
        Set<String> parsed = new LinkedHashSet<>();
        for (String groupName : groupNames) {
            if (isGroupNameLdapDn(groupName)) {
                for (String dn : groupName.split(DN_LIST_SEPARATORS)) {
                    parsed.add(dn.trim());
                }
            } else if (groupName != null) {
                parsed.add(groupName);
            }
        }
        return parsed;
    }

    private static List<String> findValues(Map<String, List<String>> attributes, String attributeName) {
        if (attributes == null || attributeName == null) {
            return null;
        }
        if (attributes.containsKey(attributeName)) {
            return attributes.get(attributeName);
        }
        for (Map.Entry<String, List<String>> entry : attributes.entrySet()) {
            if (attributeName.equalsIgnoreCase(entry.getKey())) {
                return entry.getValue();
            }
        }
        return null;
    }

    private static void addIfNotBlank(Set<String> groups, String group) {
        if (StringUtils.isNotBlank(group)) {
            groups.add(group);
        }
    }

    private void process() {
        if (httpRequest == null || StringUtils.isEmpty(httpRequest.getParameter(SAML_RESPONSE_PARAMETER))) {
            return;
        }
        try {
            auth.processResponse();
            authenticated = auth.isAuthenticated();
            errors = auth.getErrors();
            nameId = auth.getNameId();
            attributes = auth.getAttributes();
        } catch (Exception e) {
            processingFailed = true;
            logger.log(Level.WARNING, "Unable to process the SAML response", e);
        }
    }
}
