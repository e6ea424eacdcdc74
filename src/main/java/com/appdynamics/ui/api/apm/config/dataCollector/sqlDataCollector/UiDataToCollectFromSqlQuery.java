/*
 * One item to collect from the configured SQL query: id, name, type and int position.
 */
package com.appdynamics.ui.api.apm.config.dataCollector.sqlDataCollector;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@TSCodeGen(exclude = true)
@UiCodeGen
public class UiDataToCollectFromSqlQuery {
    public long id;
    public String name;
    public String type;
    public int position;
}
