/*
 * Runs a script on the given engine only while the inspector servlet flag is on; otherwise it
 * returns null without evaluating, the same value a script may return.
 */
package com.fenvetra.ee.controller.inspector;

import com.fenvetra.ee.controller.beans.ControllerFlags;

import javax.script.Bindings;
import javax.script.ScriptEngine;
import javax.script.ScriptException;

class AccessControl {

    static Object evalScript(ScriptEngine engine, String script, Bindings bindings)
            throws ScriptException {
        if (ControllerFlags.getInstance().isInspectorServletEnabled()) {
            return engine.eval(script, bindings);
        } else {
            return null;
        }
    }
}
