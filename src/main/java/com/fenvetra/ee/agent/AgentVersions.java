package com.fenvetra.ee.agent;

import com.fenvetra.ee.util.version.AgentVersion;

public class AgentVersions {


    /**
     * The four constructor arguments are the components in the order they appear in the constant
     * name, so VERSION_3_4_2_0 is built from 3, 4, 2 and 0.
     */
    public static final AgentVersion VERSION_3_0_0_0 = new AgentVersion(3,0,0,0);
    public static final AgentVersion VERSION_3_2_0_0 = new AgentVersion(3,2,0,0);
    public static final AgentVersion VERSION_3_3_0_0 = new AgentVersion(3,3,0,0);
    public static final AgentVersion VERSION_3_4_0_0 = new AgentVersion(3,4,0,0);
    public static final AgentVersion VERSION_3_4_2_0 = new AgentVersion(3,4,2,0);
    public static final AgentVersion VERSION_3_4_3_0 = new AgentVersion(3,4,3,0);
    public static final AgentVersion VERSION_3_6_0_0 = new AgentVersion(3,6,0,0);
    public static final AgentVersion VERSION_3_7_0_0 = new AgentVersion(3,7,0,0);
    public static final AgentVersion VERSION_3_7_9_0 = new AgentVersion(3,7,9,0);
    public static final AgentVersion VERSION_3_8_0_0 = new AgentVersion(3,8,0,0);
    public static final AgentVersion VERSION_3_8_4_0 = new AgentVersion(3,8,4,0);
    public static final AgentVersion VERSION_3_9_0_0 = new AgentVersion(3,9,0,0);
    public static final AgentVersion VERSION_4_0_0_0 = new AgentVersion(4,0,0,0);
    public static final AgentVersion VERSION_4_1_0_0 = new AgentVersion(4,1,0,0);
    public static final AgentVersion VERSION_4_2_0_0 = new AgentVersion(4,2,0,0);
    public static final AgentVersion VERSION_4_3_0_0 = new AgentVersion(4,3,0,0);
    public static final AgentVersion VERSION_4_4_0_0 = new AgentVersion(4,4,0,0);
    public static final AgentVersion VERSION_4_5_0_0 = new AgentVersion(4,5,0,0);
}
