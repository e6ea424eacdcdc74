/*
 * Holds file collection settings as plain accessors: a path, the pathExtractedFieldsGrok string, a
 * list of blacklist glob strings and a startAtEnd flag.
 */
package com.fenvetra.ee.controller.api.dto.analytics.log;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.AConfigObject;

import java.util.List;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class AnalyticsFileCollectionConfigDTO extends AConfigObject 
{
	private String path;
    private String pathExtractedFieldsGrok;
    private List<String> blacklistGlobs;
    /**
     * startAtEnd is a primitive, so it reads false until set.
     */
    private boolean startAtEnd;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getPathExtractedFieldsGrok() {
		return pathExtractedFieldsGrok;
	}

	public void setPathExtractedFieldsGrok(String pathExtractedFieldsGrok) {
		this.pathExtractedFieldsGrok = pathExtractedFieldsGrok;
	}

	public boolean isStartAtEnd () {
		return startAtEnd;
	}

	public void setStartAtEnd (boolean startAtEnd) {
		this.startAtEnd = startAtEnd;
	}
	
	public List<String> getBlacklistGlobs() {
		return blacklistGlobs;
	}

	/**
	 * The list is stored as passed, so later changes the caller makes through that same list show
	 * up here.
	 */
	public void setBlacklistGlobs(List<String> blacklistGlobs) {
		this.blacklistGlobs = blacklistGlobs;
	}
}
