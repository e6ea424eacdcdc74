package com.appdynamics.analytics.pipeline.xform.text;

/**
 * How a line is matched, as job files write it: startsWith compares the start of the line with a
 * text, regex matches a regular expression.
 */
public enum MatchType {
    startsWith,
    regex
}
