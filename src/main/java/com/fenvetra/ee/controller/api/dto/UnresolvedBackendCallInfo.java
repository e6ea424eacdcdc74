/*
 * Describes a backend exit call, persisted through APersistentObject, and the target it resolves
 * to: a tier through applicationComponentId or another application through
 * destinationApplicationId. The static factories either build an info with a given id and
 * resolution info and then set one target id, or build one info per NodeResolutionInfo in a given
 * application. The copy constructor copies id and version, then every other field through
 * copyFieldsTo. toUnresolvedString and getCrossAppResolvedString produce the text forms for an
 * unresolved backend and for an application target.
 */
package com.fenvetra.ee.controller.api.dto;

public class UnresolvedBackendCallInfo extends APersistentObject
{
    private static final long serialVersionUID = 1L;

    /**
     * Target tier id, set by createBackendResolvedToTier; it stays 0 unless a setter writes it.
     */
    private long applicationComponentId;
    private long applicationComponentNodeId;
    private long applicationId;
    private long createdOn;
    /**
     * Target application id, set by createBackendResolvedToApp; it stays 0 unless a setter writes
     * it.
     */
    private long destinationApplicationId;
    private String discovered;
    private String displayName;
    /**
     * Name-value pairs that describe the call. The varargs constructor stores the array it
     * receives, so later changes the caller makes to that array show up here.
     */
    private NameValuePair[] metaInfo;
    private NodeResolutionInfo resolutionInfo;
    private NameValuePair[] visualizationProperties;

    /**
     * toUnresolvedString places the id between this prefix and the suffix below, so both must stay
     * in step with any code that parses that text.
     */
    private static final String UNRESOLVED_PREFIX = "{[UNRESOLVED][";
    private static final String UNRESOLVED_SUFFIX = "]}";
    private static final String CROSS_APP_PREFIX = "App:";

    public UnresolvedBackendCallInfo()
    {
    }

    /**
     * Sets only the id; every other field keeps its default.
     */
    public UnresolvedBackendCallInfo(long id)
    {
        setId(id);
    }

    public UnresolvedBackendCallInfo(long id, NodeResolutionInfo resolutionInfo)
    {
        setId(id);
        setResolutionInfo(resolutionInfo);
    }

    /**
     * Leaves the id unset. When this is called with no metaInfo arguments, Java passes an empty
     * array, so metaInfo is empty rather than null.
     */
    public UnresolvedBackendCallInfo(NodeResolutionInfo resolutionInfo, long applicationId, NameValuePair... metaInfo)
    {
        setResolutionInfo(resolutionInfo);
        setApplicationId(applicationId);
        setMetaInfo(metaInfo);
    }

    /**
     * A field-by-field copy of the given call info; the arrays are shared.
     */
    public UnresolvedBackendCallInfo(UnresolvedBackendCallInfo other)
    {
        // copyFieldsTo does not touch the id or the version, so both are copied here first through
        // the APersistentObject accessors; without these lines the copy would keep default values
        // for them.
        setId(other.getId());
        setVersion(other.getVersion());
        // Runs on other and writes into this, which lets it read the private fields of other
        // directly.
        other.copyFieldsTo(this);
    }

    /**
     * The text that stands for this backend in metric names until it is resolved, e.g.
     * "{[UNRESOLVED][118]}".
     */
    public String toUnresolvedString()
    {
        return UNRESOLVED_PREFIX + getId() + UNRESOLVED_SUFFIX;
    }

    /**
     * The text that names another application as the target of an exit call, e.g. "App:42".
     */
    public static String getCrossAppResolvedString(long applicationId)
    {
        return CROSS_APP_PREFIX + applicationId;
    }

    /**
     * Resolves backend backendId to tier applicationComponentId; destinationApplicationId and the
     * remaining fields keep their defaults.
     */
    public static UnresolvedBackendCallInfo createBackendResolvedToTier(long backendId, long applicationComponentId,
                                                                        NodeResolutionInfo resolutionInfo)
    {
        UnresolvedBackendCallInfo info = new UnresolvedBackendCallInfo(backendId, resolutionInfo);
        info.setApplicationComponentId(applicationComponentId);
        return info;
    }

    /**
     * Resolves backend backendId to application destinationApplicationId; applicationComponentId
     * and the remaining fields keep their defaults.
     */
    public static UnresolvedBackendCallInfo createBackendResolvedToApp(long backendId, long destinationApplicationId,
                                                                       NodeResolutionInfo resolutionInfo)
    {
        UnresolvedBackendCallInfo info = new UnresolvedBackendCallInfo(backendId, resolutionInfo);
        info.setDestinationApplicationId(destinationApplicationId);
        return info;
    }

    /**
     * One new call info per resolution info, all in the given application. A null array gives an
     * empty array.
     */
    public static UnresolvedBackendCallInfo[] getCallsFromNodeResolutionInfos(long applicationId,
                                                                            NodeResolutionInfo[] resolutionInfos)
    {
        if (resolutionInfos == null)
        {
            return new UnresolvedBackendCallInfo[0];
        }
        // The result has the same length and order as the input, so calls[i] belongs to
        // resolutionInfos[i]; an empty input gives an empty result.
        UnresolvedBackendCallInfo[] calls = new UnresolvedBackendCallInfo[resolutionInfos.length];
        for (int i = 0; i < resolutionInfos.length; i++)
        {
            // Each new info has no id and no metaInfo, and a null element in resolutionInfos is
            // stored as a null resolution info.
            calls[i] = new UnresolvedBackendCallInfo();
            calls[i].setApplicationId(applicationId);
            calls[i].setResolutionInfo(resolutionInfos[i]);
        }
        return calls;
    }

    /**
     * Copies every field except id and version. The resolutionInfo object is also shared by
     * reference, so changing it through one info changes it for the other. A field added to this
     * class must also be copied here.
     */
    private void copyFieldsTo(UnresolvedBackendCallInfo target)
    {
        target.setApplicationComponentId(this.applicationComponentId);
        target.setApplicationComponentNodeId(this.applicationComponentNodeId);
        target.setApplicationId(this.applicationId);
        target.setCreatedOn(this.createdOn);
        target.setDestinationApplicationId(this.destinationApplicationId);
        target.setDiscovered(this.discovered);
        target.setDisplayName(this.displayName);
        target.setMetaInfo(this.metaInfo);
        target.setResolutionInfo(this.resolutionInfo);
        target.setVisualizationProperties(this.visualizationProperties);
    }

    public long getApplicationComponentId()
    {
        return applicationComponentId;
    }

    public void setApplicationComponentId(long applicationComponentId)
    {
        this.applicationComponentId = applicationComponentId;
    }

    public long getApplicationComponentNodeId()
    {
        return applicationComponentNodeId;
    }

    public void setApplicationComponentNodeId(long applicationComponentNodeId)
    {
        this.applicationComponentNodeId = applicationComponentNodeId;
    }

    public long getApplicationId()
    {
        return applicationId;
    }

    public void setApplicationId(long applicationId)
    {
        this.applicationId = applicationId;
    }

    public long getCreatedOn()
    {
        return createdOn;
    }

    public void setCreatedOn(long createdOn)
    {
        this.createdOn = createdOn;
    }

    public long getDestinationApplicationId()
    {
        return destinationApplicationId;
    }

    public void setDestinationApplicationId(long destinationApplicationId)
    {
        this.destinationApplicationId = destinationApplicationId;
    }

    public String getDiscovered()
    {
        return discovered;
    }

    public void setDiscovered(String discovered)
    {
        this.discovered = discovered;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }

    public NameValuePair[] getMetaInfo()
    {
        return metaInfo;
    }

    public void setMetaInfo(NameValuePair[] metaInfo)
    {
        this.metaInfo = metaInfo;
    }

    public NodeResolutionInfo getResolutionInfo()
    {
        return resolutionInfo;
    }

    public void setResolutionInfo(NodeResolutionInfo resolutionInfo)
    {
        this.resolutionInfo = resolutionInfo;
    }

    public NameValuePair[] getVisualizationProperties()
    {
        return visualizationProperties;
    }

    public void setVisualizationProperties(NameValuePair[] visualizationProperties)
    {
        this.visualizationProperties = visualizationProperties;
    }
}
