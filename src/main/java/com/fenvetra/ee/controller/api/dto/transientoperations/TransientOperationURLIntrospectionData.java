/*
 * Wraps an array of URL introspection items as one transient operation result; the array reference
 * is stored and returned as is, with no copying.
 */
package com.fenvetra.ee.controller.api.dto.transientoperations;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.util.Arrays;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class TransientOperationURLIntrospectionData implements ITransientOperationResult
{
	private static final long serialVersionUID = 1L;

	private TransientOperationURLIntrospectionDataItem transientOperationURLIntrospectionDataItems[];

	public TransientOperationURLIntrospectionDataItem[] getTransientOperationURLIntrospectionDataItems()
	{
		return transientOperationURLIntrospectionDataItems;
	}

	public void setTransientOperationURLIntrospectionDataItems(
			TransientOperationURLIntrospectionDataItem[] transientOperationURLIntrospectionDataItems)
	{
		this.transientOperationURLIntrospectionDataItems = transientOperationURLIntrospectionDataItems;
	}

	@Override
	public String toString()
	{
		// A null array prints as "null"; otherwise each item's own toString is used, which in turn
		// includes that item's URL data item.
		return "TransientOperationURLIntrospectionData {" + ", URLIntrospectionDataItems="
				+ Arrays.toString(transientOperationURLIntrospectionDataItems) + '}';
	}
}
