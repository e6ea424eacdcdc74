/*
 * Converts a stored rule book entity into the DTO sent to agents, adding the controller version
 * that the caller supplies.
 */
package com.appdynamics.ua.controller.rest.books;

import com.appdynamics.ua.controller.db.books.UaBookEntity;
import com.google.common.base.Optional;

public class UaBooksDtoFactory 
{

	public static UaBookDto fromEntityToDto(UaBookEntity bookEntity, String controllerVersion) 
	{
		// Nullable entity fields are wrapped with Optional.fromNullable, so the DTO getters fall
		// back to empty values; a null name fails the @NonNull check.
		UaBookDto bookDto = 
				new UaBookDto(bookEntity.getName(),
						Optional.fromNullable(bookEntity.getComments()),
						Optional.fromNullable(bookEntity.getConfig()),
						Optional.fromNullable(bookEntity.getConfigEntity()), 
						Optional.fromNullable(bookEntity.getRules()));
		
		bookDto.setVersion(bookEntity.getVersion());
		bookDto.setControllerVersion(controllerVersion);		
		
		return bookDto;
	}

}
