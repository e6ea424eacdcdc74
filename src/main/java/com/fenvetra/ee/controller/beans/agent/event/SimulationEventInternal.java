/*
 * EventInternal subtype whose isSimulation returns true for every instance.
 */
package com.fenvetra.ee.controller.beans.agent.event;

import com.fenvetra.ee.controller.beans.events.EventInternal;

public class SimulationEventInternal extends EventInternal {
    public boolean isSimulation() {
        return true;
    }
}
