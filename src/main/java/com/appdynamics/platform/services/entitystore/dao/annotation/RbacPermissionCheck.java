package com.appdynamics.platform.services.entitystore.dao.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The RbacPermissionCheck annotation can be used to customize RBAC permission levels required to execute particular CRUD operations on an EntityDao
 * or the omission of certain operations based on the set of attributes
 * <p>
 *     For example:
 *     <pre>
 *         {@literal @}RbacPermissionCheck(read = false)
 *         public class SomeDao extends EntityDaoImpl<SomeEntity, SomeEntityId, NaturalKey> {
 *         ...
 *         }
 *     </pre>
 *     The example above excludes any read operations on SomeDao instances even if the user has the relevant RBAC permissions.
 * </p>
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface RbacPermissionCheck {
    /**
     * Each operation flag defaults to true, so an operation is excluded only when its flag is set
     * to false, as in read = false in the example above.
     */
    boolean create() default true;

    boolean read() default true;

    boolean update() default true;

    boolean delete() default true;

    /**
     * Unlike the operation flags, none defaults to false and takes effect only when set
     * explicitly.
     */
    boolean none() default false;
}
