/*
 * Parses a controller version such as 4-1-2 or 4-1-2-7, plus a free-form size label, into numeric
 * segments and a Size. It then compares the result with other controller versions or with agent
 * versions. Parsing runs once in the two-argument constructor; empty or unmatched text keeps the 0
 * defaults, and null size text keeps SMALL. Comparisons and toString use only major, minor and
 * patch, never hotfix or size.
 */
package com.fenvetra.ee.util.version;

import com.fenvetra.ee.util.string.StringOperations;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ControllerVersion {

	/*
	 * Controller versions look like 4-1-2 with an optional -hotfix segment.
	 * controller-size ->huge, large, medium,small
	 */

	private static final String RELUCTANT_WILDCARD = ".*?";
	private static final String VERSION_SEGMENT = "[0-9]+";
	private static final String VERSION_DELIMITER = "-";
	private static final String GREEDY_WILDCARD = ".*";
	private static final String ONE_OR_NONE_QUALIFIER = "?";

	/**
	 * Allows any text before and after the hyphenated numbers; with matches() the reluctant prefix
	 * takes as little as it can, so "v4-1-2-7" gives groups 4, 1, 2 and "-7", while "4-1-2" leaves
	 * group 4 null.
	 */
	private static final String VERSION_REGEX = RELUCTANT_WILDCARD 		
			+ "(" + VERSION_SEGMENT + ")" // major version
			+ VERSION_DELIMITER
			+ "(" + VERSION_SEGMENT + ")" // minor version
			+ VERSION_DELIMITER
			+ "(" + VERSION_SEGMENT + ")" // patch version
			+ "(" + VERSION_DELIMITER + VERSION_SEGMENT + ")" + ONE_OR_NONE_QUALIFIER // hotfix
			+ GREEDY_WILDCARD;
	private static final Pattern CONTROLLER_VER_PATTERN = Pattern.compile(VERSION_REGEX);

	public static enum Size {
		HUGE, LARGE, MEDIUM, SMALL
	};

	/**
	 * Defaults kept when parsing is skipped or fails; the three-int constructor also leaves hotfix
	 * at 0 and size at SMALL.
	 */
	int major = 0;
	int minor = 0;
	int patch = 0;
	int hotfix = 0;
	Size size = Size.SMALL;

	public ControllerVersion(String controllerVersion, String controllerSize) {
		setVersionSegments(controllerVersion);
		setControllerSize(controllerSize);
	}

	private void setVersionSegments(String controllerVersion) {
		if(StringOperations.isEmpty(controllerVersion)) {
			return;
		}
		Matcher matcher = CONTROLLER_VER_PATTERN.matcher(controllerVersion);
		if (!matcher.matches()) {
			return;
		}
		// A segment too large for an int makes Integer.parseInt throw NumberFormatException, which
		// escapes the constructor.
		major = getVersionSegment(matcher.group(1));
		minor = getVersionSegment(matcher.group(2));
		patch = getVersionSegment(matcher.group(3));
		String hotfixString = matcher.group(4);
		// Group 4 includes the leading hyphen, so it is stripped before parsing; "-7" gives hotfix
		// 7.
		if (hotfixString != null && hotfixString.length() > 1) {
			hotfix = getVersionSegment(hotfixString.substring(1));
		}
	}

	private void setControllerSize(String controllerSize) {
		if (controllerSize == null) {
			return;
		}
		// Matching is by substring after lower-casing, tried in the order medium, large, huge, so
		// "Extra-Large" gives LARGE, "medium-large" gives MEDIUM, and anything else gives SMALL.
		controllerSize = controllerSize.toLowerCase();
		if (controllerSize.contains("medium")) {
			size = Size.MEDIUM;
		} else if (controllerSize.contains("large")) {
			size = Size.LARGE;
		} else if (controllerSize.contains("huge")) {
			size = Size.HUGE;
		} else {
			size = Size.SMALL;
		}
	}

	/**
	 * Returns 0 when StringOperations.isEmpty reports the text empty; otherwise the text must be a
	 * decimal int.
	 */
	public int getVersionSegment(String version) {
		if (StringOperations.isEmpty(version)) {
			return 0;
		}

		return Integer.parseInt(version);
	}

	public ControllerVersion(int major, int minor, int patch) {
		this.major = major;
		this.minor = minor;
		this.patch = patch;
	}

	/**
	 * Compares major, then minor, then patch; 4.1.2 against 4.1.3 is false, and against 4.0.9 it
	 * is true.
	 */
	public boolean isGreaterThanEquals(ControllerVersion otherVersion) {
		return (major > otherVersion.major)
				|| (major == otherVersion.major && minor > otherVersion.minor)
				|| (major == otherVersion.major && minor == otherVersion.minor && patch >= otherVersion.patch);
	}

	public boolean isEquals(ControllerVersion otherVersion) {
		return (major == otherVersion.major && minor == otherVersion.minor && patch == otherVersion.patch);
	}
	
	public boolean isCompatibleWithAgentVersion(String version) {
		AgentVersion agentVersion = new AgentVersion(version);
		return isCompatibleWithAgentVersion(agentVersion);
	}

	public boolean isCompatibleWithAgentVersion(AgentVersion version) {
		return (major > version.getMajorRelease())
				|| (major == version.getMajorRelease() && minor >= version.getMinorRelease());
	}

	public Size getSize() {
		return size;
	}

	public String toString() {
		return major + "." + minor + "." + patch;
	}
}
