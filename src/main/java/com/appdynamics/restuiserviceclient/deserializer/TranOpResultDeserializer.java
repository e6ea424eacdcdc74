/*
 * Lets Jackson pick the concrete ITransientOperationResult class by field name, through the scan
 * in PolymorphicDeserializer. The first JSON field that matches a key in this map decides the
 * class. An object with none of these keys deserializes to null.
 */
package com.appdynamics.restuiserviceclient.deserializer;

import com.fenvetra.ee.controller.api.dto.transientoperations.ITransientOperationResult;
import com.fenvetra.ee.controller.api.dto.transientoperations.dbmon.explainquery.ExplainedQueryResult;
import com.fenvetra.ee.controller.api.dto.transientoperations.dbmon.livestatus.SybaseLiveStatusResult;
import com.fenvetra.ee.controller.api.dto.transientoperations.dbmon.objects.ObjectInspectorResult;

import java.util.HashMap;
import java.util.Map;

public class TranOpResultDeserializer extends PolymorphicDeserializer<ITransientOperationResult> {

    private Map<String, Class<? extends ITransientOperationResult>> uniqueFieldClassMap;

    public TranOpResultDeserializer() {
        super(ITransientOperationResult.class);
        this.uniqueFieldClassMap = new HashMap<>();
        // A new result type needs a field name that only that type serializes; for example, an
        // object with queryResultMap becomes an ObjectInspectorResult.
        this.uniqueFieldClassMap.put("processColumns", SybaseLiveStatusResult.class);
        this.uniqueFieldClassMap.put("queryResultMap", ObjectInspectorResult.class);
        this.uniqueFieldClassMap.put("sqlWarning", ExplainedQueryResult.class);
        this.uniqueFieldClassMap.put("jsonResult", CouchbaseTransientOpResult.class);
    }

    @Override
    public Map<String, Class<? extends ITransientOperationResult>> getUniqueFieldClassMap() {
        return this.uniqueFieldClassMap;
    }
}
