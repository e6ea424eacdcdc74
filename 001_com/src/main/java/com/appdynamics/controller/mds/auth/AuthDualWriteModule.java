package com.appdynamics.controller.mds.auth;

import com.google.inject.AbstractModule;

/**
 * Binds the dual write of accounts, LDAP and SAML settings to the metadata services.
 */
public class AuthDualWriteModule extends AbstractModule {

    @Override
    protected void configure() {
        // MdsAccountDualWriteResource, MdsLdapConfigDualWriteResource, MdsSamlConfigDualWriteResource, MdsAuthUpgrade: no implementation in this tree yet, so not bound here.
    }
}
