/*
 * Immutable key that pairs a metric id with the entity scope it was measured on. Equality and
 * hashing look at the scope's entity type and id rather than the scope object itself, so two
 * different definitions of the same entity match.
 */
package com.fenvetra.ee.controller.api.dto;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;

import java.io.Serializable;
import java.util.Objects;

@TSCodeGen(exclude = true)
@AS3CodeGen(exclude = true)
public class MetricScopePair implements Serializable {
    private final long metricId;
    private final IEntityDefinition scope;

    public MetricScopePair(long metricId, IEntityDefinition scope) {
        this.scope = scope;
        this.metricId = metricId;
    }

    @Override
    public String toString()
    {
        String tab = "    ";
        String retValue = "";
        retValue = "(scope: "+" = " + this.getScope() + tab
                + "metric Id = " + this.getMetricId() + tab
                + " )";

        return retValue;
    }

    public long getMetricId() {
        return metricId;
    }

    public IEntityDefinition getScope() {
        return scope;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Scope must be non-null; its type and id are hashed with the EntityDefinition helper, and
        // the id is cast to int, keeping only its low 32 bits.
        result = prime * result + EntityDefinition.calculateHashCode(this.scope.getEntityType(), scope.getEntityId());
        result = prime * result + (int)metricId;
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Matching on getClass means a subclass instance is never equal to a plain
        // MetricScopePair.
        if (o == null || getClass() != o.getClass()) return false;

        MetricScopePair that = (MetricScopePair) o;

        return metricId == that.metricId &&
                Objects.equals(this.scope.getEntityId(), that.scope.getEntityId()) &&
                Objects.equals(this.scope.getEntityType(), that.scope.getEntityType());
    }
}
