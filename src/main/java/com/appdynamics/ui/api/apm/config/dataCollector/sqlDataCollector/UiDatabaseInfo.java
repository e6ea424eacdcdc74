/*
 * Id and name pair for one database, the element type returned by getDatabasesInfo.
 */
package com.appdynamics.ui.api.apm.config.dataCollector.sqlDataCollector;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@TSCodeGen(exclude = true)
@UiCodeGen
public class UiDatabaseInfo {
    public long id;
    public String name;
}
