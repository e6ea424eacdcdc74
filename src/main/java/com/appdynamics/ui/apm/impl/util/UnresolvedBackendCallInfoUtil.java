package com.appdynamics.ui.apm.impl.util;

import com.fenvetra.ee.controller.api.dto.NodeResolutionInfo;
import com.fenvetra.ee.controller.api.dto.UnresolvedBackendCallInfo;

/**
 * Helpers for the calls to backends that are not resolved to a tier.
 */
public final class UnresolvedBackendCallInfoUtil {

    private UnresolvedBackendCallInfoUtil() {
    }

    /**
     * The exit point type (e.g. HTTP, JDBC) of the call, or null when it has no resolution info or
     * no type.
     */
    public static String getExitPointType(UnresolvedBackendCallInfo callInfo) {
        if (callInfo == null) {
            return null;
        }
        NodeResolutionInfo resolutionInfo = callInfo.getResolutionInfo();
        if (resolutionInfo == null || resolutionInfo.getExitPointType() == null) {
            return null;
        }
        return resolutionInfo.getExitPointType().toString();
    }
}
