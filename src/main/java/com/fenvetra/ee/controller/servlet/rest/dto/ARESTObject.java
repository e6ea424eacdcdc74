package com.fenvetra.ee.controller.servlet.rest.dto;

/**
 * This REST object adapter class defines conversion of DTO objects to REST objects,
 * which have annotations defined to allow good for generation of XML/JSON/etc.
 * 
 */
public abstract class ARESTObject<T>
{
	/**
	 * Accepts a DTO and extracts all relevant information for the REST object representation.
	 * @param dto
	 */
	public abstract void fromDTO(T dto);
}
