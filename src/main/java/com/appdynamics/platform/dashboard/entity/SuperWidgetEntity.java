/*
 * Maps a super widget between its row and its DTO, adding one string column, mdsId, to the shared
 * widget fields. Both directions let the parent handle the common fields before copying that
 * column.
 */
package com.appdynamics.platform.dashboard.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.dto.customdashboard.v2.SuperWidget;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import java.util.logging.Logger;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.Table;

@Entity
@DiscriminatorValue(value = "SUPER")
@Table(name = "super_widget")
public class SuperWidgetEntity extends WidgetEntity<SuperWidget> {
    private static final Logger logger = Logger.getLogger(SuperWidgetEntity.class.getName());

    @Column(name = "mds_id")
    private String mdsId;

    public String getMdsId() {
        return mdsId;
    }

    public void setMdsId(String mdsId) {
        this.mdsId = mdsId;
    }

    @Override
    protected SuperWidget doToDTO() {
        SuperWidget superWidget = new SuperWidget();
        populate(superWidget);
        superWidget.setMdsId(getMdsId());
        return superWidget;
    }

    @Override
    protected void doFromDTO(SuperWidget o, EntityManager entityManager, Optional AppOrComponentEntityForBatchInsert)
            throws IllegalObjectStateException {
        // The parent conversion runs first so the common widget state is in place. The id is then
        // copied as given, with null stored as null.
        super.doFromDTO(o, entityManager, AppOrComponentEntityForBatchInsert);
        setMdsId(o.getMdsId());
    }

}
