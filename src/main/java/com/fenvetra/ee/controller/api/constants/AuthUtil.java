/*
 * Holds the names used for the system user and the system account, and a deprecated password set
 * once from UUIDUtils.getRandomUUID() at class initialization.
 */
package com.fenvetra.ee.controller.api.constants;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.fenvetra.ee.util.uuid.UUIDUtils;

@TSCodeGen(exclude = true)
@AS3CodeGen(exclude = true)
public class AuthUtil
{
    public static final String SYSTEM_USER_NAME = "system"; // system user

    public static final String SYSTEM_ACCOUNT_NAME = "system"; // system account

    @Deprecated
    public static final String SYSTEM_PASSWORD = UUIDUtils.getRandomUUID(); // system password

}
