/*
 * Empty class with no fields or methods; serialized, it carries no data.
 */
package com.appdynamics.ui.api.platform.user;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public class LdapUserRequest {

}
