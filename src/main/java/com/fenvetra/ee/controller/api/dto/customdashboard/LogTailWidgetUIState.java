/*
 * Holds the node, file path and filter pattern a legacy log tail widget uses, plus its title, on
 * top of the common legacy widget state. The node is kept both as a primitive id and as a name.
 * The id defaults to 0 when it is unset, while the strings default to null.
 */
package com.fenvetra.ee.controller.api.dto.customdashboard;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * A legacy widget tailing a log file on a node, filtered by a regular expression.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class LogTailWidgetUIState extends ACustomDashboardWidgetUIState {
    /**
     * Own serialization version, separate from the parent class's.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Primitive long, so it is never null and an unset id reads as 0.
     */
    private long nodeId;
    private String nodeName;
    private String path;
    /**
     * Kept as text and not compiled here, so an invalid pattern passes through unchanged until
     * something uses it.
     */
    private String regex;
    private String title;

    public long getNodeId() {
        return nodeId;
    }

    public void setNodeId(long nodeId) {
        this.nodeId = nodeId;
    }

    public String getNodeName() {
        return nodeName;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
