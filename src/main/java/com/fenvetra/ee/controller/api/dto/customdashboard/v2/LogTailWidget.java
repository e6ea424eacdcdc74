/*
 * Extends the base widget with a node id, a file path and a filter pattern for tailing a log, and
 * sets its type to LOG_TAIL on construction so that its JSON type name maps back to this class.
 */
package com.fenvetra.ee.controller.api.dto.customdashboard.v2;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * A widget tailing a log file on a node, filtered by a regular expression.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class LogTailWidget extends Widget {
    private static final long serialVersionUID = 1L;

    /**
     * Primitive, so it defaults to 0; unlike the legacy state, no node name is kept.
     */
    private long nodeId;
    private String path;
    private String regex;

    public long getNodeId() {
        return nodeId;
    }

    public void setNodeId(long nodeId) {
        this.nodeId = nodeId;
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

    public LogTailWidget() {
        super();
        // Must match the LOG_TAIL name registered on Widget, or the JSON form would read back as
        // another class.
        setType(WidgetType.LOG_TAIL);
    }
}
