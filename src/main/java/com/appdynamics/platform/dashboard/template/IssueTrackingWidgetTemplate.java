/*
 * Holds the settings of an issue-tracking dashboard widget on top of the shared widget template:
 * an issue id, a filter id and three lists of field names grouped as detail, people and date
 * fields. Every property starts null and is read and written only through plain accessors.
 */
package com.appdynamics.platform.dashboard.template;

import java.util.List;

public class IssueTrackingWidgetTemplate extends WidgetTemplate {

  private Long issueId;
  private Long filterId;
  private List<String> detailFieldList;
  private List<String> peopleFieldList;
  private List<String> dateFieldList;

  public Long getIssueId() {
    return issueId;
  }

  public void setIssueId(final Long issueId) {
    this.issueId = issueId;
  }

  public Long getFilterId() {
    return filterId;
  }

  public void setFilterId(final Long filterId) {
    this.filterId = filterId;
  }

  public List<String> getDetailFieldList() {
    return detailFieldList;
  }

  /**
   * Keeps the caller's list itself rather than a copy, so later changes to that list show through
   * the getter.
   */
  public void setDetailFieldList(final List<String> detailFieldList) {
    this.detailFieldList = detailFieldList;
  }

  public List<String> getPeopleFieldList() {
    return peopleFieldList;
  }

  public void setPeopleFieldList(final List<String> peopleFieldList) {
    this.peopleFieldList = peopleFieldList;
  }

  public List<String> getDateFieldList() {
    return dateFieldList;
  }

  public void setDateFieldList(final List<String> dateFieldList) {
    this.dateFieldList = dateFieldList;
  }
}
