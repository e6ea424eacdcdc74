/*
 * Contract for entities that can be marked deleted, checked, and re-enabled.
 */
package com.fenvetra.ee.controller.entity;

public interface ILazyDeleteEntity {

    void markAsDeleted();

    void reenable();

    boolean isMarkedAsDeleted();
}
