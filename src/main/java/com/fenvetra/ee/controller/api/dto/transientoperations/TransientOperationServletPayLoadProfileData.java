/*
 * Wraps an array of servlet payload profile items, together with a string naming the profile data
 * type, as one transient operation result. The array is stored and returned by reference, so
 * changes made to the array returned by the getter show up in this object.
 */
package com.fenvetra.ee.controller.api.dto.transientoperations;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.util.Arrays;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class TransientOperationServletPayLoadProfileData implements ITransientOperationResult {

	private static final long serialVersionUID = 1L;

	private String profileDataType;
  private TransientOperationServletPayLoadProfileDataItem [] servletPayLoadProfileDataItems;

	public String getProfileDataType() {
		return profileDataType;
	}

	public void setProfileDataType(String profileDataType) {
		this.profileDataType = profileDataType;
	}

	public TransientOperationServletPayLoadProfileDataItem[] getServletPayLoadProfileDataItems() {
		return servletPayLoadProfileDataItems;
	}

	public void setServletPayLoadProfileDataItems(TransientOperationServletPayLoadProfileDataItem[] servletPayLoadProfileDataItems) {
		this.servletPayLoadProfileDataItems = servletPayLoadProfileDataItems;
	}

	@Override
	public String toString() {
		// Arrays.toString prints "null" for a null array and otherwise uses each item's own
		// toString.
		return "TransientOperationServletPayLoadProfileData {" +
				", profileDataType=" + profileDataType +
				", servletPayLoadProfileDataItems=" + Arrays.toString(servletPayLoadProfileDataItems) +
				'}';
	}
}
