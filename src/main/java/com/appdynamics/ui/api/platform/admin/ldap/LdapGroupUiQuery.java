/*
 * Request body for the LDAP group lookup endpoint; it declares no fields, so it carries no
 * properties.
 */
package com.appdynamics.ui.api.platform.admin.ldap;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@AS3CodeGen(exclude = true)
@TSCodeGen(exclude = true)
public class LdapGroupUiQuery {

}
