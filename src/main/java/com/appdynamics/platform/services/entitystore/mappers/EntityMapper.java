/*
 * Converts entity references and tags between the transport DTOs in CommonModel and the
 * entity-store model types, in both directions. The model-to-DTO conversions mirror the
 * DTO-to-model ones, so a reference or tag can make a round trip. Every method is static and keeps
 * no state. The single-reference conversion that takes a DTO is the core that the others build on:
 * the one-argument overload derives the type, and convertAll reuses one type for a whole batch.
 */
package com.appdynamics.platform.services.entitystore.mappers;

import com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference;
import com.appdynamics.platform.services.entitystore.model.entity.Tag;
import com.appdynamics.platform.services.entitystore.model.entity.TagType;
import com.appdynamics.platform.services.entitystore.model.id.EntityId;
import com.appdynamics.platform.services.entitystore.model.id.EntityReference;
import com.appdynamics.platform.services.entitystore.model.id.NameEntityId;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

public abstract class EntityMapper {

  /**
   * Rejects a reference whose type string differs from the expected type's id string, so callers
   * cannot pair an id with the wrong entity type.
   */
  public static EntityReference<UuidEntityId> convert(ObjectReference objectReference, NameEntityId type) {
    String idString = objectReference.getId();
    if (!objectReference.getType().equals(type.getIdString())) {
      throw new IllegalArgumentException("types don't match");
    }
    UuidEntityId id = EntityId.createEntityId(idString, UuidEntityId.class);

    // account id can be null
    UuidEntityId accountId = null;
    String accountIdString = objectReference.getAccountId();
    // A null or empty account id both mean "no account" and yield a null accountId, which matches
    // the empty string written by the reverse conversion.
    if (accountIdString != null && !accountIdString.isEmpty()) {
      accountId = EntityId.createEntityId(accountIdString, UuidEntityId.class);
    }

    return new EntityReference<>(id, type, accountId);
  }

  /**
   * Builds the NameEntityId from the DTO's own type string, so the type check in the two-argument
   * overload always passes here.
   */
  public static EntityReference<UuidEntityId> convert(ObjectReference objectReference) {
    NameEntityId type = EntityId.createEntityId(objectReference.getType(), NameEntityId.class);
    return convert(objectReference, type);
  }

  /**
   * Parses the type only from the first element and reuses it for the rest. Any later element with
   * a different type string therefore throws IllegalArgumentException. An empty input returns an
   * empty list.
   */
  public static Collection<EntityReference<UuidEntityId>> convertAll(Collection<ObjectReference> objectReferences) {
    Collection<EntityReference<UuidEntityId>> entityReferences = new ArrayList<>(objectReferences.size());
    Optional<NameEntityId> typeOpt = Optional.empty();
    for (ObjectReference objectReference : objectReferences) {
      if (!typeOpt.isPresent()) {
        typeOpt = Optional.of(EntityId.createEntityId(objectReference.getType(), NameEntityId.class));
      }
      entityReferences.add(convert(objectReference, typeOpt.get()));
    }
    return entityReferences;
  }

  public static ObjectReference convert(EntityReference<UuidEntityId> reference) {
    return ObjectReference.newBuilder()
        .setId(reference.getId().getIdString())
        .setType(reference.getTypeId().getIdString())
        .setAccountId(reference.getAccountId() == null ? "" : reference.getAccountId().getIdString())
        .build();
  }

  public static Tag convert(com.appdynamics.platform.services.common.dto.CommonModel.Tag dto) {
    // Enum values are mapped by name, so TagType.valueOf throws IllegalArgumentException if the
    // DTO enum has a constant with no same-named model constant. A DTO without a tag type maps to
    // Tag.NO_TAG_TYPE.
    if (dto.hasTagType()) {
      return new Tag(dto.getName(),
          dto.getValue(),
          TagType.valueOf(dto.getTagType().name()));
    }
    return new Tag(dto.getName(),
        dto.getValue(),
        Tag.NO_TAG_TYPE);
  }

  /**
   * Collects into a HashSet, so DTOs that map to tags equal under Tag's equals collapse into one
   * entry.
   */
  public static Set<Tag> convert(List<com.appdynamics.platform.services.common.dto.CommonModel.Tag> dtos) {
    Set<Tag> result = new HashSet<>(dtos.size());
    for (com.appdynamics.platform.services.common.dto.CommonModel.Tag dto : dtos) {
      Tag tag = convert(dto);
      result.add(tag);
    }
    return result;
  }

  public static com.appdynamics.platform.services.common.dto.CommonModel.Tag convert(Tag tag) {

    com.appdynamics.platform.services.common.dto.CommonModel.Tag.Builder tagBuilder = com.appdynamics.platform.services.common.dto.CommonModel.Tag.newBuilder()
        .setName(tag.getName())
        .setValue(tag.getValue());

    // The tag type is set on the builder only when present, leaving the DTO field unset otherwise;
    // convert(CommonModel.Tag) then sees hasTagType() false.
    if (tag.getType().isPresent()) {
      tagBuilder.setTagType(
          com.appdynamics.platform.services.common.dto.CommonModel.TagType.valueOf(tag.getType().get().name()));
    }

    return tagBuilder.build();
  }

  public static List<com.appdynamics.platform.services.common.dto.CommonModel.Tag> convert(Collection<Tag> tags) {
    List<com.appdynamics.platform.services.common.dto.CommonModel.Tag> result = new ArrayList<>(tags.size());
    for (Tag tag : tags) {
      com.appdynamics.platform.services.common.dto.CommonModel.Tag dto = convert(tag);
      result.add(dto);
    }
    return result;
  }
}
