/*
 * JPA entity for a mobile application row. It adds a platform, an internal name and an info-points
 * string to the configuration fields handled by AAppConfigEntity. doFromDTO and doToDTO let the
 * superclass handle the shared fields first, then copy these three fields to or from the
 * MobileApplication DTO. A static query finds an entity by parent application id, platform and
 * internal name, and a static check accepts exactly two platform names.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.MobileApplication;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.FlushModeType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NoResultException;
import javax.persistence.Query;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

@Entity
@Table(name = "mobile_application")
@MappedEntityType(EntityType.MOBILE_APPLICATION)
public class MobileApplicationEntity extends AAppConfigEntity<MobileApplication>
{
    private static final long serialVersionUID = 1L;
    private static final Logger logger = Logger.getLogger(MobileApplicationEntity.class.getName());

    /**
     * Ids come from the row "mobile_application" of the "sequence" table. With allocationSize 1,
     * each new id reads and advances that row instead of reserving a block.
     */
    @TableGenerator(
        name = "mobile_application",
        table = "sequence",
        pkColumnName = "seq_name",
        valueColumnName = "seq_value",
        pkColumnValue = "mobile_application",
        allocationSize = 1
        )
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "mobile_application")
    private Long id;

    /**
     * updatable = false leaves this column out of UPDATE statements, so changing platform after
     * insert is never written to the database.
     */
    @Column(name = "platform", nullable = false, updatable = false)
    private String platform;

    /**
     * Like platform, internal name is fixed once the row is inserted.
     */
    @Column(name= "internal_name", nullable = false, updatable = false)
    private String internalName;

    /**
     * The only field of the three that may be null and may change after insert.
     */
    @Column(name = "infopoints", nullable = true, updatable = true)
    private String infoPoints;

    @Override
    public Long getId()
    {
        return id;
    }

    @Override
    public void setId(Long id)
    {
        this.id = id;
    }

    public String getPlatform()
    {
        return platform;
    }

    public void setPlatform(String platform)
    {
        this.platform = platform;
    }

    public String getInternalName()
    {
        return internalName;
    }

    public void setInternalName(String internalName)
    {
        this.internalName = internalName;
    }

    @Override
    protected void doFromDTO(MobileApplication dto, EntityManager entityManager, Optional AppOrComponentEntityForBatchInsert)
                                                                                                                            throws IllegalObjectStateException
    {
        // Shared fields come first so that the superclass state is filled before the
        // mobile-specific fields are copied.
        super.doFromDTO(dto, entityManager, AppOrComponentEntityForBatchInsert);
        setPlatform(dto.getPlatform());
        setInternalName(dto.getInternalName());
        setInfoPoints(dto.getInfoPoints());
    }

    @Override
    protected MobileApplication doToDTO()
    {
        MobileApplication dto = new MobileApplication();
        // Fills the shared configuration fields of the fresh DTO before the mobile-specific ones.
        super.populate(dto);
        dto.setPlatform(getPlatform());
        dto.setInternalName(getInternalName());
        dto.setInfoPoints(getInfoPoints());
        return dto;
    }

    public static long getSerialVersionUID()
    {
        return serialVersionUID;
    }

    public String getInfoPoints()
    {
        return infoPoints;
    }

    public void setInfoPoints(String infoPoints)
    {
        this.infoPoints = infoPoints;
    }
    
    /**
     * Exact, case-sensitive match: "iOS" and "Android" pass, while "ios" or null return false.
     */
    public static boolean isValidPlatform(String platform)
    {
        if(platform == null)
        {
            return false;
        }
        return (platform.equals("iOS") || platform.equals("Android"));
    }
    
    /**
     * Returns null when no row matches. More than one match makes getSingleResult throw
     * NonUniqueResultException, which is not caught here.
     */
    public static MobileApplicationEntity getByPlatformAndInternalName(long applicationId, String platform,String internalName,EntityManager entityManager)
    {
        if(logger.isLoggable(Level.FINE))
        {
            logger.fine("Firing SQL query to fetch MobileApplicationEntity for applicationId [" + applicationId +
                    "], platform [" + platform + "] internalName [" + internalName + "]");
        }
        
        // Values are bound as parameters rather than concatenated. The entity name comes from the
        // class, so a rename keeps the query in step.
        String queryString =  "select e from " + MobileApplicationEntity.class.getSimpleName() + " e"
        + " where e.application.id = :applicationId"
        + " and e.platform = :platform"
        + " and e.internalName = :internalName";
        
        
        Query query = entityManager.createQuery(queryString);
        query.setParameter("applicationId", applicationId);
        query.setParameter("platform", platform);
        query.setParameter("internalName", internalName);
        // COMMIT mode stops a flush before the query, so entities changed or added in this
        // persistence context but not yet flushed may not be found.
        query.setFlushMode(FlushModeType.COMMIT);
        // Asks Hibernate to cache this query's result, so repeated lookups with the same three
        // values can skip the database.
        query.setHint("org.hibernate.cacheable", true);
        try
        {
            return (MobileApplicationEntity) query.getSingleResult();
        }
        catch (NoResultException e)
        {
            return null;
        }

        
    }

}
