/*
 * Holds the data an agent uses to resolve its exit calls to backends, as a serializable value
 * object with getters and setters. Two kinds of resolution data each have a plain array field and
 * a CompressedObject field. Nothing here ties the plain and compressed forms together or requires
 * only one of them to be set. The federated list is the only field kept non-null.
 */
package com.fenvetra.ee.rest.controller.request;

import com.fenvetra.ee.controller.api.dto.UnresolvedBackendCallInfo;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.federation.FederatedResolvedBackendResolution;
import com.fenvetra.ee.util.compress.CompressedObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * How an agent resolves its exit calls: the known backends (plain or, for agents supporting it,
 * compressed), the backends of calls across applications and the backends resolved through
 * federation.
 */
public class ExitCallInfo implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * The plain arrays may be null; the setters store them without copying.
     */
    private UnresolvedBackendCallInfo[] resolutionInfo;
    private UnresolvedBackendCallInfo[] crossAppResolutionInfo;
    /**
     * Compressed forms of the two arrays above; null when not used.
     */
    private CompressedObject compressedResolutionInfo;
    private CompressedObject compressedCrossAppResolutionInfo;
    /**
     * Starts empty, and its setter swaps null for a new empty list, so
     * getFederatedResolvedBackends does not return null.
     */
    private List<FederatedResolvedBackendResolution> federatedResolvedBackends = new ArrayList<>();

    public UnresolvedBackendCallInfo[] getResolutionInfo()
    {
        return resolutionInfo;
    }

    public void setResolutionInfo(UnresolvedBackendCallInfo[] resolutionInfo)
    {
        this.resolutionInfo = resolutionInfo;
    }

    public UnresolvedBackendCallInfo[] getCrossAppResolutionInfo()
    {
        return crossAppResolutionInfo;
    }

    public void setCrossAppResolutionInfo(UnresolvedBackendCallInfo[] crossAppResolutionInfo)
    {
        this.crossAppResolutionInfo = crossAppResolutionInfo;
    }

    public CompressedObject getCompressedResolutionInfo()
    {
        return compressedResolutionInfo;
    }

    public void setCompressedResolutionInfo(CompressedObject compressedResolutionInfo)
    {
        this.compressedResolutionInfo = compressedResolutionInfo;
    }

    public CompressedObject getCompressedCrossAppResolutionInfo()
    {
        return compressedCrossAppResolutionInfo;
    }

    public void setCompressedCrossAppResolutionInfo(CompressedObject compressedCrossAppResolutionInfo)
    {
        this.compressedCrossAppResolutionInfo = compressedCrossAppResolutionInfo;
    }

    public List<FederatedResolvedBackendResolution> getFederatedResolvedBackends()
    {
        return federatedResolvedBackends;
    }

    public void setFederatedResolvedBackends(List<FederatedResolvedBackendResolution> federatedResolvedBackends)
    {
        this.federatedResolvedBackends = federatedResolvedBackends == null
                ? new ArrayList<FederatedResolvedBackendResolution>() : federatedResolvedBackends;
    }

    @Override
    public String toString()
    {
        // Prints the arrays element by element. For the compressed resolution info it shows only
        // whether it is present, not its content, and it leaves out the compressed cross-app info.
        return "ExitCallInfo{resolutionInfo=" + Arrays.toString(resolutionInfo) + ", crossAppResolutionInfo="
                + Arrays.toString(crossAppResolutionInfo) + ", compressed=" + (compressedResolutionInfo != null)
                + ", federatedResolvedBackends=" + federatedResolvedBackends + "}";
    }
}
