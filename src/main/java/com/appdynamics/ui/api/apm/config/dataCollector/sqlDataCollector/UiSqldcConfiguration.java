/*
 * SQL data gatherer configuration exchanged by SqldcUiService, holding query text, selected
 * database IDs and the items to collect.
 */
package com.appdynamics.ui.api.apm.config.dataCollector.sqlDataCollector;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@TSCodeGen(exclude = true)
@UiCodeGen
public class UiSqldcConfiguration {
    public long id;
    public String name;
    public boolean applyToNewBt;
    public Long[] selectedDatabaseId;
    public String selectedSqlQuery;
    public UiDataToCollectFromSqlQuery[] uiDataToCollectList;
}
