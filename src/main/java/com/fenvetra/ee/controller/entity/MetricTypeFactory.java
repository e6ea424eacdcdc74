/*
 * Resolves a metric short name to a metric type by trying five type lookups in a fixed order. It
 * returns the first non-null match, or null when no lookup knows the name. When several lookups
 * know a name, the earlier one wins, so reordering the calls can change results.
 */
package com.fenvetra.ee.controller.entity;

import com.fenvetra.ee.controller.api.dto.IMetricType;
import com.fenvetra.ee.controller.beans.agent.bt.ExtraRequestMetricType;

public class MetricTypeFactory
{
    public static IMetricType getTypeByMetricName(String shortName)
    {
        IMetricType result = BTMetricType.getTypeByMetricName(shortName);
        if(result != null)
        {
            return result;
        }
         
        result = CaptureRequestMetricType.getTypeByMetricName(shortName);
         
        if(result != null)
        {
            return result;
        }
        result = ExtraRequestMetricType.getTypeByMetricName(shortName);
        
        if(result != null)
        {
            return result;
        }
        result = InfoPointMetricType.getTypeByMetricName(shortName);
        
        if(result != null)
        {
            return result;
        }
        
        result = BTMetricExtendedType.getTypeByMetricName(shortName);
        
        if(result != null)
        {
            return result;
        }
        
        return null;
    }
}
