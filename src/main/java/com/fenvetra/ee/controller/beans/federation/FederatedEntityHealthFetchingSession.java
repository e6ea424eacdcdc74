/*
 * Buffer for one federated tier health fetch: producers add data, readers drain it, and the
 * session is marked done once every registered runnable has reported completion. Every method
 * synchronizes on the instance.
 */
package com.fenvetra.ee.controller.beans.federation;

import com.fenvetra.ee.controller.api.dto.federation.FederatedTierHealthData;
import com.fenvetra.ee.controller.api.dto.federation.FederatedTierHealthResponse;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

class FederatedEntityHealthFetchingSession {

    private boolean done = false;
    private final List<FederatedTierHealthData> tierHealthData = new ArrayList<>();
    private final Set<String> runnableIds = new HashSet<>();

    synchronized void loadDataIntoSession(FederatedTierHealthData data) {
        tierHealthData.add(data);
    }

    synchronized FederatedTierHealthResponse getDataForSession() {
        // Each call returns only the data loaded since the previous call, together with the
        // current done flag, and then empties the buffer.
        FederatedTierHealthResponse result = new FederatedTierHealthResponse(
                tierHealthData.toArray(new FederatedTierHealthData[tierHealthData.size()]), done
        );
        tierHealthData.clear();
        return result;
    }

    synchronized void markDone() {
        done = true;
    }

    synchronized boolean isDone() {
        return done;
    }

    synchronized void registerRunnable(final String runnableId) {
        if (!StringUtils.isBlank(runnableId)) {
            runnableIds.add(runnableId);
        }
    }

    synchronized void markRunnableComplete(final String runnableId) {
        runnableIds.remove(runnableId);

        // Completing an unknown or already completed id still marks the session done when no ids
        // remain, including when none were ever registered.
        if (runnableIds.isEmpty()) {
            markDone();
        }
    }
}
