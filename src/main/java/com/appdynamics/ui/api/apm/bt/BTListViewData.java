/*
 * Groups the data for a BT list view: component info, the array of BTListEntry rows and a
 * BTListConfigPreference, on top of the state inherited from AApplicationViewData. Each value is
 * null until its setter runs.
 */
package com.appdynamics.ui.api.apm.bt;

import com.appdynamics.ui.api.apm.app.AApplicationViewData;
import com.appdynamics.ui.api.apm.app.ApplicationComponentInfo;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.ui.BTListConfigPreference;

@UiCodeGen
@TSCodeGen(exclude = true)
public class BTListViewData extends AApplicationViewData {
	private ApplicationComponentInfo applicationComponentInfo;
	private BTListEntry[] btListEntries;
	/**
	 * Public, unlike the two fields above, so it can be read or written directly as well as
	 * through its accessor pair; both reach the same field.
	 */
	public BTListConfigPreference btListConfigPreference;

	public ApplicationComponentInfo getApplicationComponentInfo() {
		return applicationComponentInfo;
	}

	public void setApplicationComponentInfo(
			ApplicationComponentInfo applicationComponentInfo) {
		this.applicationComponentInfo = applicationComponentInfo;
	}

	public BTListEntry[] getBtListEntries() {
		return btListEntries;
	}

	/**
	 * The array is stored by reference, not copied, and a null argument is stored as null.
	 */
	public void setBtListEntries(BTListEntry[] btListEntries) {
		this.btListEntries = btListEntries;
	}

	public BTListConfigPreference getBtListConfigPreference() {
		return btListConfigPreference;
	}

	public void setBtListConfigPreference(
			BTListConfigPreference btListConfigPreference) {
		this.btListConfigPreference = btListConfigPreference;
	}
}
