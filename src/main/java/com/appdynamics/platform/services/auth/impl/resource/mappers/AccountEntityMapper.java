/*
 * Converts accounts in both directions between AccountEntity and Model.Account, with MapperSupport
 * supplying ids and doing the decryption and encryption of the access key. Optional DTO fields are
 * set only when the entity value is non-null, and DTO fields left unset become null on the entity.
 * Tags convert their type by enum constant name. convertAll applies the entity-to-DTO direction to
 * a whole collection.
 */
package com.appdynamics.platform.services.auth.impl.resource.mappers;

import com.appdynamics.platform.scs.IScsDecryptionUtilityManager;
import com.appdynamics.platform.services.auth.AuthMetadata;
import com.appdynamics.platform.services.auth.dto.Model;
import com.appdynamics.platform.services.auth.impl.persistenceapi.model.AccountEntity;
import com.appdynamics.platform.services.auth.impl.persistenceapi.model.AuthEntityToDtoMapper;
import com.appdynamics.platform.services.common.dto.CommonModel;
import com.appdynamics.platform.services.entitystore.model.entity.Tag;
import com.appdynamics.platform.services.entitystore.model.entity.TagType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Converts accounts between the persistence entity and the DTO.
 *
 * <p>The access key is a secret: when the account records the SCS encryption scheme and SCS is
 * initialized, the entity holds it encrypted and the DTO gets it decrypted (in
 * {@code accessKeyInPlainText} as well as {@code accessKey}); converting a DTO encrypts it again
 * when SCS is initialized. Without SCS the key is stored as given.
 */
public final class AccountEntityMapper {

    private AccountEntityMapper() {
    }

    public static Model.Account convert(AccountEntity entity, IScsDecryptionUtilityManager decryptionUtilityManager) {
        // Object reference, name, active flag and version are always set; every later field is
        // added only when present.
        Model.Account.Builder builder = Model.Account.newBuilder()
                .setObjectReference(AuthEntityToDtoMapper.toObjectReference(entity))
                .setName(entity.getName())
                .setActive(entity.isActive())
                .setVersion(entity.getVersion());
        if (entity.getDisplayName() != null) {
            builder.setDisplayName(entity.getDisplayName());
        }
        if (entity.getAccessKey() != null) {
            // Decryption is given the entity's stored scheme, so how the key is read depends on
            // that scheme.
            String accessKey = MapperSupport.decrypt(decryptionUtilityManager, entity.getAccessKey(),
                    entity.getEncryptionScheme());
            builder.setAccessKey(accessKey);
            // The same decrypted value fills both fields.
            builder.setAccessKeyInPlainText(accessKey);
        }
        if (entity.getEncryptionScheme() != null) {
            builder.setEncryptionScheme(entity.getEncryptionScheme());
        }
        if (entity.getAccountSourceId() != null) {
            // The entity keeps only the source id; the reference type is always the AccountSource
            // type id.
            builder.setAccountSourceReference(CommonModel.ObjectReference.newBuilder()
                    .setId(entity.getAccountSourceId().getIdString())
                    .setType(AuthMetadata.AccountSource_ENTITY_TYPE_ID.getIdString()));
        }
        if (entity.getSecurityProvider() != null) {
            builder.setSecurityProviderType(entity.getSecurityProvider());
        }
        if (entity.getControllerUrl() != null) {
            builder.setControllerUrl(entity.getControllerUrl());
        }
        if (entity.getGlobalAccountName() != null) {
            builder.setGlobalAccountName(entity.getGlobalAccountName());
        }
        for (Tag tag : entity.getTags()) {
            CommonModel.Tag.Builder tagBuilder = CommonModel.Tag.newBuilder().setName(tag.getName());
            if (tag.getValue() != null) {
                tagBuilder.setValue(tag.getValue());
            }
            if (tag.getType().isPresent()) {
                // Maps by constant name, so a type name with no matching CommonModel.TagType
                // constant makes valueOf throw IllegalArgumentException.
                tagBuilder.setTagType(CommonModel.TagType.valueOf(tag.getType().get().name()));
            }
            builder.addTags(tagBuilder);
        }
        return builder.build();
    }

    public static AccountEntity convert(Model.Account dto, IScsDecryptionUtilityManager decryptionUtilityManager) {
        // Both the id and the account id come from the object reference.
        AccountEntity entity = new AccountEntity(MapperSupport.idOf(dto.getObjectReference()), dto.getName(),
                MapperSupport.accountIdOf(dto.getObjectReference()));
        entity.setActive(dto.getActive());
        entity.setVersion(dto.getVersion());
        entity.setDisplayName(dto.hasDisplayName() ? dto.getDisplayName() : null);
        entity.setControllerUrl(dto.hasControllerUrl() ? dto.getControllerUrl() : null);
        entity.setGlobalAccountName(dto.hasGlobalAccountName() ? dto.getGlobalAccountName() : null);
        entity.setSecurityProvider(dto.hasSecurityProviderType() ? dto.getSecurityProviderType() : null);
        // A source reference that carries no id maps to null.
        entity.setAccountSourceId(dto.hasAccountSourceReference() && dto.getAccountSourceReference().hasId()
                ? MapperSupport.idOf(dto.getAccountSourceReference()) : null);
        // The DTO's scheme is set first and may be overwritten below.
        entity.setEncryptionScheme(dto.hasEncryptionScheme() ? dto.getEncryptionScheme() : null);
        if (dto.hasAccessKey()) {
            // encrypt is given a null scheme; a null result takes the else branch, which stores
            // the key as given and leaves the DTO's scheme in place.
            String encrypted = MapperSupport.encrypt(decryptionUtilityManager, dto.getAccessKey(), null);
            if (encrypted != null) {
                entity.setAccessKey(encrypted);
                // After encryption the scheme is forced to SCS_ENCRYPTION_SCHEME whatever the DTO
                // said, which is the scheme the read path hands to decrypt.
                entity.setEncryptionScheme(MapperSupport.SCS_ENCRYPTION_SCHEME);
            } else {
                entity.setAccessKey(dto.getAccessKey());
            }
        }
        for (CommonModel.Tag tag : dto.getTagsList()) {
            entity.addTag(tag.getName(), tag.hasValue() ? tag.getValue() : null,
                    tag.hasTagType() ? TagType.valueOf(tag.getTagType().name()) : Tag.NO_TAG_TYPE);
        }
        return entity;
    }

    /**
     * Converts every entity, keeping the iteration order of the input.
     */
    public static List<Model.Account> convertAll(Collection<AccountEntity> entities,
                                                 IScsDecryptionUtilityManager decryptionUtilityManager) {
        // Sized to the input.
        List<Model.Account> result = new ArrayList<>(entities.size());
        for (AccountEntity entity : entities) {
            result.add(convert(entity, decryptionUtilityManager));
        }
        return result;
    }
}
