/*
 * Immutable snapshot of four agent counts (machine, Java, .NET and PHP) with getters and a
 * readable toString.
 */
package com.fenvetra.ee.controller.beans.license;

public class LicenseUsageData {

    /**
     * Counts are stored exactly as given; the constructor does not reject negative values.
     */
    private final int machineAgentsCount;
    private final int javaAgentsCount;
    private final int dotNetAgentsCount;
    private final int phpAgentsCount;

    public LicenseUsageData(int machineAgentsCount, int javaAgentsCount, int dotNetAgentsCount, int phpAgentsCount) {
        this.machineAgentsCount = machineAgentsCount;
        this.javaAgentsCount = javaAgentsCount;
        this.dotNetAgentsCount = dotNetAgentsCount;
        this.phpAgentsCount = phpAgentsCount;
    }

    public int getMachineAgentsCount() {
        return machineAgentsCount;
    }

    public int getJavaAgentsCount() {
        return javaAgentsCount;
    }

    public int getDotNetAgentsCount() {
        return dotNetAgentsCount;
    }

    public int getPhpAgentsCount() {
        return phpAgentsCount;
    }

    @Override
    public String toString() {
        // Produces one line such as { #Machine Agents: 2, #Java Agents: 5, #.NET Agents: 0, #PHP
        // Agents: 1 }, with the counts in constructor order.
        StringBuilder message = new StringBuilder();
        message.append("{ ");
        message.append("#Machine Agents: ").append(machineAgentsCount);
        message.append(", #Java Agents: ").append(javaAgentsCount);
        message.append(", #.NET Agents: ").append(dotNetAgentsCount);
        message.append(", #PHP Agents: ").append(phpAgentsCount);
        message.append(" }");
        return message.toString();
    }

}
