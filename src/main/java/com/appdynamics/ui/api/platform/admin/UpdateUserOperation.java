/*
 * Bundles a User, an LDAPUser, an updateGroups flag and an array of group ids into one object with
 * public fields.
 */
package com.appdynamics.ui.api.platform.admin;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.LDAPUser;
import com.fenvetra.ee.controller.api.dto.User;

@UiCodeGen
@TSCodeGen(exclude = true)
public class UpdateUserOperation {
    public User user;
    public LDAPUser ldapUser;
    public boolean updateGroups;
    public long[] groups;
}
