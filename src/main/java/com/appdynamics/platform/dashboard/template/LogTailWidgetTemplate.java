package com.appdynamics.platform.dashboard.template;

import com.fenvetra.ee.controller.importexport.model.shared.EntityUniqueIdentifierTemplate;

/**
 * Settings of a log tail widget: the log file and filter, and the node whose log is shown.
 */
public class LogTailWidgetTemplate extends WidgetTemplate {
    private String path;
    private String regex;
    private EntityUniqueIdentifierTemplate nodeReference;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getRegex() {
        return regex;
    }

    public void setRegex(String regex) {
        this.regex = regex;
    }

    public EntityUniqueIdentifierTemplate getNodeReference() {
        return nodeReference;
    }

    public void setNodeReference(EntityUniqueIdentifierTemplate nodeReference) {
        this.nodeReference = nodeReference;
    }
}
