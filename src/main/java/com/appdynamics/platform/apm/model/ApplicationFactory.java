/*
 * Creates application entities in two ways. The static createRandom builds an unsaved application
 * for an account, with a random name and a random EUM app name. It records the same identity as
 * creator and modifier, and attaches the default configuration from
 * ApplicationConfigurationFactory. The instance method create is reached through the injected
 * singleton. It copies a DTO into a new entity and attaches a configuration built from the DTO
 * defaults, then copies the EUM flags from the DTO's type info when present.
 */
package com.appdynamics.platform.apm.model;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.ApplicationConfiguration;
import com.fenvetra.ee.controller.api.dto.ApplicationTypeInfo;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.entity.AccountEntity;
import com.fenvetra.ee.controller.entity.ApplicationConfigurationEntity;
import com.fenvetra.ee.controller.entity.ApplicationEntity;
import com.fenvetra.ee.controller.entity.EUMConfigurationEntity;
import com.fenvetra.ee.controller.entity.IdentityEntity;

import java.util.UUID;

import javax.persistence.EntityManager;

@Singleton
public class ApplicationFactory {

    /**
     * A Provider is held rather than an EntityManager, so the manager is looked up on each call
     * through emProvider.get() instead of being captured once at construction.
     */
    private final Provider<EntityManager> emProvider;

    @Inject
    public ApplicationFactory(Provider<EntityManager> emProvider) {
        this.emProvider = emProvider;
    }

    public static ApplicationEntity createRandom(AccountEntity account, IdentityEntity identity) throws ServerException {
        ApplicationEntity app = new ApplicationEntity();

        app.setAccount(account);
        app.setName(UUID.randomUUID().toString());
        app.setCreatedBy(identity);
        app.setModifiedBy(identity);
        app.setEumAppName(UUID.randomUUID().toString());

        ApplicationConfigurationEntity config = ApplicationConfigurationFactory.get();
        app.setApplicationConfiguration(config);
        return app;
    }

    public ApplicationEntity create(Application dto) throws ServerException {
        ApplicationEntity entity = new ApplicationEntity();

        entity.fromDTO(dto, emProvider.get());

        ApplicationConfiguration defaultConfig = ApplicationConfiguration.getDefaultValue();

        ApplicationConfigurationEntity configEntity = new ApplicationConfigurationEntity();
        // Defaults here come from the DTO's getDefaultValue and are converted into an entity,
        // unlike createRandom, which uses ApplicationConfigurationFactory.get.
        configEntity.fromDTO(defaultConfig, emProvider.get());

        // set appTypeInfo on eumConfig
        if (dto.getApplicationTypeInfo() != null) {
            ApplicationTypeInfo applicationTypeInfo = dto.getApplicationTypeInfo();
            EUMConfigurationEntity eumConfiguration = configEntity.getEumConfiguration();
            // When the DTO carries no type info, these four EUM flags keep the values the default
            // configuration gave them.
            eumConfiguration.setEnabled(applicationTypeInfo.isEumEnabled());
            eumConfiguration.setWebEnabled(applicationTypeInfo.isEumWebEnabled());
            eumConfiguration.setMobileEnabled(applicationTypeInfo.isEumMobileEnabled());
            eumConfiguration.setIotEnabled(applicationTypeInfo.isEumIotEnabled());
        }

        entity.setApplicationConfiguration(configEntity);

        return entity;
    }


}
