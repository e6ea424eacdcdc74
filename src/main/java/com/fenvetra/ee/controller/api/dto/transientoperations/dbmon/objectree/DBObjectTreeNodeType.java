/*
 * Lists the four kinds of node in a database object tree: database, schema, table and view.
 */
package com.fenvetra.ee.controller.api.dto.transientoperations.dbmon.objectree;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * Db object tree node type
 *
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public enum DBObjectTreeNodeType {
    DATABASE,
    SCHEMA,
    TABLE,
    VIEW
}
