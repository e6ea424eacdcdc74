/*
 * Parses a pipe-separated call chain of "name:value" items into the name of its last item and a
 * numeric component id. The id comes from the single item's value when there is one item, or else
 * from the last item named "component" in any letter case; it is 0 when no item matches or the
 * value is not a number.
 */
package com.fenvetra.ee.controller.beans.agent.request;

import org.apache.commons.lang.ArrayUtils;

public class CallChain {
    private final String lastItemName;
    private final long componentId;

    public CallChain(String callChain) {
        String[] flowItems = callChain.split("\\|");
        int flowItemCount = flowItems.length;
        // Keeps the whole item text with any ":value" part, so "a|Thread:7" gives "Thread:7".
        lastItemName = flowItems[flowItemCount - 1];
        componentId = parseComponentId(flowItems);
    }

    private long parseComponentId(String[] flowItems) {
        if (ArrayUtils.isEmpty(flowItems)) {
            return 0;
        }
        // With only one item the name is not checked: "X:42" yields 42 and "X" yields 0.
        if (flowItems.length == 1) {
            String[] singleParts = flowItems[0].split(":");
            return singleParts.length > 1 ? parseLong(singleParts[1], 0) : 0;
        }
        // Scans from the end, so the innermost component wins: "component:3|component:9|Th:1"
        // yields 9.
        for (int i = flowItems.length - 1; i >= 0; i--) {
            String item = flowItems[i];
            String[] itemParts = item.split(":");
            if (itemParts[0].toLowerCase().equals("component".toLowerCase())) {
                return parseLong(itemParts[1], 0);
            }
        }
        return 0;
    }

    public String getLastItemName() {
        return lastItemName;
    }

    public boolean isThread() {
        // This is a case-sensitive prefix test on the whole last item: "Thread:7" counts as a
        // thread and "thread:7" does not.
        return lastItemName.startsWith("Th");
    }

    public long getComponentId() {
        return componentId;
    }

    /**
     * Any failure, such as "12x" or an empty string, gives defaultVal.
     */
    private long parseLong(String number, long defaultVal) {
        try {
            return Long.parseLong(number);
        } catch (Exception e) {
            // return default
        }
        return defaultVal;
    }

    @Override
    public String toString() {
        return "CallChain{" +
                "lastItemName='" + lastItemName + '\'' +
                ", componentId=" + componentId +
                "} " + super.toString();
    }
}
