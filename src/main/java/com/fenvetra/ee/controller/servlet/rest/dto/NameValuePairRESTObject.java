/*
 * Converts a name and value pair into the REST object that XStream writes as "name-value". A
 * static helper converts a whole array, so other REST objects can embed property lists.
 */
package com.fenvetra.ee.controller.servlet.rest.dto;

import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("name-value")
public class NameValuePairRESTObject extends AConfigRESTObject<NameValuePair>
{
	private String value;
	
	public void fromDTO(NameValuePair dto)
	{
		super.fromDTO(dto);
		setName(dto.getName());
		setValue(dto.getValue());
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	/**
	 * Builds a new REST object per element and keeps the array order. For example, three pairs
	 * give a three-element array whose index 1 comes from properties[1].
	 */
	public static NameValuePairRESTObject[] toRESTObjects(NameValuePair[] properties)
	{
		// A null input returns null rather than an empty array, while an empty input gives an
		// empty array.
		if (properties != null) {
			NameValuePairRESTObject[] result = new NameValuePairRESTObject[properties.length];
			for (int i =0 ; i < properties.length; i++) {
				result[i] = new NameValuePairRESTObject();
				result[i].fromDTO(properties[i]);
			}
			
			return result;
		}
		
		return null;
	}
}
