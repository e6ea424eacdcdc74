/*
 * Maps dashboard rows whose impl_version is "1.0" and turns them into Dashboard DTOs. doToDTO
 * builds a light DTO from entity fields, while getFullDTO rebuilds the whole DTO from XML bytes
 * held in a linked FileContentEntity, using the shared XStream instance. updateXMLContent goes the
 * other way: it serializes a DTO into that content entity. A full DTO can only be read once its
 * content has been written.
 */
package com.appdynamics.platform.dashboard.entity;

import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.dashboard.Dashboard;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.beans.XStreamFactory;
import com.fenvetra.ee.controller.entity.FileContentEntity;
import com.fenvetra.ee.controller.entity.MappedEntityType;
import com.thoughtworks.xstream.XStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.logging.Logger;

import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorType;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.Table;

/**
 * JPA entity for the dashboard.
 * <p>
 * This is a poly entity (single table, discriminated by implementation version).
 */
@Entity
@Table(name = "dashboard")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "impl_version", discriminatorType = DiscriminatorType.STRING)
@DiscriminatorValue("1.0")
@MappedEntityType(EntityType.DASHBOARD)
public class DashboardEntity extends ADashboardEntity<Dashboard>{

    private static final Logger logger = Logger.getLogger(DashboardEntity.class.getName());

    @Override
    protected Dashboard doToDTO() {
        Dashboard dto = new Dashboard();
        super.populate(dto);
        dto.setDescription(getDescription());
        return dto;
    }

    public Dashboard getFullDTO() throws InternalServerException {
        XStreamFactory xstreamFactory = XStreamFactory.getInstance();
        XStream xstream = xstreamFactory.getXStream();
        Dashboard dto = null;
        //deserialize
        dto = (Dashboard) xstream.fromXML(new ByteArrayInputStream(getXMLContent().getContent()));
        // This runs after deserialization, so anything populate sets replaces the value that was
        // read from the XML.
        super.populate(dto);
        registerDTOForVersionNumUpdate(dto);
        return dto;
    }

    public void updateXMLContent(Dashboard dto) throws InternalServerException {
        // This runs before serializing, so the values populate sets are written into the stored
        // XML.
        super.populate(dto);
        XStreamFactory xstreamFactory = XStreamFactory.getInstance();
        XStream xstream = xstreamFactory.getXStream();
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        xstream.toXML(dto, os);
        FileContentEntity xmlContent = getXMLContent();
        // On the first save no content entity exists yet, so one is created and attached here.
        if (xmlContent == null){
            xmlContent = new FileContentEntity();
            setXMLContent(xmlContent);
        }
        // This replaces the whole stored byte array rather than merging with the old XML.
        xmlContent.setContent(os.toByteArray());
    }
}
