/*
 * Wraps the rows of an application's information point list; the list is a public field, starts
 * null and is set directly by callers.
 */
package com.appdynamics.ui.api.apm.config.informationPoints;

import com.appdynamics.ui.api.apm.app.AAppViewData;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.util.List;

@UiCodeGen

@TSCodeGen(exclude = true)
public class InformationPointsListViewData extends AAppViewData {
	public List<InformationPointsListViewEntry> informationPointsListViewEntries;
}
