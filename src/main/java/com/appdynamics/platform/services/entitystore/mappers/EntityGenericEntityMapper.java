/*
 * Converts a versioned entity into a GenericEntity.Instance for one lifecycle operation. convert
 * creates a builder and passes it through the helpers in a fixed order: the object reference, the
 * tags as labels, one timestamp block, and then each reflected field as a long, double or string
 * attribute. The builder is the only state the helpers share. Apart from its logger, the mapper
 * holds no fields, so nothing carries over from one call to the next.
 */
package com.appdynamics.platform.services.entitystore.mappers;

import com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference;
import com.appdynamics.platform.services.common.dto.GenericEntity;
import com.appdynamics.platform.services.common.dto.GenericEntity.DoubleAttribute;
import com.appdynamics.platform.services.common.dto.GenericEntity.Instance;
import com.appdynamics.platform.services.common.dto.GenericEntity.Instance.Builder;
import com.appdynamics.platform.services.common.dto.GenericEntity.LongAttribute;
import com.appdynamics.platform.services.common.dto.GenericEntity.StringAttribute;
import com.appdynamics.platform.services.common.dto.Timestamps;
import com.appdynamics.platform.services.entitystore.model.entity.Entity;
import com.appdynamics.platform.services.entitystore.model.entity.Tag;
import com.appdynamics.platform.services.entitystore.model.entity.VersionedEntity;
import com.appdynamics.platform.services.entitystore.model.entitylifecycle.LifeCycleOperationType;
import com.appdynamics.platform.services.entitystore.model.id.EntityReference;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.google.inject.Singleton;

import java.lang.reflect.Field;
import java.util.Set;

import org.apache.commons.lang3.reflect.FieldUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Turns a versioned entity into a GenericEntity.Instance holding its reference, tags, one
 * timestamp and its reflected fields as typed attributes.
 */
@Singleton
public class EntityGenericEntityMapper {

  private static final Logger logger = LoggerFactory.getLogger(EntityGenericEntityMapper.class);

  /**
   * Returns null for a null entity. Fields whose type matches none of the branches below are
   * skipped.
   */
  public Instance convert(VersionedEntity<?, ?> entity,
                          LifeCycleOperationType lifeCycleOperationType) {

    if(entity == null) {
      return null;
    }
    // The builder is new on every call, so the hasRef check in addObjectReferenceToInstance finds
    // no reference on this path and always sets one.
    Builder instanceBuilder = GenericEntity.Instance.newBuilder();

    addObjectReferenceToInstance(instanceBuilder, entity);

    addTagsToInstance(instanceBuilder, entity);

    // A null lifeCycleOperationType throws inside addTimestamps before any field is read, so the
    // caller gets an exception rather than a partial instance.
    addTimestamps(instanceBuilder, entity, lifeCycleOperationType);

    // Includes inherited fields. Each mapped field becomes an attribute named after the field.
    Field[] fields = FieldUtils.getAllFields(entity.getClass());
    for (Field field : fields) {
      try {
        // Without this, reading a private field would throw IllegalAccessException, and that field
        // would be dropped through the catch below.
        field.setAccessible(true);
        Class<?> fieldType = field.getType();
        if (fieldType.equals(Long.class) || fieldType.equals(long.class)) {
          addLongAttributeToInstance(instanceBuilder, field, entity);
        } else if (fieldType.equals(Double.class) || fieldType.equals(double.class)) {
          addDoubleAttributeToInstance(instanceBuilder, field, entity);
        } else if (fieldType.equals(int.class)) {
          addIntAttributeToInstance(instanceBuilder, field, entity);
        } else if (fieldType.equals(String.class)) {
          addStringAttributeToInstance(instanceBuilder, field, entity);
        } else if (fieldType.equals(Boolean.class) || fieldType.equals(boolean.class)) {
          addStringAttributeToInstance(instanceBuilder, field, entity);
        } else if(fieldType.equals(UuidEntityId.class)){
          addStringAttributeToInstance(instanceBuilder, field, entity);
        }
      } catch (IllegalAccessException e) {
        // Only the failing field is lost. The loop goes on with the next field, and the instance
        // is still built and returned.
        logger.warn("Exception while converting to Generic Entity with error" + e.getMessage() + " for entity " + entity.getId());
      }
    }

    return instanceBuilder.build();
  }

  private void addLongAttributeToInstance(Builder instanceBuilder, Field field, Entity<?, ?> entity)
      throws IllegalAccessException {
    // A null boxed Long adds no attribute at all.
    Object value = field.get(entity);
    if (value == null) {
      return;
    }
    // A primitive long field is boxed by field.get, so only a boxed Long field can reach the null
    // check above.
    long fieldValue = (Long) value;
    instanceBuilder
        .addLongAttributes(LongAttribute.newBuilder().setName(field.getName()).setValue(fieldValue)
            .build());
  }

  private void addIntAttributeToInstance(Builder instanceBuilder, Field field, Entity<?, ?> entity)
      throws IllegalAccessException {
    // The field is primitive int, so field.get always returns a boxed value here. It is widened
    // and stored as a long attribute, so 42 becomes a LongAttribute with value 42.
    int fieldValue = (Integer) field.get(entity);
    instanceBuilder
        .addLongAttributes(LongAttribute.newBuilder().setName(field.getName()).setValue(fieldValue)
            .build());
  }

  private void addDoubleAttributeToInstance(Builder instanceBuilder, Field field,
                                            Entity<?, ?> entity)
      throws IllegalAccessException {
    Object value = field.get(entity);
    if (value == null) {
      return;
    }
    // As with longs, only a boxed Double can be null. A primitive double is boxed and unboxed
    // again here.
    double fieldValue = (Double) value;
    instanceBuilder.addDoubleAttributes(
        DoubleAttribute.newBuilder().setName(field.getName()).setValue(fieldValue).build());
  }

  private void addStringAttributeToInstance(Builder instanceBuilder, Field field,
                                            Entity<?, ?> entity)
      throws IllegalAccessException {
    // A null value adds no attribute at all.
    if (field.get(entity) != null) {
      // The field is read a second time here. The text stored is the value's toString, the same
      // for String, Boolean and UuidEntityId fields.
      String fieldValue = field.get(entity).toString();
      instanceBuilder.addStringAttributes(
          StringAttribute.newBuilder().setName(field.getName()).setValue(fieldValue).build());
    }
  }

  private void addObjectReferenceToInstance(Builder instanceBuilder,
                                            VersionedEntity<?, ?> entity) {
    // The reference is set only when the builder has none yet.
    if (!instanceBuilder.hasRef()) {
      EntityReference<?> ref = entity.getEntityReference();
      // Version comes from the entity itself. Id, account and type come from its reference.
      ObjectReference objRef = ObjectReference.newBuilder().setId(ref.getId().getIdString())
          .setAccountId(ref.getAccountId().getIdString()).setType(ref.getTypeId().getIdString())
          .setVersion(entity.getVersion()).build();
      instanceBuilder.setRef(objRef);
    }
  }

  private void addTagsToInstance(Builder instanceBuilder, Entity<?, ?> entity) {
    Set<Tag> entityTags = entity.getTags();
    // Each tag becomes one label with the same name and value. Labels are added in the set's
    // iteration order.
    for (Tag t : entityTags) {
      // The name is fully qualified because the imported Tag is the entity model's tag, which has
      // the same simple name.
      com.appdynamics.platform.services.common.dto.CommonModel.Tag label =
          com.appdynamics.platform.services.common.dto.CommonModel.Tag.newBuilder()
              .setName(t.getName())
              .setValue(t.getValue())
              .build();
      instanceBuilder.addLabels(label);
    }
  }

  private void addTimestamps(Instance.Builder instanceBuilder, VersionedEntity<?, ?> entity,
                             LifeCycleOperationType type) {
    // Exactly one timestamp field is set for the operation: CREATE sets created, UPDATE sets
    // updated, DELETE sets deleted, each from modifiedOn. A null type throws NullPointerException.
    switch (type) {
      // An operation type other than these three falls through the switch and leaves the
      // instance's timestamps unset.
      case CREATE:
        instanceBuilder
            .setTimestamps(Timestamps.Instance.newBuilder().setCreated(entity.getModifiedOn()))
            .build();
        break;
      case UPDATE:
        instanceBuilder
            .setTimestamps(Timestamps.Instance.newBuilder().setUpdated(entity.getModifiedOn()))
            .build();
        break;
      case DELETE:
        instanceBuilder
            .setTimestamps(Timestamps.Instance.newBuilder().setDeleted(entity.getModifiedOn()))
            .build();
        break;
    }
  }
}
