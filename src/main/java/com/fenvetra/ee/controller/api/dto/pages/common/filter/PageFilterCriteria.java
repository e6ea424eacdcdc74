package com.fenvetra.ee.controller.api.dto.pages.common.filter;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * A criteria that will be used as the "where clause" - the location that pages can specify the type of filtering that
 * should occur - ex, given a field, only take those with a value of HERE, etc
 */
@UiCodeGen
@AS3CodeGen(exclude = true)
@TSCodeGen(exclude = true)
public class PageFilterCriteria<E extends Enum, T> {

    /**
     * The raw Enum bound lets any enum constant serve as the field, so nothing ties it to the page
     * being queried.
     */
    private E field;

    private T criteria;

    private PageFilterCriteriaOperator operator;

    /**
     * Leaves field, criteria and operator null until set, so readers must handle a null operator.
     */
    public PageFilterCriteria() {
    }

    /**
     * @param field the field to be filtered
     * @param criteria the criteria that the {@link #field} will be compared against
     * @param operator the operator that will be used in the filter
     */
    public PageFilterCriteria(E field, T criteria, PageFilterCriteriaOperator operator) {
        // Both constructors go through the setters, so a subclass overriding a setter also changes
        // construction.
        this.setField(field);
        this.setCriteria(criteria);
        this.setOperator(operator);
    }

    /**
     * A simplification method that specifies equality w/ an criteria
     *
     * @param field see {@link #PageFilterCriteria(Enum, Object, com.fenvetra.ee.controller.api.dto.pages.common.filter.PageFilterCriteriaOperator)}
     * @param criteria see {@link #PageFilterCriteria(Enum, Object, com.fenvetra.ee.controller.api.dto.pages.common.filter.PageFilterCriteriaOperator)}
     */
    public PageFilterCriteria(E field, T criteria) {
        // This form always uses EQUAL_TO; pass an operator explicitly for ranges or IN.
        this.setField(field);
        this.setCriteria(criteria);
        this.setOperator(PageFilterCriteriaOperator.EQUAL_TO);
    }

    public void setField(E field) {
        this.field = field;
    }

    public void setCriteria(T criteria) {
        this.criteria = criteria;
    }

    public void setOperator(PageFilterCriteriaOperator operator) {
        this.operator = operator;
    }

    public E getField() {
        return field;
    }

    public T getCriteria() {
        return criteria;
    }

    public PageFilterCriteriaOperator getOperator() {
        return operator;
    }
}
