/*
 * Carries a database I/O report: MetricData series for data files, log files, read share, time in
 * database, load and cpu, each paired with a rolled-up counterpart, plus five per-file maps of
 * average/max pairs keyed by file name. The constructor creates the five maps empty, so they are
 * never null, and callers fill them one entry at a time through the two-argument setters. Once
 * those entries are in, setFileNames must be called to build the sorted, de-duplicated fileNames
 * array from the keys of all five maps. Until then getFileNames returns null, and later map
 * changes stay out of the array until setFileNames runs again.
 */
package com.appdynamics.ui.api.dbmon.dto.report;

import com.appdynamics.ui.api.dbmon.dto.AverageMaxPair;
import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.MetricData;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class DBMSSqlIOReportMetricData extends IOReportMetricData {

    /**
     * The seven data-file series are mirrored one for one by the rolledUpDataFile fields below, in
     * the same order; none of them is computed here, so each stays null until its own setter runs.
     */
    private MetricData dataFileIOWait;
    private MetricData dataFileRead;
    private MetricData dataFileWrite;
    private MetricData dataFileKBSRead;
    private MetricData dataFileKBSWrite;
    private MetricData dataFileAverageReadSize;
    private MetricData dataFileAverageWriteSize;

    /**
     * Same seven measures as the data-file group, and mirrored in the same way by the
     * rolledUpLogFile fields.
     */
    private MetricData logFileIOWait;
    private MetricData logFileRead;
    private MetricData logFileWrite;
    private MetricData logFileKBSRead;
    private MetricData logFileKBSWrite;
    private MetricData logFileAverageReadSize;
    private MetricData logFileAverageWriteSize;

    /**
     * Single series not split into data and log files; its counterpart is rolledUpPercentReadIO.
     */
    private MetricData percentReadIO;

    /**
     * Rolled-up forms are stored beside the raw ones, not derived from them, so setting a raw
     * series leaves its rolled-up field unchanged and the producer must set both when both are
     * wanted.
     */
    private MetricData rolledUpDataFileIOWait;
    private MetricData rolledUpDataFileRead;
    private MetricData rolledUpDataFileWrite;
    private MetricData rolledUpDataFileKBSRead;
    private MetricData rolledUpDataFileKBSWrite;
    private MetricData rolledUpDataFileAverageReadSize;
    private MetricData rolledUpDataFileAverageWriteSize;

    private MetricData rolledUpLogFileIOWait;
    private MetricData rolledUpLogFileRead;
    private MetricData rolledUpLogFileWrite;
    private MetricData rolledUpLogFileKBSRead;
    private MetricData rolledUpLogFileKBSWrite;
    private MetricData rolledUpLogFileAverageReadSize;
    private MetricData rolledUpLogFileAverageWriteSize;

    /**
     * Counterpart of percentReadIO, held independently of it.
     */
    private MetricData rolledUpPercentReadIO;

    /**
     * These three are paired with the rolledup fields below, whose accessor names use a lowercase
     * u (getRolledupCpu), unlike the rolledUp groups above; renaming either spelling changes the
     * accessor names that callers use.
     */
    private MetricData timeInDatabase;
    private MetricData load;
    private MetricData cpu;

    private MetricData rolledupTimeInDatabase;
    private MetricData rolledupLoad;
    private MetricData rolledupCpu;

    /**
     * Per-file maps keyed by file name, each holding one AverageMaxPair per file; entries arrive
     * only through the matching two-argument setter or through the live map the getter returns.
     */
    private Map<String, AverageMaxPair> perFileRead;
    private Map<String, AverageMaxPair> perFileKBSRead;
    private Map<String, AverageMaxPair> perFileWrite;
    private Map<String, AverageMaxPair> perFileKBSWrite;
    private Map<String, AverageMaxPair> perFileLatency;

    /**
     * Sorted union of the keys of all five per-file maps, built by setFileNames; it reads null
     * until that call and does not follow later map changes on its own.
     */
    private String[] fileNames;

    /**
     * Creating the maps here lets each per-file setter call put without a null check, and lets
     * setFileNames read every key set even when some maps were never filled.
     */
    public DBMSSqlIOReportMetricData() {
        perFileRead = new HashMap<String, AverageMaxPair>();
        perFileKBSRead = new HashMap<String, AverageMaxPair>();
        perFileWrite = new HashMap<String, AverageMaxPair>();
        perFileKBSWrite = new HashMap<String, AverageMaxPair>();
        perFileLatency = new HashMap<String, AverageMaxPair>();
    }

    public MetricData getDataFileIOWait() {
        return dataFileIOWait;
    }

    public void setDataFileIOWait(MetricData dataFileIOWait) {
        this.dataFileIOWait = dataFileIOWait;
    }

    public MetricData getDataFileRead() {
        return dataFileRead;
    }

    public void setDataFileRead(MetricData dataFileRead) {
        this.dataFileRead = dataFileRead;
    }

    public MetricData getDataFileWrite() {
        return dataFileWrite;
    }

    public void setDataFileWrite(MetricData dataFileWrite) {
        this.dataFileWrite = dataFileWrite;
    }

    public MetricData getDataFileKBSRead() {
        return dataFileKBSRead;
    }

    public void setDataFileKBSRead(MetricData dataFileKBSRead) {
        this.dataFileKBSRead = dataFileKBSRead;
    }

    public MetricData getDataFileKBSWrite() {
        return dataFileKBSWrite;
    }

    public void setDataFileKBSWrite(MetricData dataFileKBSWrite) {
        this.dataFileKBSWrite = dataFileKBSWrite;
    }

    public MetricData getDataFileAverageReadSize() {
        return dataFileAverageReadSize;
    }

    public void setDataFileAverageReadSize(MetricData dataFileAverageReadSize) {
        this.dataFileAverageReadSize = dataFileAverageReadSize;
    }

    public MetricData getDataFileAverageWriteSize() {
        return dataFileAverageWriteSize;
    }

    public void setDataFileAverageWriteSize(MetricData dataFileAverageWriteSize) {
        this.dataFileAverageWriteSize = dataFileAverageWriteSize;
    }

    public MetricData getLogFileIOWait() {
        return logFileIOWait;
    }

    public void setLogFileIOWait(MetricData logFileIOWait) {
        this.logFileIOWait = logFileIOWait;
    }

    public MetricData getLogFileRead() {
        return logFileRead;
    }

    public void setLogFileRead(MetricData logFileRead) {
        this.logFileRead = logFileRead;
    }

    public MetricData getLogFileWrite() {
        return logFileWrite;
    }

    public void setLogFileWrite(MetricData logFileWrite) {
        this.logFileWrite = logFileWrite;
    }

    public MetricData getLogFileKBSRead() {
        return logFileKBSRead;
    }

    public void setLogFileKBSRead(MetricData logFileKBSRead) {
        this.logFileKBSRead = logFileKBSRead;
    }

    public MetricData getLogFileKBSWrite() {
        return logFileKBSWrite;
    }

    public void setLogFileKBSWrite(MetricData logFileKBSWrite) {
        this.logFileKBSWrite = logFileKBSWrite;
    }

    public MetricData getLogFileAverageReadSize() {
        return logFileAverageReadSize;
    }

    public void setLogFileAverageReadSize(MetricData logFileAverageReadSize) {
        this.logFileAverageReadSize = logFileAverageReadSize;
    }

    public MetricData getLogFileAverageWriteSize() {
        return logFileAverageWriteSize;
    }

    public void setLogFileAverageWriteSize(MetricData logFileAverageWriteSize) {
        this.logFileAverageWriteSize = logFileAverageWriteSize;
    }

    public MetricData getPercentReadIO() {
        return percentReadIO;
    }

    public void setPercentReadIO(MetricData percentReadIO) {
        this.percentReadIO = percentReadIO;
    }

    /**
     * Like every rolled-up accessor pair here, this stores and returns the reference unchanged;
     * nothing ties it to the matching raw series.
     */
    public MetricData getRolledUpDataFileIOWait() {
        return rolledUpDataFileIOWait;
    }

    public void setRolledUpDataFileIOWait(MetricData rolledUpDataFileIOWait) {
        this.rolledUpDataFileIOWait = rolledUpDataFileIOWait;
    }

    public MetricData getRolledUpDataFileRead() {
        return rolledUpDataFileRead;
    }

    public void setRolledUpDataFileRead(MetricData rolledUpDataFileRead) {
        this.rolledUpDataFileRead = rolledUpDataFileRead;
    }

    public MetricData getRolledUpDataFileWrite() {
        return rolledUpDataFileWrite;
    }

    public void setRolledUpDataFileWrite(MetricData rolledUpDataFileWrite) {
        this.rolledUpDataFileWrite = rolledUpDataFileWrite;
    }

    public MetricData getRolledUpDataFileKBSRead() {
        return rolledUpDataFileKBSRead;
    }

    public void setRolledUpDataFileKBSRead(MetricData rolledUpDataFileKBSRead) {
        this.rolledUpDataFileKBSRead = rolledUpDataFileKBSRead;
    }

    public MetricData getRolledUpDataFileKBSWrite() {
        return rolledUpDataFileKBSWrite;
    }

    public void setRolledUpDataFileKBSWrite(MetricData rolledUpDataFileKBSWrite) {
        this.rolledUpDataFileKBSWrite = rolledUpDataFileKBSWrite;
    }

    public MetricData getRolledUpDataFileAverageReadSize() {
        return rolledUpDataFileAverageReadSize;
    }

    public void setRolledUpDataFileAverageReadSize(MetricData rolledUpDataFileAverageReadSize) {
        this.rolledUpDataFileAverageReadSize = rolledUpDataFileAverageReadSize;
    }

    public MetricData getRolledUpDataFileAverageWriteSize() {
        return rolledUpDataFileAverageWriteSize;
    }

    public void setRolledUpDataFileAverageWriteSize(MetricData rolledUpDataFileAverageWriteSize) {
        this.rolledUpDataFileAverageWriteSize = rolledUpDataFileAverageWriteSize;
    }

    public MetricData getRolledUpLogFileIOWait() {
        return rolledUpLogFileIOWait;
    }

    public void setRolledUpLogFileIOWait(MetricData rolledUpLogFileIOWait) {
        this.rolledUpLogFileIOWait = rolledUpLogFileIOWait;
    }

    public MetricData getRolledUpLogFileRead() {
        return rolledUpLogFileRead;
    }

    public void setRolledUpLogFileRead(MetricData rolledUpLogFileRead) {
        this.rolledUpLogFileRead = rolledUpLogFileRead;
    }

    public MetricData getRolledUpLogFileWrite() {
        return rolledUpLogFileWrite;
    }

    public void setRolledUpLogFileWrite(MetricData rolledUpLogFileWrite) {
        this.rolledUpLogFileWrite = rolledUpLogFileWrite;
    }

    public MetricData getRolledUpLogFileKBSRead() {
        return rolledUpLogFileKBSRead;
    }

    public void setRolledUpLogFileKBSRead(MetricData rolledUpLogFileKBSRead) {
        this.rolledUpLogFileKBSRead = rolledUpLogFileKBSRead;
    }

    public MetricData getRolledUpLogFileKBSWrite() {
        return rolledUpLogFileKBSWrite;
    }

    public void setRolledUpLogFileKBSWrite(MetricData rolledUpLogFileKBSWrite) {
        this.rolledUpLogFileKBSWrite = rolledUpLogFileKBSWrite;
    }

    public MetricData getRolledUpLogFileAverageReadSize() {
        return rolledUpLogFileAverageReadSize;
    }

    public void setRolledUpLogFileAverageReadSize(MetricData rolledUpLogFileAverageReadSize) {
        this.rolledUpLogFileAverageReadSize = rolledUpLogFileAverageReadSize;
    }

    public MetricData getRolledUpLogFileAverageWriteSize() {
        return rolledUpLogFileAverageWriteSize;
    }

    public void setRolledUpLogFileAverageWriteSize(MetricData rolledUpLogFileAverageWriteSize) {
        this.rolledUpLogFileAverageWriteSize = rolledUpLogFileAverageWriteSize;
    }

    public MetricData getRolledUpPercentReadIO() {
        return rolledUpPercentReadIO;
    }

    public void setRolledUpPercentReadIO(MetricData rolledUpPercentReadIO) {
        this.rolledUpPercentReadIO = rolledUpPercentReadIO;
    }

    /**
     * Returns the live map, not a copy, so entries added or removed through it count in the next
     * setFileNames call.
     */
    public Map<String, AverageMaxPair> getPerFileRead() {
        return perFileRead;
    }

    /**
     * Adds or replaces one file's entry rather than replacing the whole map: a second call with
     * the same file name overwrites the first pair. HashMap accepts a null name here, but a later
     * setFileNames would then throw NullPointerException, because a TreeSet in natural order
     * rejects null.
     */
    public void setPerFileRead(String fileName, AverageMaxPair averageMaxPair) {
        this.perFileRead.put(fileName, averageMaxPair);
    }

    public Map<String, AverageMaxPair> getPerFileKBSRead() {
        return perFileKBSRead;
    }

    /**
     * Same put-or-overwrite behavior as setPerFileRead, applied to the KBS read map.
     */
    public void setPerFileKBSRead(String fileName, AverageMaxPair averageMaxPair) {
        this.perFileKBSRead.put(fileName, averageMaxPair);
    }

    public Map<String, AverageMaxPair> getPerFileWrite() {
        return perFileWrite;
    }

    /**
     * Same put-or-overwrite behavior as setPerFileRead, applied to the write map.
     */
    public void setPerFileWrite(String fileName, AverageMaxPair averageMaxPair) {
        this.perFileWrite.put(fileName, averageMaxPair);
    }

    public Map<String, AverageMaxPair> getPerFileKBSWrite() {
        return perFileKBSWrite;
    }

    /**
     * Same put-or-overwrite behavior as setPerFileRead, applied to the KBS write map.
     */
    public void setPerFileKBSWrite(String fileName, AverageMaxPair averageMaxPair) {
        this.perFileKBSWrite.put(fileName, averageMaxPair);
    }

    public Map<String, AverageMaxPair> getPerFileLatency() {
        return perFileLatency;
    }

    /**
     * Same put-or-overwrite behavior as setPerFileRead, applied to the latency map; a file added
     * only here still appears in fileNames.
     */
    public void setPerFileLatency(String fileName, AverageMaxPair averageMaxPair) {
        this.perFileLatency.put(fileName, averageMaxPair);
    }

    /**
     * Returns the array built by the most recent setFileNames call, or null if it was never
     * called; the stored array itself is returned, so changing its elements changes what later
     * callers see.
     */
    public String[] getFileNames() {
        return fileNames;
    }

    /**
     * Takes no argument because the value is derived from the current contents of the five maps.
     * The TreeSet merges a name found in several maps into one entry and sorts by
     * String.compareTo, which is case-sensitive, so uppercase names come before lowercase ones.
     * For example, perFileRead keys f2 and f1 plus perFileLatency keys f1 and f3 give [f1, f2,
     * f3]; with every map empty the result is an empty array, not null.
     */
    public void setFileNames() {
        Set<String> files = new TreeSet<String>();
        files.addAll(perFileRead.keySet());
        files.addAll(perFileKBSRead.keySet());
        files.addAll(perFileWrite.keySet());
        files.addAll(perFileKBSWrite.keySet());
        files.addAll(perFileLatency.keySet());
        // Passing an array already sized to the set lets toArray fill and return that same array
        // instead of allocating another.
        this.fileNames = files.toArray(new String[files.size()]);
    }

    public MetricData getTimeInDatabase() {
        return timeInDatabase;
    }

    public void setTimeInDatabase(MetricData timeInDatabase) {
        this.timeInDatabase = timeInDatabase;
    }

    public MetricData getLoad() {
        return load;
    }

    public void setLoad(MetricData load) {
        this.load = load;
    }

    public MetricData getCpu() {
        return cpu;
    }

    public void setCpu(MetricData cpu) {
        this.cpu = cpu;
    }

    /**
     * The lowercase u carries into the getter and setter names of all three rolledup fields, so
     * they do not follow the getRolledUp naming of the I/O groups.
     */
    public MetricData getRolledupTimeInDatabase() {
        return rolledupTimeInDatabase;
    }

    public void setRolledupTimeInDatabase(MetricData rolledupTimeInDatabase) {
        this.rolledupTimeInDatabase = rolledupTimeInDatabase;
    }

    public MetricData getRolledupLoad() {
        return rolledupLoad;
    }

    public void setRolledupLoad(MetricData rolledupLoad) {
        this.rolledupLoad = rolledupLoad;
    }

    public MetricData getRolledupCpu() {
        return rolledupCpu;
    }

    public void setRolledupCpu(MetricData rolledupCpu) {
        this.rolledupCpu = rolledupCpu;
    }

}
