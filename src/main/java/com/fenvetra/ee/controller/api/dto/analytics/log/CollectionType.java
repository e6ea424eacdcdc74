/*
 * Lists two collection sources, and Java's name() and valueOf() use the constant names as written,
 * so renaming one breaks any value stored or sent by name.
 */
package com.fenvetra.ee.controller.api.dto.analytics.log;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * Where log lines are collected from.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public enum CollectionType {
    FILE,
    NETWORK;
}
