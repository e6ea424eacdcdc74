/*
 * Turns a resource-timing snapshot into the data the UI shows: a summary, a list of domains, a
 * list of resources and a list of resource-type filter options. The snapshot constructor builds
 * the filter options sorted by count with highest first, each carrying a UI display name. It
 * converts each domain into a ResourceTimingDomains with a DNS display string, copies the resource
 * array into a resizable list, and then rewrites each resource's type to its UI name in place. The
 * second constructor stores prebuilt lists with no conversion at all.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.web.resourceTiming;

import com.appdynamics.eumcloud.browserevent.dto.EUMCloudEventResTimeDomain;
import com.appdynamics.eumcloud.browserevent.dto.EUMCloudEventResTimeResource;
import com.appdynamics.eumcloud.browserevent.dto.EUMCloudEventResTimeSnapshot;
import com.appdynamics.eumcloud.browserevent.dto.EUMCloudEventResTimeSummary;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.controllerWeb.util.ResourceTypeNames;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

@UiCodeGen
@TSCodeGen(exclude = true)
public class ResourceTimingData
{
    private EUMCloudEventResTimeSummary summary;
    private List<ResourceTimingDomains> domains;
    private List<EUMCloudEventResTimeResource> resources;
    /**
     * When built from a snapshot, these are in descending order of count, and each option holds
     * the UI name, the raw type and that count.
     */
    private List<ResourceTypeFilterOption> resourceTypeOptionsList;

    public ResourceTimingData(EUMCloudEventResTimeSnapshot eumCloudEventResTimeSnapshot) {
        this.summary = eumCloudEventResTimeSnapshot.getSummary();
        this.resourceTypeOptionsList =  parseTypesToTypeOptionList(eumCloudEventResTimeSnapshot.getResourceTypeCount());
        this.domains = parseDomainsToDomainList(eumCloudEventResTimeSnapshot.getDomains());
        // The new list is resizable, but its elements are the snapshot's own resource objects, so
        // the type rewrite below changes them in the snapshot as well.
        this.resources = new ArrayList<>(Arrays.asList(eumCloudEventResTimeSnapshot.getResources()));
        // After this, resources carry UI type names while the filter options still keep each raw
        // type beside its UI name.
        updateTypeToUITypeName(resources);
    }

    /**
     * Sorts the type-to-count entries by count with a raw comparator, copies them into a
     * LinkedHashMap to fix that order, and then emits one option per type. For example, {img:7,
     * css:3, js:3} becomes img(7) first. The two count-3 types follow in their entry-set order,
     * because Collections.sort is stable.
     */
    private ArrayList<ResourceTypeFilterOption> parseTypesToTypeOptionList(Map<String, Integer> types) {
        ArrayList<ResourceTypeFilterOption> typeOptionList = new ArrayList<>();
        List<Map.Entry> list = new LinkedList(types.entrySet());
        // sort by count, highest first
        Collections.sort(list, new Comparator()
        {
            @Override
            public int compare(Object o1, Object o2) {
                // Comparing o2 against o1 reverses natural order, so larger counts come first. A
                // null count would throw here.
                return ((Comparable) ((Map.Entry) (o2)).getValue())
                        .compareTo(((Map.Entry) (o1)).getValue());
            }
        });

        // The LinkedHashMap keeps the sorted insertion order for the loop below. Keys come from a
        // map, so none is replaced.
        Map sortTypesMap = new LinkedHashMap();
        for (Iterator it = list.iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry) it.next();
            sortTypesMap.put(entry.getKey(), entry.getValue());
        }

        for (Object keyType : sortTypesMap.keySet()) {
            String originalType = keyType.toString();
            String UITypeName =  ResourceTypeNames.getUITypeName(originalType);
            // The count is unboxed from Integer to int.
            typeOptionList.add(new ResourceTypeFilterOption(UITypeName, originalType, ((Integer)sortTypesMap.get(keyType)).intValue()));
        }
        return typeOptionList;
    }

    /**
     * Builds one entry per domain in the map's values() iteration order. A negative DNS time is
     * shown as "N/A", so dns 12 gives "12" while dns -1 gives "N/A". The raw DNS number is passed
     * in both cases.
     */
    private ArrayList<ResourceTimingDomains> parseDomainsToDomainList(Map<String, EUMCloudEventResTimeDomain> domains) {
           ArrayList<ResourceTimingDomains> domainList = new ArrayList<>();
           for(EUMCloudEventResTimeDomain eumDomain : domains.values()) {
               if(eumDomain.getDns() >= 0) {
                   domainList.add(new ResourceTimingDomains(eumDomain.getName(), eumDomain.getHit(), eumDomain.getTotalTime(), eumDomain.getAverageTime(), eumDomain.getDns(), String.valueOf(eumDomain.getDns()), eumDomain.getDomainGroup()));
               } else {
                   domainList.add(new ResourceTimingDomains(eumDomain.getName(), eumDomain.getHit(), eumDomain.getTotalTime(), eumDomain.getAverageTime(), eumDomain.getDns(), "N/A", eumDomain.getDomainGroup()));
               }
           }
        return domainList;
    }

    /**
     * Mutates each resource in place and returns nothing. Running it twice would look up the UI
     * name of a name that is already a UI name.
     */
    private void updateTypeToUITypeName(List<EUMCloudEventResTimeResource> resourcesList) {
        for(EUMCloudEventResTimeResource resource : resourcesList) {
            resource.setResourceType(ResourceTypeNames.getUITypeName(resource.getResourceType()));
        }
    }

    /**
     * Stores the given lists as they are, without sorting or type-name mapping.
     */
    public ResourceTimingData(EUMCloudEventResTimeSummary summary, ArrayList<ResourceTimingDomains> domains, ArrayList<EUMCloudEventResTimeResource> resources, ArrayList<ResourceTypeFilterOption> resourceTypeOptionsList) {
        this.summary = summary;
        this.domains = domains;
        this.resources = resources;
        this.resourceTypeOptionsList = resourceTypeOptionsList;
    }

    public EUMCloudEventResTimeSummary getSummary() {
        return summary;
    }

    public void setSummary(EUMCloudEventResTimeSummary summary) {
        this.summary = summary;
    }

    public List<ResourceTimingDomains> getDomains() {
        return domains;
    }

    /**
     * Takes an ArrayList even though the getter returns a List.
     */
    public void setDomains(ArrayList<ResourceTimingDomains> domains) {
        this.domains = domains;
    }

    public List<EUMCloudEventResTimeResource> getResources() {
        return resources;
    }

    public void setResources(ArrayList<EUMCloudEventResTimeResource> resources) {
        this.resources = resources;
    }

    public List<ResourceTypeFilterOption> getResourceTypeOptionsList() {
        return resourceTypeOptionsList;
    }

    /**
     * This is the only setter for resourceTypeOptionsList, despite its name.
     */
    public void setInitiatorTypeFilter(ArrayList<ResourceTypeFilterOption> resourceTypeOptionsList) {
        this.resourceTypeOptionsList = resourceTypeOptionsList;
    }
}
