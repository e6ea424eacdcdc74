/*
 * Immutable pair of a JMX instance-name id and a component id whose equality and hash cover both
 * fields, so it works as a HashMap key when timestamps for the same pair are merged.
 */
package com.appdynamics.purger.jmx.model;

public class JmxInstanceComponentMapping {
    private final long instanceNameId;
    private final long componentId;

    public JmxInstanceComponentMapping(long instanceNameId, long componentId) {
        this.instanceNameId = instanceNameId;
        this.componentId = componentId;
    }

    public long getInstanceNameId() {
        return instanceNameId;
    }

    public long getComponentId() {
        return componentId;
    }

    @Override
    public boolean equals(final Object obj) {
        // Comparing exact classes means an instance of a subclass is never equal to one of this
        // class.
        if (obj == null || this.getClass() != obj.getClass()) {
            return false;
        }
        final JmxInstanceComponentMapping anotherMapping = (JmxInstanceComponentMapping)obj;
        return instanceNameId == anotherMapping.instanceNameId && componentId == anotherMapping.componentId;
    }

    @Override
    public int hashCode() {
        // Folds the high and low 32 bits of each long, as Long.hashCode does, and combines the two
        // fields with the usual multiplier of 31.
        int result = (int) (instanceNameId ^ (instanceNameId >>> 32));
        result = 31 * result + (int) (componentId ^ (componentId >>> 32));
        return result;
    }
}
