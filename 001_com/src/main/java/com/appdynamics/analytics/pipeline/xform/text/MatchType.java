package com.appdynamics.analytics.pipeline.xform.text;

public class MatchType {
}
