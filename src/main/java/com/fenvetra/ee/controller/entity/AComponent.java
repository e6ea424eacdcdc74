package com.fenvetra.ee.controller.entity;

import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.Iterator;
import java.util.List;

import javax.persistence.EntityManager;

/**
 * 
 * A component is a POJO that can be converted to a {@link APersistentObject}
 * and back.
 *
 */
public abstract class AComponent<T extends APersistentObject>  implements Serializable {


    /**
     * Copies this {@link AComponent} to a {@link APersistentObject} that can be
     * returned to the UI layer. 
     * 
     * @return the DTO that was created.
     */
    public final T toDTO() {
        T dto = this.doToDTO();
        return dto;
    }

        
    /**
     * Subclasses must implement a method to copy the contents of this object into
     * a DTO.
     * 
     * @return dto that should be filled in with the contents of this entity
     */
    protected abstract T doToDTO();

    /**
     * Optionally Copies this {@link AComponent} to a {@link APersistentObject} that can be
     * returned to the UI layer using ID and Name i.e. summary 
     *
     * implementation will be provided by sub-classes
     *
     * @return the DTO that was created.
     */
    public final T toSummaryDTO() {
        T dto = this.doToSummaryDTO();
        return dto;
    }

    /**
     * Optionally copies the contents of this object into the passed DTO using
     * ID and Name values i.e. summary
     *
     * implementation will be provided by sub-classes
     *
     * @return dto that should be filled in with the contents of this entity
     */
    protected T doToSummaryDTO() {
        // Subclasses that do not override this make toSummaryDTO always throw.
        throw new UnsupportedOperationException("Summary representation of entity is not implemented");
    }


    /**
     * Any IllegalArgumentException thrown by a subclass's doFromDTO is rethrown as
     * IllegalObjectStateException, keeping its message and cause. Other runtime exceptions pass
     * through unchanged.
     */
    public final void fromDTO(T dto, EntityManager em) throws IllegalObjectStateException {
        try {
            doFromDTO(dto, em);
        } catch (IllegalArgumentException e) {
            throw new IllegalObjectStateException(e.getMessage(), e);
        }
    }

    protected abstract void doFromDTO(T dto, EntityManager em) throws IllegalObjectStateException;
    
    /**
     * Returns true if this object is equivalent to the dto that was
     * passed into this method
     */
    protected abstract boolean equalsDTO(T dto);

    
    /**
     * A utility method to compare a list of components with a list of DTOs,
     * element by element and in order. Null DTOs are skipped.
     *  
     * @param componentsFromDb
     * @param dtosToSave
     */
    public static <COMPONENT extends AComponent<DTO>, DTO extends APersistentObject> 
    boolean listsAreEquivalent(List<COMPONENT> componentsFromDb, List<DTO> dtosToSave) {

        // if one list is empty, the other list must be as well
        if ( componentsFromDb.isEmpty() != (dtosToSave == null || dtosToSave.size() == 0)) {
            return false;
        }
        
        // Past the first check, both sides are empty or both are non-empty. A DTO list holding
        // only nulls counts as non-empty there, so it never matches an empty component list.
        if (componentsFromDb.isEmpty()) {
            return true;
        }
            

        Iterator<COMPONENT> iterator = componentsFromDb.iterator();
        // Only non-null DTOs consume a component, so DTOs [a, null, b] match components [A, B].
        for (DTO dto : dtosToSave) {
            
            if ( dto == null ) {
                continue;
            }
            // There are more non-null DTOs than components.
            if ( !iterator.hasNext() ) {
                return false;
            }
            COMPONENT fromDb = iterator.next();
                
            // After one failure, we can simply return false.
            if ( !fromDb.equalsDTO(dto) ) {
                return false;
            }
                
            
        }
        // if there are no more items to iterate over in both lists, then they are equivalent.
        return !iterator.hasNext();
    }    
    
    /**
     * Makes the component list exactly match the passed DTO list.  If a difference is detected,
     * the whole component list is cleared and a new component is created for every non-null DTO.
     */
    public static <COMPONENT extends AComponent<DTO>, DTO extends APersistentObject> 
        void fromDTOs(List<COMPONENT> componentList, List<DTO> dtoList, 
                Class<COMPONENT> componentClass, EntityManager em) throws IllegalObjectStateException {
        // A null or empty DTO list empties the component list. componentList itself must not be
        // null.
        if (dtoList == null || dtoList.size() == 0) {
            if ( !componentList.isEmpty() ) {
                componentList.clear();
            }
            return;
        }
    
                
        // The list is rebuilt only when the content differs, so unchanged components keep their
        // identity.
        if ( !listsAreEquivalent(componentList, dtoList) ) {
        
            // clear the list so that all previous components will get deleted in database
            componentList.clear();
            
            for (DTO dto : dtoList) {
                
                if ( dto == null ) {
                    continue;
                }
                
                COMPONENT component;
    
                try {
                    
                    // componentClass needs a public no-arg constructor. Any reflection failure is
                    // rethrown unchecked.
                    component = componentClass.getConstructor().newInstance();
    
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }            
     
                // convert to entity
                component.fromDTO(dto, em);
                
                // If fromDTO throws for a later DTO, the list stays cleared and holds only the
                // components built before it.
                componentList.add(component);
                
            }
            
        }
        
    }
    
    /**
     * A utility method to compare a list of components with an array of DTOs,
     * element by element and in order. Null DTOs are skipped.
     *  
     * @param componentsFromDb
     * @param dtosToSave
     */
    public static <COMPONENT extends AComponent<DTO>, DTO extends APersistentObject> 
    boolean listsAreEquivalent(List<COMPONENT> componentsFromDb, DTO[] dtosToSave) {

        // if one list is empty, the other list must be as well
        if ( componentsFromDb.isEmpty() != (dtosToSave == null || dtosToSave.length == 0)) {
            return false;
        }
        
        // Same rules as the List overload: an empty component list matches only a null or
        // zero-length array.
        if (componentsFromDb.isEmpty()) {
            return true;
        }
            

        Iterator<COMPONENT> iterator = componentsFromDb.iterator();
        // Null array entries are skipped, so [a, null] matches [A].
        for (DTO dto : dtosToSave) {
            
            if ( dto == null ) {
                continue;
            }
            if ( !iterator.hasNext() ) {
                return false;
            }
            COMPONENT fromDb = iterator.next();
                
            // After one failure, we can simply return false.
            if ( !fromDb.equalsDTO(dto) ) {
                return false;
            }
                
            
        }
        // if there are no more items to iterate over in both lists, then they are equivalent.
        return !iterator.hasNext();
    }    
    
    /**
     * Makes the component list exactly match the passed DTO array.  If a difference is detected,
     * the whole component list is cleared and a new component is created for every non-null DTO,
     * so all previous objects are deleted and new ones are inserted.
     */
    public static <COMPONENT extends AComponent<DTO>, DTO extends APersistentObject>
        void fromDTOs(List<COMPONENT> componentList, DTO[] dtoList,
                Class<COMPONENT> componentClass, EntityManager em) throws IllegalObjectStateException {
        // A null or zero-length array empties the component list.
        if (dtoList == null || dtoList.length == 0) {
            if ( !componentList.isEmpty() ) {
                componentList.clear();
            }
            return;
        }
    
                
        // Same rebuild rule as the List overload: clear everything, then add one new component per
        // non-null DTO.
        if ( !listsAreEquivalent(componentList, dtoList) ) {
        
            // clear the list so that all previous components will get deleted in database
            componentList.clear();
            
            for (DTO dto : dtoList) {
                
                if ( dto == null ) {
                    continue;
                }
                
                COMPONENT component;
    
                try {
                    
                    // A public no-arg constructor is required. Reflection failures become
                    // RuntimeException.
                    component = componentClass.getConstructor().newInstance();
    
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }            
     
                // convert to entity
                component.fromDTO(dto, em);
                
                componentList.add(component);
                
            }
            
        }
        
    }
    
    
    /**
     * Create an array of component DTOs from a list of entities
     * 
     * @param componentList
     * @param dtoClass
     * @return Array of DTOs corresponding to the list, possibly with zero length.
     *         Note that this method never returns <code>null</code>
     */
    public static <COMPONENT extends AComponent<DTO>, DTO extends APersistentObject> 
    DTO[] toDTOs(List<COMPONENT> componentList, Class<DTO> dtoClass) {
        
        // A null list gives a zero-length array, never null.
        if ( componentList == null ) {
            return (DTO[]) Array.newInstance(dtoClass, 0);
        }

        // The array has exactly one slot per component, in list order, each filled by that
        // component's toDTO.
        DTO[] dtoList = (DTO[]) Array.newInstance(dtoClass, componentList.size());
 
        int idx = 0;
        for (COMPONENT component : componentList) {
            dtoList[idx++] = component.toDTO();
        }        
        
        return dtoList;
    }
    

}
