/*
 * Describes one introspected URL: a unique identifier, the URL data item with its node, business
 * transaction and rule IDs, and separate arrays of header, cookie and parameter name/value pairs.
 * It is a plain holder in which every setter stores the reference it is given, so the arrays are
 * shared with the caller. No equality or hashing is defined beyond what Object provides.
 */
package com.fenvetra.ee.controller.api.dto.transientoperations;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.util.Arrays;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class TransientOperationURLIntrospectionDataItem implements ITransientOperationResult
{
	private static final long serialVersionUID = 1L;

	private String uniqueIdentifier;
	/**
	 * Nested result whose own toString is embedded in this one's; its transient session IDs do not
	 * survive default Java serialization.
	 */
	private TransientBTURLDataItem urlDataItem;
	private NameAndValuePair headersNameValuePairs[];
	private NameAndValuePair cookiesNameValuePairs[];
	private NameAndValuePair parametersNameValuePairs[];

	public String getUniqueIdentifier()
	{
		return uniqueIdentifier;
	}

	public void setUniqueIdentifier(String uniqueIdentifier)
	{
		this.uniqueIdentifier = uniqueIdentifier;
	}

	public TransientBTURLDataItem getUrlDataItem()
	{
		return urlDataItem;
	}

	public void setUrlDataItem(TransientBTURLDataItem urlDataItem)
	{
		this.urlDataItem = urlDataItem;
	}

	public NameAndValuePair[] getHeadersNameValuePairs()
	{
		return headersNameValuePairs;
	}

	public void setHeadersNameValuePairs(NameAndValuePair[] headersNameValuePairs)
	{
		this.headersNameValuePairs = headersNameValuePairs;
	}

	public NameAndValuePair[] getCookiesNameValuePairs()
	{
		return cookiesNameValuePairs;
	}

	public void setCookiesNameValuePairs(NameAndValuePair[] cookiesNameValuePairs)
	{
		this.cookiesNameValuePairs = cookiesNameValuePairs;
	}

	public NameAndValuePair[] getParametersNameValuePairs()
	{
		return parametersNameValuePairs;
	}

	public void setParametersNameValuePairs(NameAndValuePair[] parametersNameValuePairs)
	{
		this.parametersNameValuePairs = parametersNameValuePairs;
	}

	@Override
	public String toString()
	{
		// Each of the three arrays prints "null" when unset, so a partly filled item still prints
		// without error.
		return "TransientOperationURLIntrospectionDataItem {" + ", uniqueIdentifier=" + uniqueIdentifier + ", urlDataItem="
				+ urlDataItem + ", headersNameValuePairs=" + Arrays.toString(headersNameValuePairs)
				+ ", cookiesNameValuePairs=" + Arrays.toString(cookiesNameValuePairs) + ", parametersNameValuePairs="
				+ Arrays.toString(parametersNameValuePairs) + '}';
	}
}
