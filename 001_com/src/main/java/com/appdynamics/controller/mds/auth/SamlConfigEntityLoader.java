package com.appdynamics.controller.mds.auth;

import com.fenvetra.ee.controller.api.dto.SAMLAuthenticationConfig;

public interface SamlConfigEntityLoader {

    SAMLAuthenticationConfig getById(long controllerId);
}
