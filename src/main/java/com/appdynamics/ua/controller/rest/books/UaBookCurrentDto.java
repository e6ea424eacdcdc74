/*
 * Holds one rule book name; the no-argument constructor sets it to an empty string, so the
 * non-null field always starts set.
 */
package com.appdynamics.ua.controller.rest.books;

import lombok.Data;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@Data
@RequiredArgsConstructor
public class UaBookCurrentDto 
{
	@NonNull private final String ruleBookName;

	public UaBookCurrentDto()
	{
		this.ruleBookName = "";
	};
}
