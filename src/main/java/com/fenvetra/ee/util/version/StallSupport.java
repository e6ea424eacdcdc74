/*
 * Decides from an agent version string whether the agent supports dynamic stall, and main prints
 * that decision for a range of versions.
 */
package com.fenvetra.ee.util.version;

public class StallSupport {

    public static boolean agentSupportsDynamicStall(String agentVersionStr) {
    	if(agentVersionStr == null || agentVersionStr.length() == 0) {
    		return false;
    	}
    	AgentVersion v = new AgentVersion(agentVersionStr);
    	
    	if(v.getMajorRelease() < 3) {
    		return true;
    	}
    	if(v.getMajorRelease() == 3) {
    		if(v.getMinorRelease() <=6 ) {
    			return false;
    		} else if(v.getMinorRelease() == 7) {
    			// dynamic stall is supported from 3.7.23 on
    			return (v.getPointRelease() >= 23);
    		}
    	}
    	return true;
    	
    }
    
    public static void main(String[] args) {
    	
		for(int i=2;i<5;i++) {
			for(int j=0;j<10;j++) {
				for(int k=1;k<50;k++) {
					String version = i + "." + j + "." + k + ".0";
					System.out.println(version + " " + StallSupport.agentSupportsDynamicStall(version));
				}	
			}
			
		}
    	
    }
}
