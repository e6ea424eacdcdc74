package com.fenvetra.ee.metrics.boot;

import com.fenvetra.ee.util.collections.EqualsUtil;

import java.util.Iterator;
import java.util.List;

/**
 * Describes a category path for a metric. Monitors generate metric data and this metric data
 * can map onto categories in various ways. This class describes the full metric path for a metric.
 * 
 */
public class CategoryNav  {
    private String monitorName;
    private CategoryPath categoryPath;

    public CategoryNav(String monitorName) {
        this.monitorName = monitorName;
        this.categoryPath = new CategoryPath();
    }

    /**
     * Add a metric link to the metric path.
     */
    public void addMetricLink(CategoryLink categoryLink) {
        this.categoryPath.add(categoryLink);
    }

    /**
     * Add a metric link to the metric path.
     */
    public void addMetricLink(String categoryName) {
        this.categoryPath.add(new CategoryLink(categoryName));
    }

    /**
     * Add a metric link to the metric path.
     */
    public void addMetricLink(String categoryName, String instanceName) {
        this.categoryPath.add(new CategoryLink(categoryName, instanceName));
    }

    /**
     * Get the name of the monitor that generated this metric.
     */
    public String getMonitorName() {
        return this.monitorName;
    }

    /**
     * Set the name of the monitor that generated this metric.
     */
    public void setMonitorName(String monitorName) {
        this.monitorName = monitorName;
    }

    /**
     * Get the metric path.
     */
    public List<CategoryLink> getMetricPath() {
        // Returns the live path, not a copy, so changes made through it alter this nav and its
        // equals and hashCode.
        return this.categoryPath;
    }

    /**
     * Get the name of the last category in the path.
     */
    public String getLastCategoryName() {
        CategoryLink categoryLink = this.categoryPath.getLast();
        // Returns null when getLast gives no link.
        if (categoryLink != null) {
            return categoryLink.getCategory();
        }
        return null;
    }

    /**
     * Get the name of the instance of the last category in the path.
     */
    public String getLastInstanceName() {
        CategoryLink categoryLink = this.categoryPath.getLast();
        if (categoryLink != null) {
            return categoryLink.getInstanceName();
        }
        return null;
    }

    /**
     * Get a CategoryNav with the last CategoryLink removed.
     */
    public CategoryNav getNavWithoutLastLink() {
        // For 3 links this copies indices 0 and 1; an empty or single-link path gives a copy with
        // no links. The copied links are shared, not cloned.
        CategoryNav copy = new CategoryNav(this.monitorName);
        for (int i = 0; i < (this.categoryPath.size() - 1); i++) {
            if (i < this.categoryPath.size()) {
                CategoryLink link = this.categoryPath.get(i);
                copy.addMetricLink(link);
            }
        }
        return copy;
    }

    /**
     * Create a copy of this CategoryNav.
     */
    public CategoryNav cloneNav() {
        // Shallow copy: the new path holds the same CategoryLink objects, so changing a link shows
        // in both navs.
        CategoryNav copy = new CategoryNav(this.monitorName);
        for (int i = 0; i < this.categoryPath.size(); i++) {
            if (i < this.categoryPath.size()) {
                CategoryLink link = this.categoryPath.get(i);
                copy.addMetricLink(link);
            }
        }
        return copy;
    }

    /**
     * Return true if the objects are of the same type and contain the same data.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof CategoryNav)) {
            return false;
        }
        CategoryNav other = (CategoryNav) obj;
        // Two null monitor names count as equal.
        return (this.monitorName == null ? other.getMonitorName() == null : this.monitorName.equals(other.getMonitorName()))
                && EqualsUtil.safeCompareCollections(this.categoryPath, other.getMetricPath());
    }
    
    @Override
    public int hashCode() {
        int result;
        // Uses the same two fields as equals, combined with the usual factor of 31.
        result = (monitorName !=null ? monitorName.hashCode() : 0);
        result = 31 * result + (categoryPath !=null ? categoryPath.hashCode() : 0);
        return result;
    }
    
    /**
     * Each part is followed by "|". Example: monitor "M" with links A and B gives
     * "M|A-rep|B-rep|". A null monitor name is left out.
     */
    public String getStringRepresentation(){
        StringBuilder sb = new StringBuilder(150);
        if(this.monitorName != null){
            sb.append(this.monitorName).append("|");
        }
        for(CategoryLink link : categoryPath){
            sb.append(link.getStringRepresentation()).append("|");
        }
        return sb.toString();
    }

    /**
     * Get a string representation of the metric, meant for debugging purposes.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // For debugging only; a null monitor name prints as "null".
        sb.append("Metric Generated by Monitor[").append(this.monitorName).append("]\n\n");
        sb.append("Metric Path-");

        Iterator<CategoryLink> outerIt = this.categoryPath.iterator();
        while (outerIt.hasNext()) {
            CategoryLink metricLink = outerIt.next();
            sb.append(metricLink).append("|");
        }
        return sb.toString();
    }
}
