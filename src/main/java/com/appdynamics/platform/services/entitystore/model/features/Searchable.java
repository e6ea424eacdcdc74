package com.appdynamics.platform.services.entitystore.model.features;

import com.appdynamics.platform.services.entitystore.model.entity.Entity;
import com.appdynamics.platform.services.entitystore.model.entity.GenericEntity;
import com.appdynamics.platform.services.entitystore.model.entity.Tag;
import com.appdynamics.platform.services.entitystore.model.id.EntityId;
import com.appdynamics.platform.services.entitystore.model.key.NaturalKey;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.reflect.FieldUtils;

/**
 * Entities that can be converted into a GenericEntity for indexing in a search repository.
 */
public interface Searchable<I extends EntityId, K extends NaturalKey> extends Journalable {
	/**
	 * @return the name
	 */
	default String getName() {
		// Reads a bean property called "name" by reflection; the result is null when there is no
		// such property, when it is not a String, or when reading it throws.
		String name;
		try {
			final PropertyDescriptor descriptor = PropertyUtils.getPropertyDescriptor(this, "name");
			if (null == descriptor || !String.class.equals(descriptor.getPropertyType())) {
				name = null;
			} else {
				name = (String) PropertyUtils.getProperty(this, descriptor.getName());
			}
		} catch (Exception ex) {
			name = null;
		}
		return name;
	}

	/**
	 *
	 * @return version
	 */
	long getVersion();

	/**
	 * Convert the entity into GenericEntity so that it can be hashed for indexing.
	 *
	 * @return GenericEntity
	 */
	default GenericEntity convertToGenericEntity() {

		// Only entities with a name are converted.
		if (!(this instanceof Entity)) {
			// Only Entity instances with a non-empty name are converted; anything else yields
			// null.
			return null;
		}
		final String name = this.getName();
		if (StringUtils.isEmpty(name)) {
			return null;
		}

		// The searchable object is an entity.
		final Entity<I, K> entity = (Entity<I, K>) this;

		final GenericEntity result = new GenericEntity();
		// Set the properties:
		// search id, type, accountId
		result.setId(entity.getEntityReference().getId().toString());
		result.setType(entity.getEntityReference().getTypeId().getIdString());
		result.setAccountId(entity.getEntityReference().getAccountId().getIdString());
		// set name, version, and active status
		result.setName(name);
		result.setVersion(this.getVersion());
		result.setActive(entity.isActive());
		// tags
		if (entity.getTags() != null) {
			final List<GenericEntity.TypedNameValuePair> labels = new ArrayList<>(entity.getTags().size());
			// create the labels and set them
			for (final Tag tag : entity.getTags()) {
				// An untyped tag keeps the bare prefix; a tag of type "env" gets
				// "GENERIC_ENTITY_TAG.env".
				String tagType = "GENERIC_ENTITY_TAG";
				if (tag.getType().isPresent()) {
					tagType = tagType + "." + tag.getType().get();
				}
				final GenericEntity.TypedNameValuePair label = new GenericEntity.TypedNameValuePair(tagType);
				label.setName(tag.getName());
				label.setStringValue(tag.getValue());

				labels.add(label);
			}
			// Tag labels are added before property attributes, so they come first in the attribute
			// list.
			result.getAttributes().addAll(labels);
		}
		// attributes
		// couple of things to do here:
		// - only the one marked as @SearchInclude
		// - back it into a list
		final PropertyDescriptor[] descriptors = PropertyUtils.getPropertyDescriptors(entity.getClass());
		if (descriptors != null) {
			final List<GenericEntity.TypedNameValuePair> attributes = new ArrayList<>(descriptors.length);
			for (final PropertyDescriptor descriptor : descriptors) {
				final Class<?> propertyType = descriptor.getPropertyType();
				final String propertyName = descriptor.getName();
				// With forceAccess set, this also finds non-public and inherited fields; it is
				// null when no field shares the property name, leaving only the getter's
				// annotation to decide.
				final Field field = FieldUtils.getField(entity.getClass(), propertyName, true);
				// check for @SearchInclude annotation on field or method
				if (descriptor.getReadMethod() != null
					&& (descriptor.getReadMethod().isAnnotationPresent(SearchInclude.class)
					|| (field != null) && field.isAnnotationPresent(SearchInclude.class))) {
					// these are the eligible attributes
					GenericEntity.TypedNameValuePair attribute = new GenericEntity.TypedNameValuePair(propertyType
						.getName());
					try {
						attribute.setName(propertyName);
						// Only String, double, long, boolean (primitive or wrapper) and EntityId
						// subtypes are indexed; other annotated types are dropped. The pair's type
						// is the class name, so "long" and "java.lang.Long" differ.
						if (propertyType.equals(String.class)) {
							final String value = (String) PropertyUtils.getProperty(entity, propertyName);
							attribute.setStringValue(value);
						} else if (propertyType.equals(Double.class) || propertyType.getName().equals("double")) {
							// PropertyUtils returns primitive values boxed, so casting to the
							// wrapper works.
							final Double value = (Double) PropertyUtils.getProperty(entity, propertyName);
							attribute.setDoubleValue(value);
						} else if (propertyType.equals(Long.class) || propertyType.getName().equals("long")) {
							final Long value = (Long) PropertyUtils.getProperty(entity, propertyName);
							attribute.setLongValue(value);
						} else if (propertyType.equals(Boolean.class) || propertyType.getName().equals("boolean")) {
							final Boolean value = (Boolean) PropertyUtils.getProperty(entity, propertyName);
							attribute.setBooleanValue(value);
						} else if (EntityId.class.isAssignableFrom(propertyType)) {
							final EntityId id = (EntityId) PropertyUtils.getProperty(entity, propertyName);
							// An id is stored as its id string, and a null id stays null.
							attribute.setStringValue(id == null ? null : id.getIdString());
						} else {
							// skip this property
							attribute = null;
						}
					} catch (final NoSuchMethodException | InvocationTargetException | IllegalAccessException ex) {
						// Reflection failures abort the whole conversion instead of skipping the
						// property.
						throw new RuntimeException(ex.getMessage(), ex);
					}
					// A null attribute marks an unsupported type.
					if (attribute != null) {
						attributes.add(attribute);
					}
				}
			}
			result.getAttributes().addAll(attributes);
		}
		return result;
	}
}
