package com.fenvetra.ee.controller.servlet.rest.dto;

import java.lang.reflect.Method;

/**
 * Base REST object for DTOs that carry an id and a name. fromDTO copies the DTO's public getId()
 * and getName() values when the DTO has them; subclasses copy their own fields after calling it.
 */
public abstract class AConfigRESTObject<T> extends ARESTObject<T>
{
	private long id;
	private String name;

	public void fromDTO(T dto)
	{
		Object idValue = readProperty(dto, "getId");
		if (idValue instanceof Number) {
			setId(((Number) idValue).longValue());
		}
		Object nameValue = readProperty(dto, "getName");
		if (nameValue instanceof String) {
			setName((String) nameValue);
		}
	}

	private static Object readProperty(Object dto, String getterName)
	{
		if (dto == null) {
			return null;
		}
		try {
			Method getter = dto.getClass().getMethod(getterName);
			return getter.invoke(dto);
		}
		catch (NoSuchMethodException e) {
			return null;
		}
		catch (Exception e) {
			throw new IllegalStateException("Failed to read " + getterName + " of " + dto.getClass().getName(), e);
		}
	}

	public long getId()
	{
		return id;
	}

	public void setId(long id)
	{
		this.id = id;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}
}
