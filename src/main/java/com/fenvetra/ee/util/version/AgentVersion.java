package com.fenvetra.ee.util.version;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AgentVersion {
	/**
	 * Holder of the compiled agent-version pattern, read by the parsing constructor and filled
	 * lazily the first time it is found empty.
	 */
	private static final PatternThreadLocal AGENT_VERSION_THREADLOCAL = new PatternThreadLocal();

	private final int majorRelease;
	private final int minorRelease;
	private final int pointRelease;
	private final int agentPointRelease;

	public AgentVersion() {
		this(0, 0, 0, 0);
	}

	public AgentVersion(int major, int minor, int point, int agentPoint) {
		majorRelease = major;
		minorRelease = minor;
		pointRelease = point;
		agentPointRelease = agentPoint;
	}

	public AgentVersion(String agentVersion) {
		if (agentVersion != null) {
			// When no pattern is stored yet, one is compiled and stored, then read back so later
			// calls reuse it instead of compiling again.
			Pattern agentVersionPattern = AGENT_VERSION_THREADLOCAL.get();
			if (agentVersionPattern == null) {
				AGENT_VERSION_THREADLOCAL.set(new PatternThreadLocal().Compile());
				agentVersionPattern = AGENT_VERSION_THREADLOCAL.get();
			}
			Matcher matcher = agentVersionPattern.matcher(agentVersion);
			// The whole string must match; groups 2 to 5 hold the four numbers in order, and group
			// 1 is not used.
			if (matcher.matches()) {
				majorRelease = Integer.parseInt(matcher.group(2));
				minorRelease = Integer.parseInt(matcher.group(3));
				pointRelease = Integer.parseInt(matcher.group(4));
				agentPointRelease = Integer.parseInt(matcher.group(5));
			} else {
				majorRelease = 0;
				minorRelease = 0;
				pointRelease = 0;
				agentPointRelease = 0;
			}
		} else {
			majorRelease = 0;
			minorRelease = 0;
			pointRelease = 0;
			agentPointRelease = 0;
		}
	}

	public int getMajorRelease() {
		return majorRelease;
	}

	public int getMinorRelease() {
		return minorRelease;
	}

	public int getPointRelease() {
		return pointRelease;
	}

	public int getAgentPointRelease() {
		return agentPointRelease;
	}

	public int compareTo(AgentVersion version) {
		if (majorRelease > version.majorRelease) {
			return 1;
		} else if (majorRelease == version.majorRelease) {
			if (minorRelease > version.minorRelease) {
				return 1;
			} else if (minorRelease == version.minorRelease) {
				if (pointRelease > version.pointRelease) {
					return 1;
				} else if (pointRelease == version.pointRelease) {
					if (agentPointRelease > version.agentPointRelease) {
						return 1;
					} else if (agentPointRelease == version.agentPointRelease) {
						return 0;
					} else {
						return -1;
					}
				} else {
					return -1;
				}
			} else {
				return -1;
			}
		} else {
			return -1;
		}
	}

	public boolean greaterOrEqualsTo(AgentVersion version) {
		return compareTo(version) >= 0;
	}

	public String toString() {
		return majorRelease + "." + minorRelease + "." + pointRelease + "." + agentPointRelease;
	}

	public int hashCode() {
		int result = 17;
		result = 37 * result + majorRelease;
		result = 37 * result + minorRelease;
		result = 37 * result + pointRelease;
		result = 37 * result + agentPointRelease;
		return result;
	}

	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		// Only another AgentVersion can be equal, and then only when all four parts match.
		if (obj instanceof AgentVersion) {
			AgentVersion version = (AgentVersion)obj;
			return version.majorRelease == this.majorRelease && version.minorRelease == this.minorRelease
					&& version.pointRelease == this.pointRelease && version.agentPointRelease == this.agentPointRelease;
		} else {
			return false;
		}
	}

}
