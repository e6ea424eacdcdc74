/*
 * Holds the statistics for one term: its text, a score, a document count, and foreground and
 * background counts with their percentages. Lombok @Data generates the accessors, equals, hashCode
 * and toString.
 */
package com.appdynamics.analytics.controller.dto.mapping;

import java.beans.ConstructorProperties;

import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class SignificantTerm {

    /**
     * This is checked only by validation, and the constructors accept a null termString.
     */
    @NotNull
    String termString;
    double score;
    long docCount;
    /**
     * The percentages are stored exactly as given, and nothing here derives them from the
     * foreground or background counts.
     */
    double foregroundPercent;
    double backgroundPercent;
    long foregroundCount;
    long backgroundCount;

    public SignificantTerm() {
    }

    @ConstructorProperties({"termString", "score", "docCount", "foregroundPercent", "backgroundPercent", "foregroundCount", "backgroundCount"})
    public SignificantTerm(String termString, double score, long docCount, double foregroundPercent, double backgroundPercent, long foregroundCount, long backgroundCount) {
        this.termString = termString;
        this.score = score;
        this.docCount = docCount;
        this.foregroundPercent = foregroundPercent;
        this.backgroundPercent = backgroundPercent;
        this.foregroundCount = foregroundCount;
        this.backgroundCount = backgroundCount;
    }
}
