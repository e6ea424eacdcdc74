/*
 * Round-trips a FrequentlyVisitedEntityPrefValue through the shared XStream instance from
 * XStreamFactory, calling toXML and then fromXML on the same instance. It then reads back the
 * single entity's id and count.
 */
package com.fenvetra.ee.controller.beans;

import static org.testng.Assert.assertEquals;

import com.fenvetra.ee.controller.api.dto.preferences.frequentlyvisited.FrequentlyVisitedEntity;
import com.fenvetra.ee.controller.api.dto.preferences.frequentlyvisited.FrequentlyVisitedEntityPrefValue;
import com.thoughtworks.xstream.XStream;

import java.util.Collections;

import org.testng.annotations.Test;

/**
 * User preference values are stored as XStream XML; with the serialization white list off (the
 * default), a stored value reads back.
 */
public class XStreamFactoryTest {

    @Test
    public void aStoredPreferenceValueReadsBack() {
        FrequentlyVisitedEntityPrefValue value = new FrequentlyVisitedEntityPrefValue();
        value.setEntityList(Collections.singletonList(new FrequentlyVisitedEntity(3L, 2)));
        // The test changes no factory settings, so the XStream runs with whatever configuration
        // the factory gives by default.
        XStream xstream = XStreamFactory.getInstance().getXStream();

        FrequentlyVisitedEntityPrefValue read = (FrequentlyVisitedEntityPrefValue) xstream.fromXML(xstream.toXML(value));

        // 3L and 2 are the constructor values of the one entity; the id comes back as a Long,
        // hence longValue.
        assertEquals(read.getEntityList().get(0).getId().longValue(), 3L);
        assertEquals(read.getEntityList().get(0).getCount(), 2L);
    }
}
