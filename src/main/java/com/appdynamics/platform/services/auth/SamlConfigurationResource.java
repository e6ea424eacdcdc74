/*
 * Contract under the saml path for SAML configurations, with create, update, delete by id, listing
 * all, and lookups by id, ObjectReference, a config key string or account name.
 */
package com.appdynamics.platform.services.auth;

import com.appdynamics.platform.services.auth.dto.Model;
import com.appdynamics.platform.services.common.dto.CommonModel;

import java.util.List;

import javax.ws.rs.Path;

@Path("saml")
public interface SamlConfigurationResource {
    Model.SamlAuthConfiguration createSamlConfig(final Model.SamlAuthConfiguration samlAuthConfig);

    List<Model.SamlAuthConfiguration> getAllSamlConfigs();

    /**
     * getSamlConfigById and getSamlConfig(String) each take a single string, told apart only by
     * method name, one an id and the other a config key.
     */
    Model.SamlAuthConfiguration getSamlConfigById(final String id);

    Model.SamlAuthConfiguration getSamlConfig(final CommonModel.ObjectReference ref);

    Model.SamlAuthConfiguration getSamlConfig(final String configKey);

    void deleteSamlConfig(final String id);

    Model.SamlAuthConfiguration updateSamlConfig(final Model.SamlAuthConfiguration samlAuthConfig);

    Model.SamlAuthConfiguration getSAMLConfigurationForAccount(String accountName);
}
