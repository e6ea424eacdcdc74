package com.fenvetra.ee.controller.beans;

import java.util.HashSet;
import java.util.Set;

/**
 * A POJO holding a set of node IDs and a set of machine IDs.
 */
public class NodeIdsAndMachineIds {

    /**
     * The fields are final but the sets are mutable. Callers fill them directly, and duplicate ids
     * collapse.
     */
    public final Set<Long> nodeIds = new HashSet<Long>();
    public final Set<Long> machineIds = new HashSet<Long>();

}
