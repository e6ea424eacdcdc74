/*
 * Carries an Elasticsearch significant-terms result for one field: the document count, and the
 * terms as raw Jackson JsonNode values that are left unparsed. The constructor fixes both, and the
 * list is kept as passed.
 */
package com.appdynamics.analytics.shared.rest.dto.elasticsearch;

import com.fasterxml.jackson.databind.JsonNode;
import java.io.Serializable;
import java.util.List;

public class SignificantTermsField implements Serializable {

    private static final long serialVersionUID = 1L;

    private long docCount;
    private List<JsonNode> terms;

    public SignificantTermsField() {
    }

    public SignificantTermsField(long docCount, List<JsonNode> terms) {
        this.docCount = docCount;
        this.terms = terms;
    }

    public long getDocCount() {
        return docCount;
    }

    public List<JsonNode> getTerms() {
        return terms;
    }
}
