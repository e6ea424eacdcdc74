/*
 * Base contract exposing the wrapped entity as an untyped Object.
 */
package com.fenvetra.ee.connectors.entity.api;

public abstract interface IConnectorEntity
{
  public abstract Object getWrappedEntity();
}
