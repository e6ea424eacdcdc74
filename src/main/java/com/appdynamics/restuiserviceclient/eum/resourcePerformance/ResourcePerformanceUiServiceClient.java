package com.appdynamics.restuiserviceclient.eum.resourcePerformance;

import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;
import com.appdynamics.ui.api.eum.resourcePerformance.BrowserResourceRecord;
import com.appdynamics.ui.api.eum.resourcePerformance.EUMResourceDataQuery;
import com.appdynamics.ui.api.eum.resourcePerformance.EUMResourceListQuery;
import com.appdynamics.ui.api.eum.resourcePerformance.ResourceCountsInfo;
import com.appdynamics.ui.api.eum.resourcePerformance.TopNPage;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * REST API client for resource performance UI service.
 */
public class ResourcePerformanceUiServiceClient extends AControllerRestServiceClient
{

    public ResourcePerformanceUiServiceClient(ControllerInfo controllerInfo)
    {
        super(controllerInfo);
    }

    /**
     * Public and per instance, so any caller that reconfigures this mapper changes how every query
     * in this client is serialized.
     */
    public ObjectMapper objectMapper = new ObjectMapper();

    @Override
    public String getServiceUrl()
    {
        // All methods below post to relative paths under this service name, so changing it affects
        // every call.
        return "resourcePerformanceUiService";
    }

    /**
     * Get the list of pages by slowness
     * 
     * @param query
     *            The query object
     * @param limit
     *            The maximum number of entries to return
     * @param source
     *            The source of data
     * @return An array of TopN pages structure
     * @throws JsonProcessingException
     */
    public TopNPage[] getSlowestPages(EUMResourceDataQuery query, int limit, String source) throws JsonProcessingException
    {
        // The query is turned into a JSON string before the request is made, so a
        // JsonProcessingException is thrown with nothing sent. limit and source are concatenated
        // in without URL encoding: limit 10 gives "getSlowestPages?limit=10&source=" followed by
        // source as given, and a null source becomes the text "null".
        TopNPage[] slowestPages = readPostUrl("getSlowestPages?limit=" + limit + "&source=" + source, this.objectMapper.writeValueAsString(query),
                new TopNPage[0]);
        return slowestPages;
    }

    /**
     * Get the list of pages by slowness, using the service's default limit and source.
     * 
     * @param query
     *            The query object
     * @return An array of TopN pages structure
     * @throws JsonProcessingException
     */
    public TopNPage[] getSlowestPages(EUMResourceDataQuery query) throws JsonProcessingException
    {
        // With no query string the service chooses the limit and source. The empty array fixes the
        // result type as TopNPage[].
        TopNPage[] slowestPages = readPostUrl("getSlowestPages", this.objectMapper.writeValueAsString(query), new TopNPage[0]);
        return slowestPages;
    }

    /**
     * Get the list of pages by size
     * 
     * @param query
     *            The query object
     * @param limit
     *            The maximum number of entries to return
     * @param source
     *            The source of data
     * @return An array of TopN pages structure
     * @throws JsonProcessingException
     */
    public TopNPage[] getLargestPages(EUMResourceDataQuery query, int limit, String source) throws JsonProcessingException
    {
        // Same query string rule as getSlowestPages: limit 5 gives
        // "getLargestPages?limit=5&source=" plus the unencoded source.
        TopNPage[] largestPages = readPostUrl("getLargestPages?limit=" + limit + "&source=" + source, this.objectMapper.writeValueAsString(query),
                new TopNPage[0]);
        return largestPages;
    }

    /**
     * Get the list of pages by size, using the service's default limit and source.
     * 
     * @param query
     *            The query object
     * @return An array of TopN pages structure
     * @throws JsonProcessingException
     */
    public TopNPage[] getLargestPages(EUMResourceDataQuery query) throws JsonProcessingException
    {
        // No limit or source is sent; the service defaults apply.
        TopNPage[] largestPages = readPostUrl("getLargestPages", this.objectMapper.writeValueAsString(query), new TopNPage[0]);
        return largestPages;
    }

    
    /**
     * Get the list of domains by slowness
     * 
     * @param query
     *            The query object
     * @param limit
     *            The maximum number of entries to return
     * @param source
     *            The source of data
     * @return An array of TopN pages or domains structure
     * @throws JsonProcessingException
     */
    public TopNPage[] getSlowestDomains(EUMResourceDataQuery query, int limit, String source) throws JsonProcessingException
    {
        // Domains come back in the same TopNPage shape as pages. limit and source are appended
        // unencoded.
        TopNPage[] slowestDomains = readPostUrl("getSlowestDomains?limit=" + limit + "&source=" + source, this.objectMapper.writeValueAsString(query),
                new TopNPage[0]);
        return slowestDomains;
    }

    /**
     * Get the list of domains by slowness, using the service's default limit and source.
     * 
     * @param query
     *            The query object
     * @return An array of TopN pages or domains structure
     * @throws JsonProcessingException
     */
    public TopNPage[] getSlowestDomains(EUMResourceDataQuery query) throws JsonProcessingException
    {
        // Defaults variant; only the path differs from getSlowestPages(query).
        TopNPage[] slowestDomains = readPostUrl("getSlowestDomains", this.objectMapper.writeValueAsString(query), new TopNPage[0]);
        return slowestDomains;
    }

    /**
     * Get the list of Domains by size
     * 
     * @param query
     *            The query object
     * @param limit
     *            The maximum number of entries to return
     * @param source
     *            The source of data
     * @return An array of TopN pages or domains structure
     * @throws JsonProcessingException
     */
    public TopNPage[] getLargestDomains(EUMResourceDataQuery query, int limit, String source) throws JsonProcessingException
    {
        // limit and source go into the query string unencoded, so a source containing "&" or "="
        // would change the parameters.
        TopNPage[] largestDomains = readPostUrl("getLargestDomains?limit=" + limit + "&source=" + source, this.objectMapper.writeValueAsString(query),
                new TopNPage[0]);
        return largestDomains;
    }

    /**
     * Get the list of Domains by size, using the service's default limit and source.
     * 
     * @param query
     *            The query object
     * @return An array of TopN pages or domains structure
     * @throws JsonProcessingException
     */
    public TopNPage[] getLargestDomains(EUMResourceDataQuery query) throws JsonProcessingException
    {
        // Defaults variant of getLargestDomains; no query string is added.
        TopNPage[] largestDomains = readPostUrl("getLargestDomains", this.objectMapper.writeValueAsString(query), new TopNPage[0]);
        return largestDomains;
    }

    /**
     * Get the list of Resource Types by slowness
     * 
     * @param query
     *            The query object
     * @param limit
     *            The maximum number of entries to return
     * @param source
     *            The source of data
     * @return An array of Resource Types structure
     * @throws JsonProcessingException
     */
    public TopNPage[] getSlowestResourceTypes(EUMResourceDataQuery query, int limit, String source) throws JsonProcessingException
    {
        // Resource types also reuse TopNPage. limit 20 gives
        // "getSlowestResourceTypes?limit=20&source=" plus source.
        TopNPage[] slowestResourcesTypes = readPostUrl("getSlowestResourceTypes?limit=" + limit + "&source=" + source,
                this.objectMapper.writeValueAsString(query), new TopNPage[0]);
        return slowestResourcesTypes;
    }

    /**
     * Get the list of Resource Types by slowness, using the service's default limit and source.
     * 
     * @param query
     *            The query object
     * @return An array of Resource Types structure
     * @throws JsonProcessingException
     */
    public TopNPage[] getSlowestResourceTypes(EUMResourceDataQuery query) throws JsonProcessingException
    {
        // Defaults variant; the service picks limit and source.
        TopNPage[] slowestResourcesTypes = readPostUrl("getSlowestResourceTypes", this.objectMapper.writeValueAsString(query), new TopNPage[0]);
        return slowestResourcesTypes;
    }

    /**
     * Get the list of Resource Types by size
     * 
     * @param query
     *            The query object
     * @param limit
     *            The maximum number of entries to return
     * @param source
     *            The source of data
     * @return An array of Resource Types structure
     * @throws JsonProcessingException
     */
    public TopNPage[] getLargestResourceTypes(EUMResourceDataQuery query, int limit, String source) throws JsonProcessingException
    {
        // Same unencoded limit and source rule as the other limited lookups.
        TopNPage[] largestResourceTypes = readPostUrl("getLargestResourceTypes?limit=" + limit + "&source=" + source,
                this.objectMapper.writeValueAsString(query), new TopNPage[0]);
        return largestResourceTypes;
    }

    /**
     * Get the list of Resource Types by size, using the service's default limit and source.
     * 
     * @param query
     *            The query object
     * @return An array of Resource Types structure
     * @throws JsonProcessingException
     */
    public TopNPage[] getLargestResourceTypes(EUMResourceDataQuery query) throws JsonProcessingException
    {
        // Defaults variant of getLargestResourceTypes.
        TopNPage[] largestResourceTypes = readPostUrl("getLargestResourceTypes", this.objectMapper.writeValueAsString(query), new TopNPage[0]);
        return largestResourceTypes;
    }

    /**
     * Get the counts of Page, Domain and Resource types.
     * 
     * @param query
     *            The query object
     * @return The counts of Page, Domain and Resource types
     * @throws JsonProcessingException
     */
    public ResourceCountsInfo getResourceCountsInfo(EUMResourceDataQuery query) throws JsonProcessingException
    {
        // Counts come back as a single object, so the type argument is a ResourceCountsInfo
        // instance rather than an array.
        return this.readPostUrl("getResourceCountsInfo", this.objectMapper.writeValueAsString(query), new ResourceCountsInfo());

    }

    /**
     * get the list of all pages
     * 
     * @param query
     *            The query Object
     * @return An array of all pages
     * @throws JsonProcessingException
     */
    public TopNPage[] getAllPages(EUMResourceDataQuery query) throws JsonProcessingException
    {
        // Unlike the top-N lookups, no limit is sent, so the size of the result depends only on
        // the query and the service.
        return this.readPostUrl("getAllPages", this.objectMapper.writeValueAsString(query), new TopNPage[0]);

    }

    /**
     * get the list of all domains
     * 
     * @param query
     *            The query Object
     * @return An array of all domains
     * @throws JsonProcessingException
     */
    public TopNPage[] getAllDomains(EUMResourceDataQuery query) throws JsonProcessingException
    {
        // No limit parameter; the list size is set by the query and the service.
        return this.readPostUrl("getAllDomains", this.objectMapper.writeValueAsString(query), new TopNPage[0]);

    }

    /**
     * get the list of all resource types
     * 
     * @param query
     *            The query Object
     * @return An array of all resource types
     * @throws JsonProcessingException
     */
    public TopNPage[] getAllResourceTypes(EUMResourceDataQuery query) throws JsonProcessingException
    {
        // No limit parameter; the list size is set by the query and the service.
        return this.readPostUrl("getAllResourceTypes", this.objectMapper.writeValueAsString(query), new TopNPage[0]);

    }

    /**
     * get the generic resource list
     * 
     * @param query
     *            The query Object
     * @return An array of resource records
     * @throws JsonProcessingException
     */
    public BrowserResourceRecord[] getResourceList(EUMResourceListQuery query) throws JsonProcessingException
    {
        // This is the only method here that takes EUMResourceListQuery and reads
        // BrowserResourceRecord entries instead of TopNPage.
        return this.readPostUrl("getResourceList", this.objectMapper.writeValueAsString(query), new BrowserResourceRecord[0]);

    }

}
