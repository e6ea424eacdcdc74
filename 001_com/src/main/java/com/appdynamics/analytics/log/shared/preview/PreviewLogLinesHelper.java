package com.appdynamics.analytics.log.shared.preview;

public class PreviewLogLinesHelper {
}
