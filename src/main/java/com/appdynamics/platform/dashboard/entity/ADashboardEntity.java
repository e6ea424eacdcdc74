/*
 * Maps the fields shared by dashboard entities: a table-generated id, a description, and an
 * optional lazily loaded XML content row from which the dashboard's UI state is rebuilt when asked
 * for. getXMLContentString and getDashboardUIState both read that one content row and both return
 * null when it or its bytes are absent. doFromDTO copies only the description on top of the parent
 * mapping, so an update from a DTO leaves stored XML content untouched.
 */
package com.appdynamics.platform.dashboard.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.dto.customdashboard.ADashboard;
import com.fenvetra.ee.controller.api.dto.customdashboard.CustomDashboardUIState;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.beans.XStreamFactory;
import com.fenvetra.ee.controller.entity.AScopedConfigEntity;
import com.fenvetra.ee.controller.entity.FileContentEntity;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.StreamException;

import java.io.ByteArrayInputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.CascadeType;
import javax.persistence.EntityManager;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.MappedSuperclass;
import javax.persistence.OneToOne;
import javax.persistence.TableGenerator;

/**
 * Entity class for ADashboard entity types.
 */
@MappedSuperclass
public abstract class ADashboardEntity<T extends ADashboard> extends AScopedConfigEntity<T> 

{
    protected final static Logger logger = Logger.getLogger(ADashboardEntity.class.getName());
    private static final long serialVersionUID = 1L;

    /**
     * Ids come from the row whose seq_name is "dashboard" in the shared sequence table.
     * allocationSize 1 means each new dashboard advances that row by one instead of reserving a
     * block of ids.
     */
    @TableGenerator(name = "dashboard", table = "sequence", pkColumnName = "seq_name", valueColumnName = "seq_value",
                    pkColumnValue = "dashboard", allocationSize = 1)
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "dashboard")
    private Long id;
    
    private String description;

    /**
     * Cascade ALL ties the content row's life to the dashboard, so persisting, merging or removing
     * the dashboard does the same to it. Lazy fetch keeps the bytes out of ordinary dashboard
     * loads.
     */
    @Deprecated
    @OneToOne(cascade = { CascadeType.ALL }, fetch = FetchType.LAZY)
    @JoinColumn(name = "xml_content_id")
    private FileContentEntity xmlContent;

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns a File Content entity.
     * 
     * @return File Content entity.
     */
    public FileContentEntity getXMLContent() {
        return xmlContent;
    }
    /**
     * Returns null when there is no content entity or it holds no bytes; otherwise decodes the
     * bytes with the platform default charset.
     */
    public String getXMLContentString() {
        String xmlContentString = null;
        if(xmlContent != null && xmlContent.getContent()!=null) {
            xmlContentString = new String(xmlContent.getContent());
        }
        return xmlContentString;
    }

    public void setXMLContent(FileContentEntity xmlContent) {
        this.xmlContent = xmlContent;
    }
    
    /**
     * Returns null when there is no content entity, no bytes, or XStream throws a StreamException,
     * which is logged as severe with the dashboard id rather than rethrown. Each call builds a new
     * object, so edits to it are not written back to the content.
     */
    public CustomDashboardUIState getDashboardUIState() {
        CustomDashboardUIState uiState = null;
        if(xmlContent != null) {
            byte[] content = getXMLContent().getContent();
            
                if (content != null) 
                {
                    try
                    {
                        XStreamFactory xstreamFactory = XStreamFactory.getInstance();
                        XStream xstream = xstreamFactory.getXStream();
                        uiState = (CustomDashboardUIState) xstream.fromXML(new ByteArrayInputStream(content));
                        if ( null != uiState)
                        {
                            // Clean up the state after it was deserialized from XML.
                            uiState.ensureValidStateAfterDeserializedFromXml();
                        }
                    } catch (StreamException se) 
                    {
                        String msg = "xml content for dashboard id:" + getId() + " is corrupted";
                        logger.log(Level.SEVERE, msg, se);
                    }
                
            }
        }        
        return uiState;
    }


    /**
     * The parent mapping runs first, and then the description is set.
     */
    @Override
    protected void doFromDTO(T dashboardDTO, EntityManager em, Optional parentEntity)  throws IllegalObjectStateException {
        super.doFromDTO(dashboardDTO, em, parentEntity);
        setDescription(dashboardDTO.getDescription());
      
    }
    
    public void setDescription(String description) {
        this.description = description;
    }
}
