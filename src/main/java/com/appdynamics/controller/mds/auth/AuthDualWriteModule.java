/*
 * A Guice module that maps ten interfaces to their implementations, so injecting
 * ApiKeyResourcePassThrough, for example, yields ApiKeyResourcePassThroughImpl. Some bound types
 * come from other packages, such as the upgrade and platform auth types.
 */
package com.appdynamics.controller.mds.auth;

import com.appdynamics.controller.mds.auth.impl.MdsAccountDualWriteResourceImpl;
import com.appdynamics.controller.mds.auth.impl.MdsLdapConfigDualWriteResourceImpl;
import com.appdynamics.controller.mds.auth.impl.MdsSamlConfigDualWriteResourceImpl;
import com.appdynamics.controller.mds.auth.upgrade.MdsAuthUpgrade;
import com.appdynamics.controller.mds.auth.upgrade.MdsAuthUpgradeImpl;
import com.appdynamics.platform.services.auth.ApiKeyHashingAdmin;
import com.appdynamics.platform.services.auth.impl.resource.ApiKeyHashingAdminImpl;
import com.google.inject.AbstractModule;

/**
 * Binds the dual write of accounts, LDAP and SAML settings to the metadata services, and the
 * pass-throughs of API keys, API clients, LDAP and SAML authentication.
 */
public class AuthDualWriteModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(MdsAccountDualWriteResource.class).to(MdsAccountDualWriteResourceImpl.class);
        bind(MdsLdapConfigDualWriteResource.class).to(MdsLdapConfigDualWriteResourceImpl.class);
        bind(MdsSamlConfigDualWriteResource.class).to(MdsSamlConfigDualWriteResourceImpl.class);
        bind(MdsAuthUpgrade.class).to(MdsAuthUpgradeImpl.class);
        // ApiKeyResourcePassThroughImpl is annotated @Singleton, so this binding gives one shared
        // instance; the same holds for the hashing, LDAP and SAML implementations bound below.
        bind(ApiKeyResourcePassThrough.class).to(ApiKeyResourcePassThroughImpl.class);
        bind(ApiClientResourcePassThrough.class).to(ApiClientResourcePassThroughImpl.class);
        // ApiKeyHashingAdminPassThroughImpl injects this platform interface, so its implementation
        // is chosen here.
        bind(ApiKeyHashingAdmin.class).to(ApiKeyHashingAdminImpl.class);
        bind(ApiKeyHashingAdminPassThrough.class).to(ApiKeyHashingAdminPassThroughImpl.class);
        bind(MdsLdapAuthResource.class).to(MdsLdapAuthResourceImpl.class);
        bind(MdsSamlAuthResource.class).to(MdsSamlAuthResourceImpl.class);
    }
}
