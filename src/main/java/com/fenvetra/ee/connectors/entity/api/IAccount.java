/*
 * Contract for an account connector entity, exposing a name and an access key.
 */
package com.fenvetra.ee.connectors.entity.api;

public abstract interface IAccount extends IConnectorEntity {

	public abstract String getName();

	public abstract void setName(String paramString);

	public abstract String getAccessKey();

	public abstract void setAccessKey(String paramString);
}
