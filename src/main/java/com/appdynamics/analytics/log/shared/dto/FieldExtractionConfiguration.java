/*
 * Base type for extraction settings; its field list is built by FieldExtractor.
 */
package com.appdynamics.analytics.log.shared.dto;

import com.appdynamics.analytics.log.shared.field.FieldExtractor;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class FieldExtractionConfiguration extends FieldConfiguration {

    private static final long serialVersionUID = 1L;

    @Override
    public List<FieldInfo> getFieldInfos() {
        // The set drops repeats and keeps first-seen order; FieldInfo declares no equals, so only
        // the same instance repeats.
        Set<FieldInfo> fields = new LinkedHashSet<FieldInfo>();
        FieldExtractor.addFieldsFromExtraction(this, fields);
        return new ArrayList<FieldInfo>(fields);
    }
}
