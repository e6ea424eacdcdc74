/*
 * Wraps an array of LDAPGroup objects as one result. The array is stored and returned as given,
 * and stays null until set.
 */
package com.fenvetra.ee.controller.api.dto;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
@AS3CodeGen(exclude = true)
public class LdapGroupResult {

  private LDAPGroup[] groups;

  public LDAPGroup[] getGroups() {
    return groups;
  }

  public void setGroups(LDAPGroup[] groups) {
    this.groups = groups;
  }

}
