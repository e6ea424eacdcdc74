package com.appdynamics.platform.services.auth.model;

/** Categories for group resolution, operates in either of the mode */
public enum GroupsResolutionType {
  USER_MEMBER, /*pick up all direct ldap group */
  STATIC_GROUP_MEMBER_OF, /* pick up all static group membership */
  DYNAMIC_GROUP_MEMBER_OF, /* pick up all dynamic group membership */
  STATIC_AND_DYNAMIC, /* This is same as memberof */
  DISABLED;
}
