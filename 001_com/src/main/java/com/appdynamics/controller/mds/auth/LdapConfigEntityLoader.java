package com.appdynamics.controller.mds.auth;

import com.fenvetra.ee.controller.api.dto.LDAPConfiguration;

public interface LdapConfigEntityLoader {

    LDAPConfiguration getById(long controllerId);
}
