/*
 * Parameters for a manual activity; they hold no values, so every instance equals every other.
 */
package com.fenvetra.ee.controller.api.dto;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;

@TSCodeGen(exclude = true)
@AS3CodeGen(exclude = true)
public class ManualActivityParameters extends ActivityParameters
{

	@Override
	public boolean equals(Object object)
	{
		if (object == this) 
		{
            return true;
        }
		// instanceof also admits subclasses, and no fields exist to compare.
		if (object instanceof ManualActivityParameters)
		{
			return true;
		}
		return false;
	}

	@Override
	public String toString() 
	{
		return "ManualActivityParameters ()";
	}

}
