/*
 * Base for connector entities: getWrappedEntity returns null unless a subclass overrides it.
 */
package com.fenvetra.ee.connectors.entity.impl;

import com.fenvetra.ee.connectors.entity.api.IConnectorEntity;

public abstract class AConnectorEntity implements IConnectorEntity
{

	@Override
	public Object getWrappedEntity()
	{
		return null;
	}

}
