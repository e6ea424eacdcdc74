/*
 * Response holder pairing the list of job rows with page and Ajax limit information, both exposed
 * as public fields.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.web;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.util.List;

@UiCodeGen
@TSCodeGen(exclude=true)
public class EUMJobListDetails {
	public List<EUMJobListData> jobListDatas;
	public EUMPagesAndAjaxLimitInfo eumPagesAndAjaxLimitInfo;
}
