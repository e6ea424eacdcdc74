/*
 * Public-field model of one naming option for backend identity: name/value pair lists, an enabled
 * flag, and segment, delimiter and regex settings held as Strings.
 */
package com.appdynamics.ui.api.apm.config.backend;

import com.appdynamics.ui.api.apm.config.shared.UiNameValuePair;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.util.List;

@UiCodeGen
public class UiBackendIdentityOption {

    public long id;
    public int version;
    public String name;
    /**
     * segmentCount and regexGroups are Strings, not numbers, so nothing here parses or checks
     * them.
     */
    public List<UiNameValuePair> namingOptions;
    public List<UiNameValuePair> namingActions;
    public boolean enabled;
    public String segmentType;
    public String segmentCount;
    public String customSegment;
    public String segmentMergeDelimiter;
    public String splitDelimiter;
    public String regexMergeDelimiter;
    public String regex;
    public String regexGroups;

}
