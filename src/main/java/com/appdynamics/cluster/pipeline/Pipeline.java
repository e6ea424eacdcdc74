/*
 * Runs an object through an ordered list of stages, passing each stage's return value to the next
 * and discarding the final result. A failure in any stage, checked or unchecked, is wrapped in
 * StageException with that stage attached, and the remaining stages are skipped.
 */
package com.appdynamics.cluster.pipeline;

import com.google.common.annotations.VisibleForTesting;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

public class Pipeline
{
    private static final int LIST_EXTRA_CAPACITY = 4;
    private List<Stage> stages;

    public Pipeline()
    {
        stages = new ArrayList<>(10);
    }

    @Inject
    public Pipeline(@Named("StageList") List<Stage> stages)
    {
        // Copies the injected list, which may be immutable, into a mutable one with four spare
        // slots for appended stages.
        this.stages = new ArrayList<>(stages.size() + LIST_EXTRA_CAPACITY);
        stages.forEach(stage -> this.stages.add(stage));
    }

    public void appendStage(Stage stage)
    {
        stages.add(stage);
    }

    public void process(Object object) throws StageException
    {
        Object processObject = object;
        for (Stage stage : stages)
        {
            try
            {
                processObject = stage.process(processObject);
            } catch (Exception e)
            {
                throw new StageException(stage, e);
            }
        }
    }

    public void close()
    {
        for (Stage stage : stages)
        {
            stage.release();
        }
    }

    @VisibleForTesting
    protected List<Stage> getStages(){return stages;}
}
