/*
 * Maps internal operation names to the wording shown to users, falling back to the name itself.
 */
package com.fenvetra.ee.controller.beans.action;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class OperationNameHelper {

	private static final Map<String, String> operationDisplayNames = new HashMap<String, String>();
	
	static {
		operationDisplayNames.put("run-local-script", "local script");
		operationDisplayNames.put("OPERATION_THREAD_DUMP", "thread dump");
	}
	
	/**
	 * Unmapped names and null come back unchanged; for example "OPERATION_THREAD_DUMP" gives
	 * "thread dump" while "restart" gives "restart".
	 */
	public static String getDisplayName(String opName) {

		String displayName = operationDisplayNames.get(opName);
		if (StringUtils.isEmpty(displayName))
			displayName = opName;
		return displayName;
	}
}
