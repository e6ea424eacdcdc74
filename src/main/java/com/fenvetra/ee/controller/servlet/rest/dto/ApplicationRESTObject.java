/*
 * Converts an application into the REST object that XStream writes under the element
 * "application". The inherited config fields are filled first, then the description and the owning
 * account's guid are copied.
 */
package com.fenvetra.ee.controller.servlet.rest.dto;

import com.fenvetra.ee.controller.api.dto.Application;
import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("application")
public class ApplicationRESTObject extends AConfigRESTObject<Application>
{
	private String description;
	/**
	 * Define the account's guid that owns this object.
	 */
	private String accountGuid;
	
	/**
	 * The super call runs first and then adds the two local fields.
	 */
	public void fromDTO(Application o)
	{
		super.fromDTO(o);
		setDescription(o.getDescription());
		setAccountGuid(o.getAccountGuid());
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public String getAccountGuid()
	{
		return accountGuid;
	}

	public void setAccountGuid(String accountGuid)
	{
		this.accountGuid = accountGuid;
	}
	
	
}
