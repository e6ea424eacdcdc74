/*
 * Carries a database I/O report as 28 MetricData series: total reads and writes, large and small
 * reads and writes, random reads, percent reads, bytes read and written, and redo writes and size,
 * each held once raw and once rolled up. Every field has one getter and one setter that store or
 * return the reference unchanged, with no validation and no derived values. Unlike the per-file
 * report class beside it, this one declares no constructor, maps or file-name list, so each field
 * stays null until the producer sets it.
 */
package com.appdynamics.ui.api.dbmon.dto.report;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.MetricData;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class DBOracleIOReportMetricData extends IOReportMetricData {

    /**
     * The first twelve fields are the raw series, and each has a rolledUp counterpart declared
     * further down; totalReads9i and totalWrites9i are kept apart from totalReads and totalWrites,
     * and the class sets no rule on which pair a report fills.
     */
    private MetricData totalReads9i;
    private MetricData totalWrites9i;
    private MetricData largeReads;
    private MetricData largeWrites;
    private MetricData smallReads;
    private MetricData smallWrites;
    private MetricData percentReads;
    private MetricData randomReads;
    private MetricData totalBytesRead;
    private MetricData totalBytesWrite;
    private MetricData redoWrites;
    private MetricData redoSize;

    /**
     * Declared next to their rolled-up forms rather than in the first group; the order of fields
     * and accessors has no effect on behavior.
     */
    private MetricData totalReads;
    private MetricData totalWrites;
    private MetricData rolledUpTotalReads;
    private MetricData rolledUpTotalWrites;

    /**
     * Rolled-up counterparts of the first twelve fields; none is computed from its raw series
     * here, so setting one never changes the other.
     */
    private MetricData rolledUpLargeReads;
    private MetricData rolledUpLargeWrites;
    private MetricData rolledUpSmallReads;
    private MetricData rolledUpSmallWrites;
    private MetricData rolledUpPercentReads;
    private MetricData rolledUpRandomReads;
    private MetricData rolledUpTotalBytesRead;
    private MetricData rolledUpTotalBytesWrite;
    private MetricData rolledUpRedoWrites;
    private MetricData rolledUpRedoSize;
    private MetricData rolledUpTotalReads9i;
    private MetricData rolledUpTotalWrites9i;

    /**
     * The getter returns whatever MetricData was last set, possibly null, and shares it with the
     * caller rather than copying it; every other accessor pair in this class works the same way.
     */
    public MetricData getTotalReads() {
        return totalReads;
    }

    public void setTotalReads(MetricData totalReads) {
        this.totalReads = totalReads;
    }

    public MetricData getTotalWrites() {
        return totalWrites;
    }

    public void setTotalWrites(MetricData totalWrites) {
        this.totalWrites = totalWrites;
    }

    public MetricData getLargeReads() {
        return largeReads;
    }

    public void setLargeReads(MetricData largeReads) {
        this.largeReads = largeReads;
    }

    public MetricData getLargeWrites() {
        return largeWrites;
    }

    public void setLargeWrites(MetricData largeWrites) {
        this.largeWrites = largeWrites;
    }

    public MetricData getSmallReads() {
        return smallReads;
    }

    public void setSmallReads(MetricData smallReads) {
        this.smallReads = smallReads;
    }

    public MetricData getSmallWrites() {
        return smallWrites;
    }

    public void setSmallWrites(MetricData smallWrites) {
        this.smallWrites = smallWrites;
    }

    public MetricData getPercentReads() {
        return percentReads;
    }

    /**
     * Stores the series as given; nothing here bounds its values to a percentage range.
     */
    public void setPercentReads(MetricData percentReads) {
        this.percentReads = percentReads;
    }

    public MetricData getTotalBytesRead() {
        return totalBytesRead;
    }

    public void setTotalBytesRead(MetricData totalBytesRead) {
        this.totalBytesRead = totalBytesRead;
    }

    public MetricData getTotalBytesWrite() {
        return totalBytesWrite;
    }

    public void setTotalBytesWrite(MetricData totalBytesWrite) {
        this.totalBytesWrite = totalBytesWrite;
    }

    public MetricData getRedoWrites() {
        return redoWrites;
    }

    public void setRedoWrites(MetricData redoWrites) {
        this.redoWrites = redoWrites;
    }

    public MetricData getRedoSize() {
        return redoSize;
    }

    public void setRedoSize(MetricData redoSize) {
        this.redoSize = redoSize;
    }

    public MetricData getRolledUpTotalReads() {
        return rolledUpTotalReads;
    }

    public void setRolledUpTotalReads(MetricData rolledUpTotalReads) {
        this.rolledUpTotalReads = rolledUpTotalReads;
    }

    public MetricData getRolledUpTotalWrites() {
        return rolledUpTotalWrites;
    }

    public void setRolledUpTotalWrites(MetricData rolledUpTotalWrites) {
        this.rolledUpTotalWrites = rolledUpTotalWrites;
    }

    public MetricData getRolledUpLargeReads() {
        return rolledUpLargeReads;
    }

    public void setRolledUpLargeReads(MetricData rolledUpLargeReads) {
        this.rolledUpLargeReads = rolledUpLargeReads;
    }

    public MetricData getRolledUpLargeWrites() {
        return rolledUpLargeWrites;
    }

    public void setRolledUpLargeWrites(MetricData rolledUpLargeWrites) {
        this.rolledUpLargeWrites = rolledUpLargeWrites;
    }

    public MetricData getRolledUpSmallReads() {
        return rolledUpSmallReads;
    }

    public void setRolledUpSmallReads(MetricData rolledUpSmallReads) {
        this.rolledUpSmallReads = rolledUpSmallReads;
    }

    public MetricData getRolledUpSmallWrites() {
        return rolledUpSmallWrites;
    }

    public void setRolledUpSmallWrites(MetricData rolledUpSmallWrites) {
        this.rolledUpSmallWrites = rolledUpSmallWrites;
    }

    public MetricData getRolledUpPercentReads() {
        return rolledUpPercentReads;
    }

    public void setRolledUpPercentReads(MetricData rolledUpPercentReads) {
        this.rolledUpPercentReads = rolledUpPercentReads;
    }

    public MetricData getRolledUpTotalBytesRead() {
        return rolledUpTotalBytesRead;
    }

    public void setRolledUpTotalBytesRead(MetricData rolledUpTotalBytesRead) {
        this.rolledUpTotalBytesRead = rolledUpTotalBytesRead;
    }

    public MetricData getRolledUpTotalBytesWrite() {
        return rolledUpTotalBytesWrite;
    }

    public void setRolledUpTotalBytesWrite(MetricData rolledUpTotalBytesWrite) {
        this.rolledUpTotalBytesWrite = rolledUpTotalBytesWrite;
    }

    public MetricData getRolledUpRedoWrites() {
        return rolledUpRedoWrites;
    }

    public void setRolledUpRedoWrites(MetricData rolledUpRedoWrites) {
        this.rolledUpRedoWrites = rolledUpRedoWrites;
    }

    public MetricData getRolledUpRedoSize() {
        return rolledUpRedoSize;
    }

    public void setRolledUpRedoSize(MetricData rolledUpRedoSize) {
        this.rolledUpRedoSize = rolledUpRedoSize;
    }

    /**
     * randomReads is declared with the raw series but its accessors come after the redo pairs;
     * only the names link a raw field to its rolled-up one.
     */
    public MetricData getRandomReads() {
        return randomReads;
    }

    public void setRandomReads(MetricData randomReads) {
        this.randomReads = randomReads;
    }

    public MetricData getRolledUpRandomReads() {
        return rolledUpRandomReads;
    }

    public void setRolledUpRandomReads(MetricData rolledUpRandomReads) {
        this.rolledUpRandomReads = rolledUpRandomReads;
    }

    /**
     * The 9i series keep that suffix in their accessor names, so they appear as separate
     * properties next to getTotalReads and getTotalWrites.
     */
    public MetricData getTotalReads9i() {
        return totalReads9i;
    }

    public void setTotalReads9i(MetricData totalReads9i) {
        this.totalReads9i = totalReads9i;
    }

    public MetricData getTotalWrites9i() {
        return totalWrites9i;
    }

    public void setTotalWrites9i(MetricData totalWrites9i) {
        this.totalWrites9i = totalWrites9i;
    }

    /**
     * Set independently of totalReads9i, like every other rolled-up field; setting one leaves the
     * other as it was.
     */
    public MetricData getRolledUpTotalReads9i() {
        return rolledUpTotalReads9i;
    }

    public void setRolledUpTotalReads9i(MetricData rolledUpTotalReads9i) {
        this.rolledUpTotalReads9i = rolledUpTotalReads9i;
    }

    public MetricData getRolledUpTotalWrites9i() {
        return rolledUpTotalWrites9i;
    }

    /**
     * Passing null clears the stored series, since no setter in this class rejects null.
     */
    public void setRolledUpTotalWrites9i(MetricData rolledUpTotalWrites9i) {
        this.rolledUpTotalWrites9i = rolledUpTotalWrites9i;
    }
}
