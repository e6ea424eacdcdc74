/*
 * Describes one page view within a session: timings, page identity, user experience, error
 * details, resource timing and counts, all as public fields without accessors.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.common;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMSessionPageViewData {
	/**
	 * The Long fields can be null, while the boolean fields default to false when unset.
	 */
	public Long startTimestamp;
	
	public Long eurTime;
	public Long vctTime;

	public Long pageAddId;
	public String pageName;

	public String guid;
	public String pageType;

	public boolean hasResourceSnapshot;
	public String  userExperience;

	public String pageError;
	public String pageErrorCode;
	public String pageErrorDetail;
	public String errorType;
	public String pageUrl;

	public String resourceTimingDescriptor;
	
	public boolean warningOccurred;
	
	public Long numResourceErrors;
}
