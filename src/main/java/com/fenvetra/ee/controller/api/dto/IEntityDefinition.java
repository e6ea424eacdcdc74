/*
 * Contract for an entity's type and numeric id, kept Serializable.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.constants.EntityType;
import java.io.Serializable;

public interface IEntityDefinition extends Serializable
{
    EntityType getEntityType();

    long getEntityId();
}
