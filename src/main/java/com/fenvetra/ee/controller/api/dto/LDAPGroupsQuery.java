/*
 * Describes how to find groups in an LDAP directory: where to search, which filter and attributes
 * name and describe a group, and which attributes link users, nested groups and dynamic groups.
 * Instances come either from the public no-arg constructor plus setters, for deserialization, or
 * from QueryBuilder, which gathers values and hands them to the private constructor. validate()
 * checks consistency only once a base DN is present. getEffectiveGroupMembershipAttribute() picks
 * which membership attribute to follow.
 */
package com.fenvetra.ee.controller.api.dto;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fenvetra.ee.controller.api.dto.annotations.IgnoreProtoGen;

/**
 * Jackson's ignoreUnknown makes deserialization skip JSON properties that have no matching field
 * instead of failing.
 */
@IgnoreProtoGen
@JsonIgnoreProperties(ignoreUnknown = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class LDAPGroupsQuery extends APersistentObject {

  private static final long serialVersionUID = 1L;
  /**
   * Nothing in this class applies this default: a query whose nameAttribute is left null still
   * fails validate() once a base DN is set.
   */
  public static final String DEFAULT_NAME_ATTRIBUTE = "cn";
  /**
   * Every string field starts null and nestingEnabled starts false. Only baseDN, nameAttribute,
   * nestingEnabled and the two membership attributes take part in validate().
   */
  private String baseDN;
  private boolean nestingEnabled;
  private String filter;
  private String nameAttribute;
  private String descriptionAttribute;
  private String userMembershipAttribute;
  private String referencedUserMembershipAttribute;
  private String dynamicGroupsFilter;
  private String dynamicGroupsMemberAttribute;
  private String nestedGroupsMemberAttribute;

  // validation only applies once a base DN is set
  public void validate() {
    // An empty baseDN counts the same as null, so "" also skips every check.
    if (getBaseDN() != null && getBaseDN().length() != 0) {
      // Rejects both a null and an empty name attribute. For example, a non-empty baseDN with
      // nameAttribute "" throws here.
      if (getNameAttribute() == null || (getNameAttribute() != null && getNameAttribute().length() == 0)) {
        throw new IllegalArgumentException("Missing Name Attribute");
      }
      // With nesting on, at least one of the two membership attributes must be non-null. Only null
      // counts as missing here, so an empty string passes, unlike the name attribute check above.
      if (isNestingEnabled()) {
        if (getNestedGroupsMemberAttribute() == null && getUserMembershipAttribute() == null) {
          throw new IllegalArgumentException("To enable nested groups either one of UserMembershipAttribute or NestedGroupsMemberAttribute should be present ");
        }
      }
    }
  }

  public String getEffectiveGroupMembershipAttribute() {
    // Prefers nestedGroupsMemberAttribute whenever it is non-null, even if empty, and otherwise
    // falls back to userMembershipAttribute. It returns null when both are null, a state
    // validate() rejects only when nesting is on and a base DN is set.
    return getNestedGroupsMemberAttribute() != null ? getNestedGroupsMemberAttribute() : getUserMembershipAttribute();
  }

  public String getBaseDN() {
    return baseDN;
  }

  public boolean isNestingEnabled() {
    return nestingEnabled;
  }

  public String getFilter() {
    return filter;
  }

  public String getNameAttribute() {
    return nameAttribute;
  }

  public String getDescriptionAttribute() {
    return descriptionAttribute;
  }

  public String getUserMembershipAttribute() {
    return userMembershipAttribute;
  }

  public String getReferencedUserMembershipAttribute() {
    return referencedUserMembershipAttribute;
  }

  public String getDynamicGroupsFilter() {
    return dynamicGroupsFilter;
  }

  public String getDynamicGroupsMemberAttribute() {
    return dynamicGroupsMemberAttribute;
  }

  /**
   * Setters assign without checks, so call validate() after editing a query.
   */
  public void setBaseDN(String baseDN) {
    this.baseDN = baseDN;
  }

  public void setNestingEnabled(boolean nestingEnabled) {
    this.nestingEnabled = nestingEnabled;
  }

  public void setFilter(String filter) {
    this.filter = filter;
  }

  public void setNameAttribute(String nameAttribute) {
    this.nameAttribute = nameAttribute;
  }

  public void setDescriptionAttribute(String descriptionAttribute) {
    this.descriptionAttribute = descriptionAttribute;
  }

  public void setUserMembershipAttribute(String userMembershipAttribute) {
    this.userMembershipAttribute = userMembershipAttribute;
  }

  public void setReferencedUserMembershipAttribute(String referencedUserMembershipAttribute) {
    this.referencedUserMembershipAttribute = referencedUserMembershipAttribute;
  }

  public void setDynamicGroupsFilter(String dynamicGroupsFilter) {
    this.dynamicGroupsFilter = dynamicGroupsFilter;
  }

  public void setDynamicGroupsMemberAttribute(String dynamicGroupsMemberAttribute) {
    this.dynamicGroupsMemberAttribute = dynamicGroupsMemberAttribute;
  }

  public String getNestedGroupsMemberAttribute() {
    return nestedGroupsMemberAttribute;
  }

  public void setNestedGroupsMemberAttribute(String nestedGroupsMemberAttribute) {
    this.nestedGroupsMemberAttribute = nestedGroupsMemberAttribute;
  }

  //private constructor to build the LDAPGroupQuery Object based on user specified args.
  private LDAPGroupsQuery(String baseDN, boolean nestingEnabled, String filter, String nameAttribute,
                          String descriptionAttribute, String userMembershipAttribute,
                          String referencedUserMembershipAttribute, String dynamicGroupsFilter,
                          String dynamicGroupsMemberAttribute, String nestedGroupsMemberAttribute) {
    // Copies each argument straight into its field. validate() is not called, so a built query can
    // still be inconsistent until checked.
    this.baseDN = baseDN;
    this.nestingEnabled = nestingEnabled;
    this.filter = filter;
    this.nameAttribute = nameAttribute;
    this.descriptionAttribute = descriptionAttribute;
    this.userMembershipAttribute = userMembershipAttribute;
    this.referencedUserMembershipAttribute = referencedUserMembershipAttribute;
    this.dynamicGroupsFilter = dynamicGroupsFilter;
    this.dynamicGroupsMemberAttribute = dynamicGroupsMemberAttribute;
    this.nestedGroupsMemberAttribute = nestedGroupsMemberAttribute;
  }

  // no-arg constructor for deserialization
  public LDAPGroupsQuery() {
  }

  //builder to create LDAPGroupQuery Object.
  public static class QueryBuilder {
    /**
     * These mirror the query's fields; values never set stay null, and nestingEnabled stays false.
     */
    private String baseDN;
    private boolean nestingEnabled;
    private String filter;
    private String nameAttribute;
    private String descriptionAttribute;
    private String userMembershipAttribute;
    private String referencedUserMembershipAttribute;
    private String dynamicGroupsFilter;
    private String dynamicGroupsMemberAttribute;
    private String nestedGroupsMemberAttribute;

    /**
     * Every setter returns this, so calls can be chained and end with createLDAPGroupsQuery().
     */
    public QueryBuilder setBaseDN(String baseDN) {
      this.baseDN = baseDN;
      return this;
    }

    public QueryBuilder setNestingEnabled(boolean nestingEnabled) {
      this.nestingEnabled = nestingEnabled;
      return this;
    }

    public QueryBuilder setFilter(String filter) {
      this.filter = filter;
      return this;
    }

    public QueryBuilder setNameAttribute(String nameAttribute) {
      this.nameAttribute = nameAttribute;
      return this;
    }

    public QueryBuilder setDescriptionAttribute(String descriptionAttribute) {
      this.descriptionAttribute = descriptionAttribute;
      return this;
    }

    public QueryBuilder setUserMembershipAttribute(String userMembershipAttribute) {
      this.userMembershipAttribute = userMembershipAttribute;
      return this;
    }

    public QueryBuilder setReferencedUserMembershipAttribute(String referencedUserMembershipAttribute) {
      this.referencedUserMembershipAttribute = referencedUserMembershipAttribute;
      return this;
    }

    public QueryBuilder setDynamicGroupsFilter(String dynamicGroupsFilter) {
      this.dynamicGroupsFilter = dynamicGroupsFilter;
      return this;
    }

    public QueryBuilder setDynamicGroupsMemberAttribute(String dynamicGroupsMemberAttribute) {
      this.dynamicGroupsMemberAttribute = dynamicGroupsMemberAttribute;
      return this;
    }

    public QueryBuilder setNestedGroupsMemberAttribute(String nestedGroupsMemberAttribute) {
      this.nestedGroupsMemberAttribute = nestedGroupsMemberAttribute;
      return this;
    }

    public LDAPGroupsQuery createLDAPGroupsQuery() {
      // The builder keeps its values after building, so another call yields a second query with
      // the same settings. Setter calls made afterwards affect only later builds.
      return new LDAPGroupsQuery(baseDN, nestingEnabled, filter, nameAttribute, descriptionAttribute, userMembershipAttribute, referencedUserMembershipAttribute,
          dynamicGroupsFilter, dynamicGroupsMemberAttribute, nestedGroupsMemberAttribute);
    }
  }

  @Override
  public String toString() {
    // Each string field is wrapped in single quotes, so a null prints as 'null' and an empty value
    // as ''. nestingEnabled is printed bare.
    final StringBuilder sb = new StringBuilder();
    sb.append("LDAPGroupsQuery");
    sb.append("{baseDN='").append(baseDN).append('\'');
    sb.append(", nestingEnabled=").append(nestingEnabled);
    sb.append(", filter='").append(filter).append('\'');
    sb.append(", nameAttribute='").append(nameAttribute).append('\'');
    sb.append(", descriptionAttribute='").append(descriptionAttribute).append('\'');
    sb.append(", userMembershipAttribute='").append(userMembershipAttribute).append('\'');
    sb.append(", referencedUserMembershipAttribute='").append(referencedUserMembershipAttribute).append('\'');
    sb.append(", dynamicGroupsFilter='").append(dynamicGroupsFilter).append('\'');
    sb.append(", dynamicGroupsMemberAttribute='").append(dynamicGroupsMemberAttribute).append('\'');
    sb.append(", nestedGroupsMemberAttribute='").append(nestedGroupsMemberAttribute).append('\'');
    sb.append('}');
    return sb.toString();
  }
}
