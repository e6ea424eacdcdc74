/*
 * Records a set of integer ids, named completed, as a preference value.
 */
package com.fenvetra.ee.controller.api.dto.preferences.quests;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.preferences.AUserPreferenceValue;

import java.util.HashSet;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class QuestPreferenceValue extends AUserPreferenceValue 
{
    /**
     * Because this is a HashSet, adding an id twice keeps one entry; it is null until setCompleted
     * is called, and the getter returns the stored set itself.
     */
    private HashSet<Integer> completed;

    public HashSet<Integer> getCompleted() {
        return completed;
    }

    public void setCompleted(HashSet<Integer> completed) {
        this.completed = completed;
    }
}
