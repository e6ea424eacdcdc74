/*
 * Builds one segment with two AsyncStart and two AsyncEnd exit calls, paired by sequence counters
 * "1" and "2", and runs mergeAsyncExitsInRSDs on it. The check is that only the two start calls
 * remain, in their original order, now carrying 30 and 40 ms from their matching ends.
 */
package com.fenvetra.ee.controller.beans.agent.request;

import static org.testng.Assert.assertEquals;

import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.SnapshotExitCall;

import java.util.Collections;

import org.testng.annotations.Test;

/**
 * Each async call of a segment takes the time of its end call, and the end calls are removed
 * from the segment.
 */
public class RequestSegmentDataUtilTest {

    @Test
    public void twoAsyncCallsOfOneSegmentTakeTheirEndTimes() {
        // Both start calls take 0 ms, so any nonzero time after the merge comes from an end call.
        SnapshotExitCall start1 = exitCall("AsyncStart", "1", 0);
        SnapshotExitCall start2 = exitCall("AsyncStart", "2", 0);
        RequestSegmentData rsd = new RequestSegmentData();
        // Both ends come after both starts, and the two ends have different times. A pairing by
        // position in place of sequence counter would swap the 30 and 40.
        rsd.setSnapshotExitCalls(new SnapshotExitCall[] {
                start1, start2, exitCall("AsyncEnd", "1", 30), exitCall("AsyncEnd", "2", 40)});

        RequestSegmentDataUtil.mergeAsyncExitsInRSDs(Collections.singletonList(rsd), false);

        // The same start1 and start2 objects must be in the resulting array; the times are then
        // read from those very objects.
        assertEquals(rsd.getSnapshotExitCalls(), new SnapshotExitCall[] {start1, start2});
        assertEquals(start1.getTimeTakenInMillis(), 30);
        assertEquals(start2.getTimeTakenInMillis(), 40);
    }

    /**
     * Each call carries a single ExitName property, and that name marks it as a start or an end.
     */
    private static SnapshotExitCall exitCall(String exitName, String sequenceCounter, int timeTakenInMillis) {
        SnapshotExitCall exitCall = new SnapshotExitCall();
        exitCall.setProperties(new NameValuePair[] {new NameValuePair("ExitName", exitName)});
        exitCall.setSnapshotSequenceCounter(sequenceCounter);
        exitCall.setTimeTakenInMillis(timeTakenInMillis);
        return exitCall;
    }
}
