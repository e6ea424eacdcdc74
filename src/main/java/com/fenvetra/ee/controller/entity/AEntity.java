/*
 * Supplies a shared base for JPA entities that convert to and from DTOs, keep those DTOs' version
 * numbers current, audit their own lifecycle and compare by database id. toDTO and toSummaryDTO
 * stamp each new DTO with the entity's version and keep a weak reference to it. The pre-persist
 * and pre-update callbacks then register a JTA synchronization that, once the transaction commits,
 * writes the new version into every DTO still alive. The post-persist, post-update and pre-remove
 * callbacks write audit entries through an injected audit session, and per-instance flags stop the
 * same action being written twice. Static helpers convert whole collections and arrays between
 * entities and DTOs, gather ids, and reach the Hibernate session behind an EntityManager.
 */
package com.fenvetra.ee.controller.entity;

import com.appdynamics.audit.api.AuditLogService;
import com.appdynamics.controller.audit.AuditLogHelper;
import com.appdynamics.controller.audit.model.AuditSessionInfo;
import com.appdynamics.metadata.protobuf.generated.MetricProto;
import com.appdynamics.platform.auth.hash.PasswordHashingUtil;
import com.appdynamics.platform.persistence.EntityManagerInterceptor;
import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.AuditAction;
import com.fenvetra.ee.controller.api.dto.EmailAddressNamePair;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.util.collections.ArrayUtils;

import java.beans.PropertyChangeEvent;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.persistence.EntityManager;
import javax.persistence.MappedSuperclass;
import javax.persistence.PostPersist;
import javax.persistence.PostUpdate;
import javax.persistence.PrePersist;
import javax.persistence.PreRemove;
import javax.persistence.PreUpdate;
import javax.persistence.Transient;
import javax.persistence.Version;
import javax.transaction.Status;
import javax.transaction.Synchronization;
import javax.transaction.TransactionManager;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.engine.SessionImplementor;
import org.hibernate.persister.entity.AbstractEntityPersister;

/**
 * Base class for JPA entities that are converted to and from DTOs of type T
 * (an APersistentObject) via toDTO() and fromDTO().
 * 
 * @param <T> the DTO type of this entity
 */
@MappedSuperclass
public abstract class AEntity<T extends APersistentObject> implements Serializable {
	/**
	 * Substrings that mark a runtime proxy or enhanced subclass in a class's simple name; equals
	 * and getEntityType both test for them to see past the proxy to the real entity class.
	 */
	public static final String JAVASSIST_ENHANCED_ENTITY_INDEXOF = "_$$_jvst";
	public static final String JAVASSIST_ENHANCED_ENTITY_INDEXOF_2 = "_$$_javassist_";
	public static final String CGLIB_ENHANCED_ENTITY_INDEXOF = "$$EnhancerByCGLIB$$";
	
	private static final Logger logger = Logger.getLogger(AEntity.class.getName());

	/**
	 * Optimistic-lock counter managed by JPA, which raises it on each flushed update; toDTO copies
	 * it into DTOs and fromDTO copies a DTO's value back so a stale client edit fails the lock
	 * check.
	 */
	@Version
	private int version;

	/**
	 * Weak references, so DTOs handed out can still be garbage collected; it is created lazily and
	 * read by the commit synchronization, and access to it is synchronized on this entity.
	 */
	@Transient
    private volatile List<WeakReference<T>> lastCreatedDTOs;
	
	/**
	 * Only ever switched on in the shown code, through setPersistedExplicitly; it is transient, so
	 * a freshly loaded instance starts with it off.
	 */
	@Transient
	private boolean persistedExplicitly; 
    
    /**
     * Lazily creates the list of weak references to the DTOs handed out by this entity.
     */
	private synchronized Collection<WeakReference<T>> safeGetLastCreatedDTOs()
	{
		// Creation happens inside the synchronized method so two threads cannot each install their
		// own list and lose a registration.
		if (lastCreatedDTOs == null)
		{
			lastCreatedDTOs = new ArrayList<WeakReference<T>>();
		}
		return lastCreatedDTOs;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

    @PrePersist
    public void prePersist()
    {
    	// Registration has to happen before the insert, because the synchronization must already
    	// be attached to the transaction when it commits.
    	prepareDTOsForVersionNumberUpdate();
    }

    @PostPersist
    public void postPersist() {
        audit(AuditAction.OBJECT_CREATED);
        // Setting this flag here means a post-update callback on the same instance later in its
        // life records no extra OBJECT_UPDATED entry.
        auditedCreateOrUpdate = true;
    }

    @PreUpdate
    public void preUpdate()
    {
    	prepareDTOsForVersionNumberUpdate();
    }

    /**
     * Audit either update or delete operation for the entity.
     */
    @PostUpdate
    public void postUpdate() {
        // A lazily deleted entity is removed by an update that sets its delete mark, so that
        // update is audited as a delete rather than as an update.
        if (this instanceof ILazyDeleteEntity && ((ILazyDeleteEntity)this).isMarkedAsDeleted()) {
            if (!auditedDelete) {
                audit(AuditAction.OBJECT_DELETED);
                auditedDelete = true;
            }
        } else {
            if (!auditedCreateOrUpdate) {
                audit(AuditAction.OBJECT_UPDATED);
                auditedCreateOrUpdate = true;
            }
        }
    }

    /**
     * Audit physical delete operation for automatic deletion cascaded operations.
     */
    @PreRemove
    public void preRemove() {
        // Cascaded physical removals reach this callback without going through postUpdate, so the
        // delete is audited here, guarded by the same flag so a lazy delete that was already
        // audited is not written again.
        if (!auditedDelete) {
            audit(AuditAction.OBJECT_DELETED);
            auditedDelete = true;
        }
    }

    /**
     * Registers a post-commit transaction synchronization that will set the latest version number
     * onto all DTOs that have been created from this entity.
     */
	private void prepareDTOsForVersionNumberUpdate() {
    	// A failed JNDI lookup surfaces as a RuntimeException from getTransactionManager; a
    	// failure to register is wrapped here in the same way, so the persist or update is aborted
    	// instead of silently leaving DTO versions stale.
    	TransactionManager txnManager = getTransactionManager();
    	try {
			txnManager.getTransaction().registerSynchronization(new SetDTOVersionNumbersSynchronization());
		} catch (Exception e) {
			throw new RuntimeException("Unexpected exception when registering transaction synchronization that updates DTOs with the latest version number", e);
		}
	}

	public boolean isPersistedExplicitly() {
		return persistedExplicitly;
	}
	
	public void setPersistedExplicitly() {
		persistedExplicitly = true;
	}

	public T toDTO()
    {
    	// The subclass builds the DTO; the stale weak references are pruned before the new one is
    	// added so the list does not keep growing with cleared entries.
    	T dto = doToDTO();
    	removeClearedReferents();
    	//dont perform version number synchronization if there is no dto alive or returned.
    	registerDTOForVersionNumUpdate(dto);
    	return dto;
    }


	public final T toSummaryDTO()
    {
		T dto = doToSummaryDTO();
    	removeClearedReferents();

		//dont perform version number synchronization if there is no dto alive or returned.
    	registerDTOForVersionNumUpdate(dto);
    	return dto;
    }

	/**
	 * The prune runs only when the current millisecond is a multiple of ten, roughly one call in
	 * ten, which keeps toDTO cheap while still bounding how long cleared references linger.
	 */
	private void removeClearedReferents() {
		//clear referent set every now and then to remove referents that have been cleared
    	if (System.currentTimeMillis() % 10 == 0 && lastCreatedDTOs != null)
    	{	
    		synchronized (this) {
				Iterator<WeakReference<T>> iter = lastCreatedDTOs.iterator();
	    		while (iter.hasNext())
	    		{
	    			WeakReference<T> ref = iter.next();
	    			if (ref.get() == null)
	    				iter.remove();
	    		}
			}
    	}
	}

	protected void registerDTOForVersionNumUpdate(T dto)
	{
    	// A null DTO is neither stamped nor tracked, so nothing is left for the commit
    	// synchronization to update.
    	if (dto == null) return;
    		// The DTO gets the version known now; if the surrounding transaction later commits an
    		// update, the synchronization overwrites it with the incremented value.
    		dto.setVersion(getVersion());
    		synchronized (this)
    		{
				safeGetLastCreatedDTOs().add(new WeakReference<T>(dto));
			}
	}
	
    /**
     * This JTA transaction synchronization updates all DTOs that were created from this entity
     * to hold the latest version number once the transaction has committed.
     */
    private class SetDTOVersionNumbersSynchronization implements Synchronization {
		public void afterCompletion(int status) {
			// Rolled-back or otherwise failed transactions leave DTOs at their old version, which
			// still matches the database row.
			if (status == Status.STATUS_COMMITTED)
			{
				setDTOVersionNumbers();
			}
		}

		public void beforeCompletion() {
		}

		private void setDTOVersionNumbers() {
			if (lastCreatedDTOs != null) {
				synchronized (this) {
					for (WeakReference<T> ref : lastCreatedDTOs) {
						T dto = ref.get();
						if (dto != null) {
							dto.setVersion(getVersion());
						}
					}
					// The list is emptied after each commit, so a DTO is updated by at most one
					// later commit unless toDTO registers it again.
					lastCreatedDTOs.clear();
				}
			}
		}
	}

	public final void fromDTO(T source, EntityManager entityManager) throws IllegalObjectStateException
    {
        try {
            // A DTO id of 0 marks a new object: its id and version are left for JPA to assign,
            // while a non-zero id makes this entity stand for that existing row at the version the
            // client last saw.
            if (source.getId() != 0L) {
                setId(source.getId());
                setVersion(source.getVersion());
            }
            
            doFromDTO(source, entityManager, Optional.absent());
        }
        catch(IllegalArgumentException e) {
            // Validation failures thrown by doFromDTO as IllegalArgumentException reach callers as
            // the checked IllegalObjectStateException with the same message.
            throw new IllegalObjectStateException(e.getMessage(), e);
        }
    }

	protected abstract T doToDTO();

	protected T doToSummaryDTO()
	{
		// Subclasses that support summaries must override this; without an override, toSummaryDTO
		// and every summary collection helper throw.
		throw new UnsupportedOperationException("Summary representation of entity is not implemented");
	}
	
	/**
	 * The Optional carries an application or component entity only during batch import; fromDTO
	 * always passes Optional.absent().
	 */
	protected abstract void doFromDTO(T source, EntityManager entityManager, Optional acEntityForBatchInsert) throws IllegalObjectStateException;
	
	/**
	 * Populates this entity from the given DTO during batch import, passing on the
	 * optional application or component entity to use for the batch insert.
	 */
	public void generateFromDTOForBatchImport(T dto, EntityManager entityManager, Optional acEntityForBatchInsert) throws IllegalObjectStateException{
		this.doFromDTO(dto, entityManager, acEntityForBatchInsert);
	}
	
	public abstract Long getId();

    public abstract void setId(Long id);
    
    @Override
    public int hashCode()
    {
    	final int prime = 31;
    	int result = 1;
    	// Only the id feeds the hash, which matches equals comparing by id; an entity with a null
    	// id hashes to 31, so its hash changes once the database assigns an id.
    	result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
    	return result;
    }
    
    //
    // The principle is: if one of AEntity instances is a CGLIB enhanced version of the given AEntity class
    // a-la AppOrComponentEntity$$EnhancerByCGLIB$$XXX or is a LazyInitializationProxy object - refrain from calling getClass(), and checking
    // that two instances are of same type. In this case - valid equals most likely will be that there is an id
    //
    
    /**
     * Considers two AEntities as the same only if they have the same id, i.e. they
     * are the SAME database object. This does not necessarily mean that the two AEntities have the same value.
     */
    public boolean equalsAssumeSameEntityClass(AEntity<T> o)
    {
    	if (this == o)
    		return true;
    	if (o == null)
    		return false;
    	// Two entities whose ids are both null count as equal here, so two unsaved instances
    	// cannot be told apart by this method.
    	Long myId = getId();
    	if (myId == null)
    	{
    		if (o.getId() != null)
    			return false;
    	}
    	else if (!myId.equals(o.getId()))
    		return false;
    	return true;
    }

    /**
     * Compares this entity's id directly with a raw id, so a null id matches only a null argument.
     */
    public boolean equalsAssumeSameEntityClass(Long o) {
        Long myId = getId();
        if (myId == null) {
            if (o != null)
                return false;
        } else if (!myId.equals(o))
            return false;
        return true;
    }
    
    // If entities and dtos can be matched by position and comparing entities' id to dtos id is a valid way to compare objects
    protected static <D extends APersistentObject, E extends AEntity<D>> boolean collectionObjectsAreAligned(Collection<E> entities, D[] dtos)
    {
    	// both collections must be empty or both non-empty
    	if (entities.isEmpty() != (dtos == null || dtos.length == 0))
    		return false;
    	// Both sides are empty at this point, which counts as aligned without walking either one.
    	if (entities.isEmpty())
    		return true;
    	
    	// Ids are compared pairwise in iteration order; for example entity ids [1, 2] against DTO
    	// ids [1, 2] are aligned, [2, 1] are not, and [1] against [1, 2] fails because the entity
    	// iterator runs out first.
    	Iterator<E> entityIterator = entities.iterator();
    	for(D dto : dtos)
    	{
    		if (!entityIterator.hasNext() || entityIterator.next().getId().longValue() != dto.getId())
    			return false;
    	}
    	// Entities left over after the last DTO mean the sizes differ, so the pair is not aligned.
    	return !entityIterator.hasNext();
    }

    public boolean equalsDTO(T dto) {
        if (dto == null) {
            return false;
        }
        // An entity without an id matches only a DTO whose id is 0, the value fromDTO treats as
        // new.
        if (this.getId() == null) {
            if (!(dto.getId() == 0L)) {
                return false;
            }
        } else if (!this.getId().equals(dto.getId())) {
            return false;
        }
        return true;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof AEntity))
            return false;

        // If the other object is a proxy its exact class differs from this one, so the check falls
        // back to finding any shared entity class below AEntity.
        final String objClazzSimpleName = obj.getClass().getSimpleName();
        if (objClazzSimpleName.contains(JAVASSIST_ENHANCED_ENTITY_INDEXOF) ||
            objClazzSimpleName.contains(JAVASSIST_ENHANCED_ENTITY_INDEXOF_2) ||
            objClazzSimpleName.contains(CGLIB_ENHANCED_ENTITY_INDEXOF)) {
            boolean isCommonSuperClass = false;

            // walking up the hierarchy
            for(Class clazz = getClass(); clazz != null && !clazz.equals(AEntity.class);
                        clazz = clazz.getSuperclass()) {
                if (clazz.isInstance(obj)) {
                    isCommonSuperClass = true;
                    break;
                }
            }
            if (!isCommonSuperClass) {
                return false;
            }

        } else {
            // Without a proxy the other object must be an instance of this object's own class or a
            // subclass of it, before the ids decide.
            if (!(getClass().isInstance(obj))) {
                return false;
            }
        }

        AEntity<T> other = (AEntity) obj;
        return equalsAssumeSameEntityClass(other);
    }

    @SuppressWarnings("unchecked")
	/**
     * Converts a collection of entities of type AEntity (ex.: ApplicationProviders, Applications, etc)
     * to an array of their DTOs.
     */
    public static <S extends AEntity<E>, E extends APersistentObject> E[] toDTOs(Collection<S> entities, Class<E> dtoClass)
    {
        if (entities == null) {
            // A null input yields an empty array of the requested component type rather than null,
            // so callers can iterate without checking.
            return (E[]) Array.newInstance(dtoClass, 0);
        }
        E[] dtos = (E[]) Array.newInstance(dtoClass, entities.size());

        int i = 0;
        for (AEntity<E> entity : entities) {
            // Each call goes through toDTO, so every DTO returned is also registered for version
            // updates after commit.
            dtos[i++] = entity.toDTO();
        }
        return dtos;
    }

    /**
     * This is the function that produces a collection of summary instances
     */
    public static <S extends AEntity<E>, E extends APersistentObject> Collection<E> toDTOCollection(Collection<S> entities, Class<E> dtoClass)
    {
        if (entities == null) {
            // A new mutable list is returned for null input, and each element comes from
            // toSummaryDTO, not from the full toDTO.
            return new ArrayList<E>();
        }        
        Collection<E> coll = new ArrayList<E>(entities.size());

        for (S entity : entities) {
            coll.add(entity.toSummaryDTO());
        }
        return coll;
    }
    
    @SuppressWarnings("unchecked")
	/**
     * This function produces an array of SUMMARY instances
     */
    public static <S extends AEntity<E>, E extends APersistentObject> E[] toSummaryDTOs(Collection<S> entities, Class<E> dtoClass)
    {
        if (entities == null) {
            return (E[]) Array.newInstance(dtoClass, 0);
        }        
        E[] dtos = (E[]) Array.newInstance(dtoClass, entities.size());

        int i = 0;
        for (AEntity<E> entity : entities) {
            // Same shape as toDTOs but with summaries, so it throws for entity types that do not
            // override doToSummaryDTO.
            dtos[i++] = entity.toSummaryDTO();
        }
        return dtos;
    }
    

    /**
	 * This function produces SUMMARY instances of the AEntities (metrics, bts, businessdata, etc) passed in as Collection<E>,
     *   in the order given by the keys in sortingKeySequence
	 * 
	 * @param entities
	 */
	public static <E extends AEntity<T>, T extends APersistentObject> Collection<T> toSummaryDTOsOrderByProvidedKeys(
			Collection<E> entities, List<Long> sortingKeySequence) {
		// The immutable empty list is returned for null entities; sortingKeySequence is required
		// to be non-null whenever entities is non-null.
		if (entities == null) {
			return Collections.emptyList();
		}

		// initialize map of index for ID->entity
		Map<Long,AEntity<T>> entityIdIndex = new HashMap<Long,AEntity<T>>();
		for (AEntity<T> entity : entities) {
			// With duplicate ids among the entities, the last one in iteration order wins the
			// index entry.
			long entityId = entity.getId();
			entityIdIndex.put(entityId, entity);
		}
		
		// construct the collection of DTOs, ordered as per sortingKeySequence
		Map<Long,T> sortedDTOs = new LinkedHashMap<Long,T>(entities.size());		
		// Ids with no matching entity are skipped; a repeated key keeps its first position but
		// gets a freshly built DTO, so keys [5, 3, 5] yield the DTOs for 5 then 3.
		for (long sequence : sortingKeySequence) {
			AEntity<T> entity = entityIdIndex.get(sequence);
			if (entity != null) {
				T dto = entity.toSummaryDTO();
				sortedDTOs.put(entity.getId(), dto);
			}
		}
		
		return sortedDTOs.values();
	}

	@SuppressWarnings("unchecked")
    protected static <D extends APersistentObject, E extends AEntity<D>> void fromDTOs(Collection<E> entities, D[] dtos, Class<E> entityClass, boolean isReferencedEntity, EntityManager entityManager) throws IllegalObjectStateException
    {
		// An empty or null DTO array empties the entity collection, so the owning association ends
		// up with no members.
		if (dtos == null || dtos.length == 0)
		{
			if (!entities.isEmpty())
				entities.clear();
		}
		else if (!collectionObjectsAreAligned(entities, dtos))
    	{
			entities.clear();
			for (D dto : dtos)
			{
    			E entity;

                // Referenced entities are only linked, never changed: they are loaded by id and
                // must already exist, while owned entities are created new and filled from the
                // DTO.
                if (isReferencedEntity)
                {
                	entity = entityManager.find(entityClass, dto.getId());
                    if (entity == null) {
                        throw new IllegalObjectStateException(entityClass.getSimpleName() + " with id "+ dto.getId() + " does not exist.");
                    }
                }
                else
            	{
            	    try {
                        // Entity classes need a public no-argument constructor for this reflective
                        // creation; any failure here is rethrown unchecked.
                        entity = entityClass.getConstructor().newInstance();
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
	    			entity.fromDTO(dto, entityManager);
            	}
    			
	    		entities.add(entity);
			}
    	}
    	else 
    	{
    		// Aligned case: referenced entities already point at the right rows and are left
    		// alone, while owned entities are updated in place so their ids and versions are kept.
    		if (!isReferencedEntity)
    		{
    		    Iterator<E> entityIterator = entities.iterator();
                for(D dto : dtos)
    			{
                    E entity = entityIterator.next();
                    entity.fromDTO(dto, entityManager);
        		}
    		}
    	}
    }
    
	@SuppressWarnings("unchecked")
    public static <E extends APersistentObject, T extends AEntity<E>> Collection<T> fromDTOs(E[] dtos, Class<T> entityClass, EntityManager entityManager) throws IllegalObjectStateException {
		// Converts by constructing a new entity per DTO, without id lookup or name checks.
		return fromDTOs(dtos,entityClass,false,false,null,entityManager);
	}

	/**
	 * In case findById is true only the dto's id is used to look up the appropriate entity,
	 * otherwise a new entity of type T is instantiated and populated through fromDTO.
	 * @param dtos The dtos to convert.
	 * @param entityClass The entity class T
	 * @param findById Specify if the entities are looked up by id instead of instantiated.
	 * @param checkNameUniqueness Specify if the dtos must have unique names.
	 * @param fieldName Name used in the error message for duplicate names.
	 * @param entityManager The entity manager used for lookups and fromDTO
	 * @return the Collection of T
	 * @throws IllegalObjectStateException
	 */
    @SuppressWarnings("unchecked")
	public static <E extends APersistentObject, T extends AEntity<E>> Collection<T> fromDTOs(E[] dtos, Class<T> entityClass, boolean findById, boolean checkNameUniqueness, String fieldName, EntityManager entityManager) throws IllegalObjectStateException {
        final Collection<T> entities;

        if (dtos == null) {
            entities = new ArrayList<T>();
        } else {

            if (findById) {
                // A HashSet is used when looking up by id, so DTOs repeating the same id collapse
                // into one entity through the id-based equals.
                entities = new HashSet<T>(dtos.length);
            } else {
                entities = new ArrayList<T>(dtos.length);
            }
            T entity = null;
            Method getNameMethod = null;
            Set<String> uniqueNames = null;
            String name = null;

            if (checkNameUniqueness) {
                try {
                    // getName is looked up on the array's component type, so the declared DTO
                    // class must have a public getName method.
                    getNameMethod = dtos.getClass().getComponentType().getMethod("getName");
                } catch (NoSuchMethodException e) {
                    throw new RuntimeException(e);
                }
                uniqueNames = new HashSet<String>();
            }

            for (E dto : dtos) {

                if (findById) {
                    try {
                        // find returns null for an id that does not exist, and that null is added
                        // to the result as it is.
                        entities.add(entityManager.find(entityClass, dto.getId()));
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                } else {

                    if (checkNameUniqueness) {
                        try {
                            name = (String)getNameMethod.invoke(dto);
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                        // Names are compared exactly as returned; the first repeat throws before
                        // its entity is built, and names are only checked when findById is false.
                        if (uniqueNames.contains(name)) {
                            throw new IllegalArgumentException("Cannot have two " +
                                    fieldName + " of same name:" + name);
                        }
                        uniqueNames.add(name);
                    }

                    try {
                        entity = entityClass.getConstructor().newInstance();
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                    entity.fromDTO(dto, entityManager);
                    entities.add(entity);
                }
            }
        }
        return entities;
    }

    public static long[] getProtoIds(Collection<MetricProto.Metric> metrics) {
        // Ids come out in the iteration order of the given collection.
        List<Long> metricIDs = new ArrayList<>();
        for (MetricProto.Metric metric : metrics) {
            metricIDs.add(metric.getId());
        }
        return ArrayUtils.listToPrimitiveArray(metricIDs);
    }

    public static long[] getIds(Collection<? extends AEntity> objects) {
        // A null collection yields an empty array, because getIdCollection returns an empty list
        // for null.
        Collection<Long> ids = getIdCollection(objects);
        return org.apache.commons.lang.ArrayUtils.toPrimitive(ids.toArray(new Long[ids.size()]));
    }

    public static Collection<Long> getIdCollection(Collection<? extends AEntity> objects) {
        if (objects == null) {
            return Collections.emptyList();
        }
        Collection<Long> ids = new ArrayList<Long>(objects.size());
        for (AEntity obj:objects) {
            ids.add(obj.getId());
        }
        return ids;
    }

    public static List<Long> getIdList(Collection<? extends AEntity> objects) {
        // Unlike getIdCollection, the collection given here must not be null.
        List<Long> ids = new ArrayList<Long>(objects.size());
        for (AEntity obj:objects) {
            ids.add(obj.getId());
        }
        return ids;
    }

    public static Set<Long> getIdSet(Collection<? extends AEntity> objects) {
        // Repeated ids are stored once, so the set can be smaller than the input collection.
        Set<Long> ids = new HashSet<Long>(objects.size());
        for (AEntity obj:objects) {
            ids.add(obj.getId());
        }
        return ids;
    }

    public static <T extends AEntity> Collection<T> getEntitiesByIds(Class<T> clazz, long[] ids, EntityManager entityManager) {
        Collection<T> list = new ArrayList<T>();
        if (ids != null) {
            for (long id : ids) {
                // A missing id adds null at its position, so the result always has one element per
                // id in the same order.
                list.add(entityManager.<T>find(clazz, id));
            }
        }
        return list;
    }

	private static volatile TransactionManager transactionManager;
    @Deprecated
	private static TransactionManager getTransactionManager()
    {
    	// Double-checked lookup: the volatile field is read without a lock first, and the JNDI
    	// lookup runs at most once under the class lock, with the result published for later
    	// callers.
    	TransactionManager result = AEntity.transactionManager;

    	if (result != null)
    		return result;
    	
    	synchronized (AEntity.class)
    	{
    		result = AEntity.transactionManager;
    		try
    		{
    			if (result == null)
    			{
    				transactionManager = result = (TransactionManager) InitialContext
    					.doLookup("java:appserver/TransactionManager");
    			}
    		}
    		catch (NamingException e)
    		{
    			throw new RuntimeException("transaction manager could not be retrieved", e);
    		}
    	}
    	return result;
    } 
    
    public static void setObjectsStateAsNew(APersistentObject...objs) throws IllegalObjectStateException {
    	setObjectsStateAsNew(false,objs);
    }
    
    public static void setObjectsStateAsNew(boolean recursive, APersistentObject...objs) throws IllegalObjectStateException {
        try {
            // A null array or null elements are skipped; every other object gets id 0 and version
            // 0, which fromDTO then treats as new.
            if (objs==null) return;
            for (APersistentObject obj : objs) {
                if (obj!=null) {
    	            obj.setId(0L);
    	            obj.setVersion(0);            
    	            
    		        if (recursive) {
    		            // Fields are collected from the object's class and each superclass up to
    		            // Object, so inherited references are reset too.
    		            List<Field> allFields = new ArrayList<>();
    		            allFields.addAll(Arrays.asList(obj.getClass().getDeclaredFields()));
    		            
    		            Class<?> superClass = obj.getClass().getSuperclass();
    		            
    		            while(superClass != null) {
    		                allFields.addAll(Arrays.asList(superClass.getDeclaredFields()));
    		                superClass = superClass.getSuperclass();
    		            }
    		            
    		            for (Field field : allFields) {
    		                //Singular Referenced Objects
    		                if (field.getType().getSuperclass()!=null && field.getType().getSuperclass().equals(APersistentObject.class)) {
        		                
        		                String fieldName = field.getName();
        		                
        		                // The getter name is derived from the field name, for example
        		                // field owner gives getOwner; a field without such a public getter
        		                // is skipped.
        		                String getterMethodName = "get" + fieldName.substring(0,1).toUpperCase() + fieldName.substring(1);
                				
        		                Method method;
        		                try {
        		                     method = obj.getClass().getMethod(getterMethodName);
                                } catch (NoSuchMethodException e) {
                                    //no public getter for this field
                                    continue;
                                }
        		                
        		                Object persistentObj = method.invoke(obj);
        		                if (persistentObj!=null) {
        		                    setObjectsStateAsNew(true,(APersistentObject)persistentObj);
        		                }
    		                }
    		                
    		                //Arrays of Referenced Objects
    		                if (field.getType().isArray() && field.getType().getComponentType()!=null && field.getType().getComponentType().getSuperclass()!=null && field.getType().getComponentType().getSuperclass().equals(APersistentObject.class)) {
    		                    String fieldName = field.getName();
                                
                                String getterMethodName = "get" + fieldName.substring(0,1).toUpperCase() + fieldName.substring(1);
                                
                                Method method;
                                try {
                                     method = obj.getClass().getMethod(getterMethodName);
                                } catch (NoSuchMethodException e) {
                                    //no public getter for this field
                                    continue;
                                }

                                Object persistentObj = method.invoke(obj);
                                if (persistentObj!=null) {
                                    setObjectsStateAsNew(true,(APersistentObject[])persistentObj);
                                }
    		                }
                        }
    	            }
    	        }
            }
        } catch (Exception e) {
            // Reflection errors and nested failures surface as IllegalObjectStateException
            // carrying the original cause.
            throw new IllegalObjectStateException(e.getMessage(), e);
        }
     }
    
	/**
	 * Linear search by id; returns null when no metric in the collection has that id.
	 */
	public static MetricProto.Metric getProtoIn(Collection<MetricProto.Metric> metrics, long id) {
		for (MetricProto.Metric entity : metrics) {
			if (entity.getId() == id) {
				return entity;
			}
		}
        return null;
	}

    /**
     * Returns Long representation of the specified string.
     * If string is not a valid long-type value or null returns null.
     * @param string string to be converted
     * @return Long representation of the specified string
     */
    public static Long getLongValue(String string) {
        if (StringUtils.isEmpty(string)) {
            return null;
        }

        String tmpString = string;
        //To preserve sign if it exists
        if (string.charAt(0) == '-') {
            tmpString = string.substring(1);
        }

        if (StringUtils.isNotEmpty(tmpString) && StringUtils.isNumeric(tmpString)) {
            return Long.valueOf(string);
        }
        return null;
    }

    public static <T extends APersistentObject, E extends AEntity<T>> Collection<E> toEntities(T[] dtos, Class<E> entityClazz, EntityManager entityManager) throws IllegalObjectStateException {
        if (dtos == null) { return new ArrayList<E>(0); }

	    Collection<E> entities = new ArrayList<E>(dtos.length);
	    // The constructor is looked up once and reused for every DTO; unlike fromDTOs there is no
	    // id lookup or name check.
	    Constructor<E> constructor = null;
	    try {
            constructor = entityClazz.getConstructor();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
	    for(T dto : dtos) {
			E entity = null;
            try {
                entity = constructor.newInstance();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
	    	entity.fromDTO(dto, entityManager);
	    	entities.add(entity);
	    }
	    return entities;
	}

    protected String truncateStringIfRequired(String value, int maxLength) {
    	// For example "abcdef" with maxLength 4 becomes "abcd"; null and strings that already fit
    	// come back unchanged.
    	if (value != null && value.length() > maxLength) {
    		return value.substring(0, maxLength);
        }
        return value;
    }
	
	public static EntityType getEntityType(Class<?> entityClass)
	{
		String entityClassName = entityClass.getSimpleName();
	    // A proxy's generated class carries no annotations of its own, so the lookup moves one
	    // level up to the entity class it extends.
	    if (entityClassName.contains(JAVASSIST_ENHANCED_ENTITY_INDEXOF) || entityClassName.contains(JAVASSIST_ENHANCED_ENTITY_INDEXOF_2) || entityClassName.contains(CGLIB_ENHANCED_ENTITY_INDEXOF))
		{
			entityClass = entityClass.getSuperclass();
		}

		MappedEntityType controllerEntity = entityClass.getAnnotation(MappedEntityType.class);
		if (controllerEntity != null)
		{
			return controllerEntity.value();
		}
		// Classes without a MappedEntityType annotation yield null, which makes audit skip writing
		// an entry.
		return null;
	}

	/**
	 * The audit session info, injected from outside.
	 */
	@Transient
	private transient AuditSessionInfo auditSessionInfo = null;

	/**
	 * Flags recording what has already been audited for this entity, so that the same
	 * AuditEntry is not written again.
	 */
	@Transient
	private boolean auditedCreateOrUpdate = false;
	@Transient
	private boolean auditedDelete = false;

	public void audit(AuditAction auditAction)	{
		if(logger.isLoggable(Level.FINE)){
			logger.log(Level.FINE,"Audit " + this.getClass().getSimpleName() + " " + this.getId() + " " + auditAction);
		}
		// Auditing needs both a session and a mapped entity type; with either one missing, only
		// the debug log line is produced.
		if (auditSessionInfo != null) {
			EntityType entityType = AEntity.getEntityType(getClass());
			if (entityType != null) {

				String entityName = null;
				if (this instanceof INamedEntity) {
					INamedEntity namedEntity = (INamedEntity) this;
					entityName = namedEntity.getName();
				}

				// Property changes are sent only by entities that record them; all other entities
				// send null.
				Collection<PropertyChangeEvent> propertyChanges = null;
				if (this instanceof APropertyChangeAuditingEntity) {
					APropertyChangeAuditingEntity propertyChangeAuditingEntity = (APropertyChangeAuditingEntity) this;
					propertyChanges = propertyChangeAuditingEntity.getPropertyChanges();
				}

				//Set parent application to auditSessionInfo
				//if enhancement is enabled and no current application id
				//has been set explicitly yet.
				if (ControllerFlags.getInstance().isAuditApplicationContextEnhancementEnabled() && auditSessionInfo.getCurrentApplicationId() == null) {
					// The parent application is resolved through the entity manager bound to the
					// current thread, and only when no application id is set yet, so an id set
					// explicitly is never replaced.
					EntityManager entityManager = EntityManagerInterceptor.getThreadLocalEntityManager();
					AuditLogService.setApplication(this, entityManager, auditSessionInfo);
				}

				AuditLogHelper.audit(entityType, getId(), entityName, propertyChanges, auditAction.toString(), auditSessionInfo, null, null);
			}
		}
	}

	public void setAuditSession(AuditSessionInfo auditSessionInfo) {
		this.auditSessionInfo = auditSessionInfo;
	}

	public AuditSessionInfo getAuditSession()
	{
		return auditSessionInfo;
	}

	public static Map convertEventTypeCountPairListToMap(List<EventTypeCountPairComponent> list) {
		Map<String, String> map = new TreeMap<String, String>();

		if ((null != list) && (list.size() > 0)) {
			// When the list is non-empty the collector builds a new map; two components with the
			// same event type make Collectors.toMap throw IllegalStateException.
			map = list.stream()
					.collect(Collectors.toMap(
							component -> component.getEventType().name(), component -> Integer.toString(component.getCount())));
    	}

		return map;
	}

	@SuppressWarnings("unchecked")
	public static long getNextSequenceId(Class<? extends AEntity> entityClass, EntityManager entityManager) {
		Session hibernateSession = getHibernateSession(entityManager);
		SessionFactory sessionFactory = hibernateSession.getSessionFactory();
	    // The value is taken straight from the entity's identifier generator, so each call uses up
	    // a sequence value whether or not an entity is ever saved with it.
	    long value = (Long) ((AbstractEntityPersister)sessionFactory.getClassMetadata(entityClass)).getIdentifierGenerator().generate((SessionImplementor)hibernateSession, null);
		return value;
	}

	public static Session getHibernateSession(EntityManager entityManager) {
		Object delegate = entityManager.getDelegate();
		// Wrapping entity managers are unwrapped one layer at a time until a non-EntityManager
		// delegate is reached, which is then cast to the Hibernate Session.
		while (delegate instanceof EntityManager)
		{
			delegate = ((EntityManager)delegate).getDelegate();
		}
		return (Session) delegate;
	}

	public void setEntityWriteLock()
	{
		// Raising the version in memory marks the entity dirty, so the next flush writes it and
		// runs the optimistic-lock check.
		setVersion(getVersion()+1);
	}

	public static String computeSha1ForStringLowerCase(String input) {
		// Lower-casing first makes inputs that differ only in letter case give the same hash;
		// input must not be null.
		return PasswordHashingUtil.encryptToHexStringUsingPlainSHA1(input.toLowerCase());
	}

	public boolean equalsByValue(Object obj) {
		if(obj == null){
			return false;
		}
		if(!(obj instanceof AEntity)) return false;
		AEntity other = (AEntity) obj;
		return this.version == other.version;
	}

	public static Map convertNameValueOperCompListToMap(List<NameValueOperatorComponent> list) {
		Map<String, String> map = new TreeMap<String, String>();

		if ((null != list) && (list.size() > 0)) {
			// Duplicate names make Collectors.toMap throw IllegalStateException, and so does a
			// null value.
			map = list.stream()
					.collect(Collectors.toMap(NameValueOperatorComponent::getName, NameValueOperatorComponent::getValue));
		}

		return map;
	}

	public static Object[] fromEmailNamePairsToEmails(EmailAddressNamePair[] emailNamePairs) {
		List<String> returnedList = new ArrayList<String>();

		if ((null != emailNamePairs) && (emailNamePairs.length > 0)) {
			// Addresses keep the order of the pairs; null or empty input gives an empty list to
			// convert.
			returnedList = Arrays.stream(emailNamePairs)
					.map(EmailAddressNamePair::getEmailAddress)
					.collect(Collectors.toList());
		}

		return AuditLogHelper.convertCollectionToArray(returnedList);
	}
}
