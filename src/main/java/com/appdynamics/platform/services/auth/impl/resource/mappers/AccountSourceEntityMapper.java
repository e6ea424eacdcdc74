/*
 * Converts account sources field by field between AccountSourceEntity and Model.AccountSource.
 * Object reference, name, active flag and version are always copied. Display name, URL and type
 * are copied to the DTO only when non-null and become null on the entity when the DTO leaves them
 * unset.
 */
package com.appdynamics.platform.services.auth.impl.resource.mappers;

import com.appdynamics.platform.services.auth.dto.Model;
import com.appdynamics.platform.services.auth.impl.persistenceapi.model.AccountSourceEntity;
import com.appdynamics.platform.services.auth.impl.persistenceapi.model.AccountSourceType;
import com.appdynamics.platform.services.auth.impl.persistenceapi.model.AuthEntityToDtoMapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Converts account sources between the persistence entity and the DTO. The source type converts
 * by constant name.
 */
public final class AccountSourceEntityMapper {

    private AccountSourceEntityMapper() {
    }

    public static Model.AccountSource convert(AccountSourceEntity entity) {
        Model.AccountSource.Builder builder = Model.AccountSource.newBuilder()
                .setObjectReference(AuthEntityToDtoMapper.toObjectReference(entity))
                .setName(entity.getName())
                .setActive(entity.isActive())
                .setVersion(entity.getVersion());
        if (entity.getDisplayName() != null) {
            builder.setDisplayName(entity.getDisplayName());
        }
        if (entity.getUrl() != null) {
            builder.setUrl(entity.getUrl());
        }
        if (entity.getType() != null) {
            // valueOf throws IllegalArgumentException when the entity's type has no DTO constant
            // of the same name.
            builder.setType(Model.AccountSource.Type.valueOf(entity.getType().name()));
        }
        return builder.build();
    }

    public static AccountSourceEntity convert(Model.AccountSource dto) {
        // Both the id and the account id are taken from the object reference through
        // MapperSupport.
        AccountSourceEntity entity = new AccountSourceEntity(MapperSupport.idOf(dto.getObjectReference()), dto.getName(),
                MapperSupport.accountIdOf(dto.getObjectReference()));
        entity.setActive(dto.getActive());
        entity.setVersion(dto.getVersion());
        entity.setDisplayName(dto.hasDisplayName() ? dto.getDisplayName() : null);
        entity.setUrl(dto.hasUrl() ? dto.getUrl() : null);
        // The reverse name mapping; it throws when the DTO type has no AccountSourceType constant
        // of that name.
        entity.setType(dto.hasType() ? AccountSourceType.valueOf(dto.getType().name()) : null);
        return entity;
    }

    /**
     * Converts every entity, keeping the iteration order of the input.
     */
    public static List<Model.AccountSource> convertAll(Collection<AccountSourceEntity> entities) {
        // Sized to the input.
        List<Model.AccountSource> result = new ArrayList<>(entities.size());
        for (AccountSourceEntity entity : entities) {
            result.add(convert(entity));
        }
        return result;
    }
}
