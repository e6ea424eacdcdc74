package com.appdynamics.platform.services.entitystore.model.features;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field or getter whose property is included in the search representation of an entity.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({
	// convertToGenericEntity checks both the getter and the field with the property's name.
	ElementType.FIELD, ElementType.METHOD
})
public @interface SearchInclude {
}
