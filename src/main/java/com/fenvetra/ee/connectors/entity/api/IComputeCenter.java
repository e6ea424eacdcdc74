/*
 * Contract for a compute center: a name, a description, its type, an account and an array of
 * property values, each readable and replaceable through a paired getter and setter.
 */
package com.fenvetra.ee.connectors.entity.api;

public abstract interface IComputeCenter extends IConnectorEntity {

	public abstract String getName();

	public abstract void setName(String paramString);

	public abstract String getDescription();

	public abstract void setDescription(String paramString);

	public abstract IComputeCenterType getType();

	public abstract void setType(IComputeCenterType paramIComputeCenterType);

	public abstract IProperty[] getProperties();

	public abstract void setProperties(IProperty[] paramArrayOfIProperty);

	public abstract IAccount getAccount();

	public abstract void setAccount(IAccount account);
}
