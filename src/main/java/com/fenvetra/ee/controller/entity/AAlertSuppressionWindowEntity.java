/*
 * Abstract mapped base for alert suppression window entities, adding nothing to the
 * application-scoped configuration entity.
 */
package com.fenvetra.ee.controller.entity;

import com.fenvetra.ee.controller.api.dto.AAppConfigObject;

import javax.persistence.MappedSuperclass;

@MappedSuperclass
public abstract class AAlertSuppressionWindowEntity<T extends AAppConfigObject> extends AAppConfigEntity<T>
{
    public AAlertSuppressionWindowEntity()
    {
        // Default Constructor
    }
}
