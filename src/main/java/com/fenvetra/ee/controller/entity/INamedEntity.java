/*
 * Contract for any entity that exposes a name through getName.
 */
package com.fenvetra.ee.controller.entity;

public interface INamedEntity {
    String getName();
}
