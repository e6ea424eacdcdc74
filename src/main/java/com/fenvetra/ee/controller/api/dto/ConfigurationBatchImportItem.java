/*
 * Pairs one configuration type in a batch import with that type's status. The fields are public
 * and also reachable through bean accessors, and the class is marked SingularitySerializable with
 * a fixed serialVersionUID.
 */
package com.fenvetra.ee.controller.api.dto;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen (exclude = true)
public class ConfigurationBatchImportItem  implements SingularitySerializable {

    // A fixed version id keeps serialized forms compatible as long as the fields stay the same.
    private static final long serialVersionUID = 1L;

    public ConfigurationBatchImportType type;
    public ConfigurationBatchImportItemStatus status;
    
    // Leaves both type and status null until they are set.
    public ConfigurationBatchImportItem() { }
    
    public ConfigurationBatchImportItem(ConfigurationBatchImportType type, ConfigurationBatchImportItemStatus status)  {
        this.type = type;
        this.status = status;
    }

    public ConfigurationBatchImportType getType() {
        return type;
    }
    
    public void setType(ConfigurationBatchImportType type) {
        this.type = type;
    }
    
    public ConfigurationBatchImportItemStatus getStatus() {
        return status;
    }
    
    public void setStatus(ConfigurationBatchImportItemStatus status) {
        this.status = status;
    }
    
}
