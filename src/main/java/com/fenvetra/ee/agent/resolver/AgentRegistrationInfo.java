/*
 * Holds the names an agent registers under: one or more application names, a tier (component) name
 * and a node name, plus a runtime directory and flags fixed at construction. Every constructor
 * funnels into the set-based one, which rejects a null set; the single-name forms wrap the name in
 * a new HashSet and skip a null name, leaving the set empty. The tier name can be replaced later,
 * and a node name supplied by the controller takes precedence over the configured one in the
 * getter, equals and hashCode. isFullAgentRegistrationInfoSpecified checks, per agent type,
 * whether enough names were configured to register.
 */
package com.fenvetra.ee.agent.resolver;

import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.util.string.StringOperations;

import java.util.HashSet;
import java.util.Set;

public class AgentRegistrationInfo {

    /**
     * Never null; kept as the very set instance the caller passed and returned as-is by
     * getApplicationNames, so changes made through either reference are seen here.
     */
    private final Set<String> applicationNames;
    /**
     * Volatile so that a tier name replaced through setApplicationComponentName is visible to
     * other threads reading it.
     */
    private volatile String applicationComponentName;
    /**
     * Configured node name; getApplicationComponentNodeName prefers nodeNameFromController when
     * that is non-null, but isFullAgentRegistrationInfoSpecified and toString read this field
     * directly.
     */
    private final String applicationComponentNodeName;
    private final String agentRuntimeDir;
    private final boolean forceAgentRegistrationConfig;
    private final boolean autoResolution;
    /**
     * Node name assigned by the controller; overrides the configured node name when set.
     */
    private String nodeNameFromController = null;
    
    private final boolean selfService;
	private final boolean deferredRegistration;
	private final boolean componentNameGenerated;
	/**
	 * May be null, since the shorter constructors pass null, and can be replaced later through
	 * setSelfServiceNameProvider.
	 */
	private ISelfServiceNameProvider selfServiceNameProvider;

    public AgentRegistrationInfo(String applicationName, String applicationComponentName,
            String applicationComponentNodeName, boolean forceAgentRegistrationConfig) {
        // Defaults: no runtime directory, every flag false and no self-service name provider.
        this(applicationName, applicationComponentName, applicationComponentNodeName, null,
                forceAgentRegistrationConfig, false, false, false, false, null);
    }
    
    public AgentRegistrationInfo(String applicationName, String applicationComponentName,
            String applicationComponentNodeName, String agentBaseDir, boolean forceAgentRegistrationConfig) {
        this(applicationName, applicationComponentName, applicationComponentNodeName, agentBaseDir,
                forceAgentRegistrationConfig, false, false, false, false, null);
    }

    public AgentRegistrationInfo(String applicationName, String applicationComponentName,
            String applicationComponentNodeName, String agentBaseDir, boolean forceAgentRegistrationConfig,
            boolean autoResolution, boolean selfService, boolean deferredRegistration, boolean componentNameGenerated,
            ISelfServiceNameProvider selfServiceNameProvider) {
        // A fresh mutable HashSet is created so the single name can be added after delegation; a
        // null applicationName leaves it empty, which makes getApplicationName return null and
        // isFullAgentRegistrationInfoSpecified return false.
        this(new HashSet<String>(), applicationComponentName, applicationComponentNodeName, agentBaseDir,
        		forceAgentRegistrationConfig, autoResolution, selfService, deferredRegistration, componentNameGenerated,
        		selfServiceNameProvider);
        if (applicationName != null) {
            applicationNames.add(applicationName);
        }
    }

    public AgentRegistrationInfo(Set<String> applicationNames, String applicationComponentName,
            String applicationComponentNodeName, String agentBaseDir, boolean forceAgentRegistrationConfig,
            boolean autoResolution, boolean selfService, boolean deferredRegistration, boolean componentNameGenerated,
            ISelfServiceNameProvider selfServiceNameProvider) {
        if (applicationNames == null) {
            throw new IllegalArgumentException("applicationNames must not be null");
        }
        this.applicationNames = applicationNames;
        this.applicationComponentName = applicationComponentName;
        this.applicationComponentNodeName = applicationComponentNodeName;
        this.agentRuntimeDir = agentBaseDir;
        this.forceAgentRegistrationConfig = forceAgentRegistrationConfig;
        this.autoResolution = autoResolution;
        this.selfService = selfService;
        this.deferredRegistration = deferredRegistration;
        this.componentNameGenerated = componentNameGenerated;
        this.selfServiceNameProvider = selfServiceNameProvider;
    }

    /**
     * Tells if more than one application name was specified.
     */
    public boolean isMultipleApplicationRegistration() {
        // Zero or one name gives false.
        return applicationNames.size() > 1;
    }

    /**
     * Returns the first application name, or null if there is none.
     */
    public String getApplicationName() {
        // Yields whichever name the set's iterator returns first; for a HashSet holding several
        // names that need not be the first one added, so use getApplicationNames when all names
        // matter.
        for (String applicationName : applicationNames) {
            return applicationName;
        }
        return null;
    }

    public Set<String> getApplicationNames() {
        return applicationNames;
    }

    public String getApplicationComponentName() {
        return applicationComponentName;
    }

    public String getApplicationComponentNodeName() {
        // Example: configured "node1" with controller-assigned "node7" gives "node7"; setting the
        // controller name back to null restores "node1".
        return nodeNameFromController == null ? applicationComponentNodeName : nodeNameFromController;
    }

    public void setApplicationComponentName(String applicationComponentName) {
        this.applicationComponentName = applicationComponentName;
    }

    /**
     * A null type gives false. Application, language and database agent types need at least one
     * application name, a tier and the configured node name; machine agent types need only an
     * application name and a tier. Example: names {"shop"}, tier "web", node null gives false for
     * APP_AGENT but true for MACHINE_AGENT. Any other type throws IllegalStateException.
     */
    public boolean isFullAgentRegistrationInfoSpecified(AgentType agentType) {
        if (agentType == null) {
            return false;
        }

        switch (agentType) {
        case APP_AGENT:
        case PHP_APP_AGENT:
        case NODEJS_APP_AGENT:
        case PYTHON_APP_AGENT:
        case RUBY_APP_AGENT:
        case DB_AGENT:
        case DB_COLLECTOR:
            // Checks the configured node field, so a node name set only by the controller does not
            // count here.
            return applicationNames.size() > 0 && applicationComponentName != null
                    && applicationComponentNodeName != null;
        case MACHINE_AGENT:
        case DOT_NET_MACHINE_AGENT:
        case PHP_MACHINE_AGENT:
        case NODEJS_MACHINE_AGENT:
            return applicationNames.size() > 0 && applicationComponentName != null;
        default:
            throw new IllegalStateException("Agent type " + agentType + " not supported");
        }
    }

    public boolean isForceAgentRegistrationConfig() {
        return forceAgentRegistrationConfig;
    }

    public boolean isAutoResolution() {
        return autoResolution;
    }

    public String getAgentRuntimeDir() {
        return agentRuntimeDir;
    }
    
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (obj instanceof AgentRegistrationInfo) {
            AgentRegistrationInfo other = (AgentRegistrationInfo) obj;
            // Compares the application name set, the tier and the effective node name (controller
            // value first); the directory, flags and provider are ignored, so instances differing
            // only in those are equal.
            return this.getApplicationNames().equals(other.getApplicationNames())
                    && (this.getApplicationComponentName() == null ? other.getApplicationComponentName() == null
                            : this.getApplicationComponentName().equals(other.getApplicationComponentName()))
                    && (this.getApplicationComponentNodeName() == null ? other.getApplicationComponentNodeName() == null
                            : this.getApplicationComponentNodeName().equals(other.getApplicationComponentNodeName()));
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Combines the same three values as equals: result = 37 * (37 * (37 * 17 + namesHash) +
        // tierHash) + nodeHash, with -1 standing in for a null tier or node. The tier and
        // controller node name can change after construction and the hash changes with them, so an
        // instance must not be changed while it is a key in a hash-based collection.
        int multiplier = 37;

        int result = 17;
        result = multiplier * result + this.getApplicationNames().hashCode();

        result = multiplier * result
                + (this.getApplicationComponentName() == null ? -1 : this.getApplicationComponentName().hashCode());

        result = multiplier * result
                + (this.getApplicationComponentNodeName() == null ? -1 : this
                        .getApplicationComponentNodeName().hashCode());

        return result;
    }
    
    /**
     * Leaves the configured node name untouched and sets the controller value that
     * getApplicationComponentNodeName returns while non-null; passing null brings the configured
     * name back.
     */
    public void setApplicationComponentNodeName(String nodeName) {
        this.nodeNameFromController = nodeName;
    }

	public String getApplicationNamesAsString() {
		return StringOperations.convertToCommaSeparateString(applicationNames);
	}

	public boolean isSelfService() {
		return selfService;
	}

	public boolean isDeferredRegistration() {
		return deferredRegistration;
	}

	public ISelfServiceNameProvider getSelfServiceNameProvider() {
		return selfServiceNameProvider;
	}

	public void setSelfServiceNameProvider(ISelfServiceNameProvider selfServiceNameProvider) {
		this.selfServiceNameProvider = selfServiceNameProvider;
	}

	public boolean isComponentNameGenerated() {
		return componentNameGenerated;
	}



    @Override
    public String toString() {
        // Prints the configured node field, not the controller-assigned node name.
        return "Agent registration [NodeName:" + this.applicationComponentNodeName + ", agentRuntimeDir:" + this.agentRuntimeDir + ", Tier:" +
                this.applicationComponentName + ", App:" + this.getApplicationNamesAsString();
    }
	
    
}
