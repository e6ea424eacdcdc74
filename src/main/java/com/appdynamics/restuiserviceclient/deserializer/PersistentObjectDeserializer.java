/*
 * Lets Jackson pick a concrete APersistentObject subtype by field name. PolymorphicDeserializer
 * scans the JSON object's fields in order and uses the class mapped to the first field found in
 * this map. It returns null when no field matches.
 */
package com.appdynamics.restuiserviceclient.deserializer;

import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.dto.MachineInstance;

import java.util.HashMap;
import java.util.Map;

public class PersistentObjectDeserializer extends PolymorphicDeserializer<APersistentObject> {

    private Map<String, Class<? extends APersistentObject>> uniqueFieldClassMap;

    public PersistentObjectDeserializer() {
        super(APersistentObject.class);
        this.uniqueFieldClassMap = new HashMap<>();
        // Each key should appear only in its own class's JSON; if an object held two of these
        // keys, the one that comes first in the JSON decides the type.
        this.uniqueFieldClassMap.put("applicationComponentName", ApplicationComponentNode.class);
        this.uniqueFieldClassMap.put("eumAppName", Application.class);
        this.uniqueFieldClassMap.put("scaleDownWorkflowId", ApplicationComponent.class);
        this.uniqueFieldClassMap.put("machineAgentPresent", MachineInstance.class);
    }

    @Override
    public Map<String, Class<? extends APersistentObject>> getUniqueFieldClassMap() {
        return this.uniqueFieldClassMap;
    }
}
