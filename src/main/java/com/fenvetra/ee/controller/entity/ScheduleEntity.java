/*
 * Base persistent form of a schedule, stored with joined inheritance so each subtype adds its own
 * table beside the schedule table. It keeps a description, display properties and a cron
 * expression. On conversion from a DTO it also splits the expression into separate seconds,
 * minutes, hours, day of month, month, day of week and year columns. Setters fire a property
 * change with the old and new values before storing. Subclasses pass their own DTO instance to
 * doToDTO, which copies back only the description, display properties and cron expression.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.dto.Schedule;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.beans.agent.schedule.Crontab;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

@Entity
@Inheritance(strategy = InheritanceType.JOINED)
@Table(name = "schedule")
public abstract class ScheduleEntity<T extends Schedule> extends AAppConfigEntity<T> {

    private static final long serialVersionUID = 1L;

    /**
     * Ids come from the row named schedule in table sequence. With an allocation size of 1, each
     * new id takes its own read and update of that row.
     */
    @TableGenerator (name="schedule",
                     table="sequence",
                     pkColumnName="seq_name", valueColumnName="seq_value",
                     pkColumnValue="schedule",
                     allocationSize=1)
    @Id @GeneratedValue(strategy=GenerationType.TABLE,generator="schedule")
	private Long id;

	private String description;

    @Column(name="display_properties")
	private String displayProperties;

    @Column(name="cron_expr")
	private String cronExpr;

    private String seconds;
    private String minutes;
    private String hours;
    private String month;
    private String year;

    @Column(name="day_of_week")
    private String dayOfWeek;

    @Column(name="day_of_month")
    private String dayOfMonth;

    /**
     * Property names used in the change events fired by the setters.
     */
    public final static String PROP_NAME = "name";
    public final static String PROP_DESCRIPTION = "description";
    public final static String PROP_DISPLAY_PROPERTIES = "displayProperties";
    public final static String PROP_CRON_EXPRESS = "cronExpr";
    public final static String PROP_SECONDS = "seconds";
    public final static String PROP_MINUTES = "minutes";
    public final static String PROP_HOURS = "hours";
    public final static String PROP_MONTH = "month";
    public final static String PROP_YEAR = "year";
    public final static String PROP_DAY_OF_WEEK = "dayOfWeek";
    public final static String PROP_DAY_OF_MONTH = "dayOfMonth";

    @Override
    protected void doFromDTO(T o, EntityManager em, Optional parentEntity)
            throws IllegalObjectStateException {
        super.doFromDTO(o, em, parentEntity);
        this.setDisplayProperties(o.getDisplayProperties());
        this.setDescription(o.getDesc());
        this.setCronExpr(o.getCronExpr());

        // Building a Crontab serves only as validation, and any exception becomes an
        // IllegalObjectStateException naming the expression. The display properties, description
        // and cron expression setters above have already run by this point.
        try {
            new Crontab(o.getCronExpr());
        }catch(final Exception le) {
            throw new IllegalObjectStateException(o.getCronExpr() + " is not a parseable cron expression", le);
        }

        // The expression is split on single spaces, with six fields indexed directly and an
        // optional seventh for the year. For example, "0 30 2 * * ?" gives seconds 0, minutes 30,
        // hours 2, day of month *, month * and day of week ?, and the year stays empty.
        final String params[] = o.getCronExpr().split(" ");

        this.setSeconds(params[0]);
        this.setMinutes(params[1]);
        this.setHours(params[2]);
        this.setDayOfMonth(params[3]);
        this.setMonth(params[4]);
        this.setDayOfWeek(params[5]);
        if(params.length > 6) {
	        this.setYear(params[6]);
        }else {
        	// Without a seventh field the year is stored as an empty string rather than left at
        	// its previous value.
        	this.setYear("");
        }
    }

    /**
     * The split columns are not copied back, since cronExpr already carries every field.
     */
    protected Schedule doToDTO(T o) {
        this.populate(o);
        o.setDisplayProperties(this.getDisplayProperties());
        o.setDesc(this.getDescription());
        o.setCronExpr(this.getCronExpr());
        return o;
    }

    /**
     * Every schedule type answers false to this hook from the base class.
     */
    @Override
    protected boolean checkSpecialCharactersInName() {
        return false;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.firePropertyChange(PROP_DESCRIPTION, this.description, description);
        this.description = description;
    }

    public String getDisplayProperties() {
        return this.displayProperties;
    }

    public void setDisplayProperties(String displayProperties) {
        this.firePropertyChange(PROP_DISPLAY_PROPERTIES, this.displayProperties, displayProperties);
        this.displayProperties = displayProperties;
    }

    @Override
    public Long getId() {
        return this.id;
    }

    @Override
    public void setId(final Long id) {
        this.id = id;
    }

    public String getCronExpr() {
        return this.cronExpr;
    }

    public void setCronExpr(final String cronExpr) {
        this.firePropertyChange(PROP_CRON_EXPRESS, this.cronExpr, cronExpr);
        this.cronExpr = cronExpr;
    }

    public String getSeconds() {
        return this.seconds;
    }

    public void setSeconds(String seconds) {
        this.firePropertyChange(PROP_SECONDS, this.seconds, seconds);
        this.seconds = seconds;
    }

    public String getMinutes() {
        return this.minutes;
    }

    public void setMinutes(String minutes) {
        this.firePropertyChange(PROP_MINUTES, this.minutes, minutes);
        this.minutes = minutes;
    }

    public String getHours() {
        return this.hours;
    }

    public void setHours(String hours) {
        this.firePropertyChange(PROP_HOURS, this.hours, hours);
        this.hours = hours;
    }

    public String getMonth() {
        return this.month;
    }

    public void setMonth(String month) {
        this.firePropertyChange(PROP_MONTH, this.month, month);
        this.month = month;
    }

    public String getYear() {
    	return year;
    }

    public void setYear(String year) {
    	this.firePropertyChange(PROP_YEAR, this.year, year);
    	this.year = year;
    }

    public String getDayOfWeek() {
        return this.dayOfWeek;
    }

    public void setDayOfWeek(String dayOfWeek) {
        this.firePropertyChange(PROP_DAY_OF_WEEK, this.dayOfWeek, dayOfWeek);
        this.dayOfWeek = dayOfWeek;
    }

    public String getDayOfMonth() {
        return this.dayOfMonth;
    }

    public void setDayOfMonth(String dayOfMonth) {
        this.firePropertyChange(PROP_DAY_OF_MONTH, this.dayOfMonth, dayOfMonth);
        this.dayOfMonth = dayOfMonth;
    }
}
