package com.appdynamics.entity.impl;

import com.fenvetra.ee.controller.entity.MachineDescriptorPropertyDefinition;

import org.testng.Assert;
import org.testng.annotations.Test;

public class ClassGraphBuilderImplTest {

    /**
     * The embedded id class declares serialVersionUID; only its two id fields are key columns.
     */
    @Test
    public void testEmbeddedIdKeyColumnsLeaveOutStaticFields() {
        ClassGraph classGraph = new ClassGraphBuilderImpl().createBasicClassGraph(MachineDescriptorPropertyDefinition.class);
        Assert.assertEquals(classGraph.getKeyColumn(), "(compute_center_type_id,property_definition_id)");
    }
}
