/*
 * Describes masking part of one field's text, either by repeating or replacing, over an index
 * range.
 */
package com.appdynamics.analytics.log.shared.dto;

import java.util.Collections;
import java.util.List;

public class MaskConfiguration extends FieldConfiguration {

    private static final long serialVersionUID = 1L;

    private MaskTypeDTO maskType;
    private String field;
    private String replaceString;
    /**
     * The indexes are stored as given, with no check that start is at most end or within the text.
     */
    private int startIndex;
    private int endIndex;

    public MaskTypeDTO getMaskType() {
        return maskType;
    }

    public String getField() {
        return field;
    }

    public String getReplaceString() {
        return replaceString;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    /**
     * Returns only the masked field name; getFieldInfos is left as the empty base list because no
     * type is kept. A null field gives a one-element list holding null.
     */
    @Override
    public List<String> getFieldNames() {
        return Collections.singletonList(field);
    }

    public MaskConfiguration() {
    }

    public MaskConfiguration(MaskTypeDTO maskType, String field, String replaceString, int startIndex, int endIndex) {
        this.maskType = maskType;
        this.field = field;
        this.replaceString = replaceString;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
    }
}
