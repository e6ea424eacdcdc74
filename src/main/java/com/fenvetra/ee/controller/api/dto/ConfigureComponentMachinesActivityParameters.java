/*
 * Activity parameters naming a set of application components, a compute center and an image.
 * Equality treats the component ids as an unordered collection, while toString lists them in their
 * stored order.
 */
package com.fenvetra.ee.controller.api.dto;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;

import java.util.Arrays;

@TSCodeGen (exclude = true)
@AS3CodeGen (exclude = true)
public class ConfigureComponentMachinesActivityParameters extends ActivityParameters {
	
	private long[] applicationComponentIds;
	private long computeCenterId;
	private long imageId;
	
	public long[] getApplicationComponentIds() {
		return applicationComponentIds;
	}
	
	// This is a varargs setter, so both setApplicationComponentIds(4, 7) and passing a long[]
	// work. A passed array is kept by reference.
	public void setApplicationComponentIds(long... applicationComponentIds) {
		this.applicationComponentIds = applicationComponentIds;
	}

	public long getComputeCenterId() {
		return computeCenterId;
	}

	public void setComputeCenterId(long computeCenterId) {
		this.computeCenterId = computeCenterId;
	}

	public long getImageId() {
		return imageId;
	}

	public void setImageId(long imageId) {
		this.imageId = imageId;
	}
	
	@Override
	public boolean equals(Object object) {
		if (object == this) {
			return true;
		}
		
		if (object instanceof ConfigureComponentMachinesActivityParameters) {
			ConfigureComponentMachinesActivityParameters obj = (ConfigureComponentMachinesActivityParameters) object;
			// The two scalar ids must match first; the component id arrays are compared only after
			// that.
			if (this.getComputeCenterId() == obj.getComputeCenterId() && this.getImageId() == obj.getImageId()) {
				long[] copyApplicationComponentIds = null;
				long[] copyObjApplicationComponentIds = null;
				
				// compare sorted copies so the order of the ids does not matter
				if (this.getApplicationComponentIds() != null) {
					copyApplicationComponentIds = copyOf(this.getApplicationComponentIds(), this.getApplicationComponentIds().length);
					Arrays.sort(copyApplicationComponentIds);
				}
				
				if (obj.getApplicationComponentIds() != null) {
					copyObjApplicationComponentIds = copyOf(obj.getApplicationComponentIds(), obj.getApplicationComponentIds().length);
					Arrays.sort(copyObjApplicationComponentIds);
				}
				
				// Because both sides are sorted first, ids {7, 4} and {4, 7} compare equal.
				// Arrays.equals treats two null arrays as equal, but treats a null array and an
				// empty one as different.
				return Arrays.equals(copyApplicationComponentIds, copyObjApplicationComponentIds);
			}
		}
		// A null argument, a different type or differing scalar ids all end here.
		return false;
	}

	@Override
	public String toString() {
		final String TAB = "    ";
		
		return new StringBuilder().append("ConfigureComponentMachinesActivityParameters ( ")
			.append("application component ids = ").append(Arrays.toString(getApplicationComponentIds()))
			.append("image id = ").append(getImageId()).append(TAB)
			.append("compute center id = ").append(getComputeCenterId()).append(TAB)
			.append(" )").toString();
	}
	
}
