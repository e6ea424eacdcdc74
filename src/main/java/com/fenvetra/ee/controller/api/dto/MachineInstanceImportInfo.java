/*
 * Describes one machine to be imported: its name, internal name, IP address, compute center id,
 * image id, OS type, and an optional MachineDescriptor of its properties, plus the persistent id
 * and version. copy duplicates all of these, copying the descriptor through its own copy so the
 * two objects do not share it. toString prints most fields for logging.
 */
package com.fenvetra.ee.controller.api.dto;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public class MachineInstanceImportInfo extends APersistentObject {

    private static final long serialVersionUID = 1L;

    public MachineInstanceImportInfo() {

    }

    /**
     * Creates a copy of this MachineInstanceImportInfo; the machine descriptor is copied as well.
     *****************************************************************************************************************/
    @Override
    public MachineInstanceImportInfo copy() {
        MachineInstanceImportInfo copy = new MachineInstanceImportInfo();

        // Id and version are carried over, so the copy keeps the original's identity fields.
        copy.setId(this.getId());
        copy.setVersion(this.getVersion());
        copy.setName(this.getName());
        copy.setIpAddress(this.getIpAddress());
        copy.setComputeCenterId(this.getComputeCenterId());
        copy.setImageId(this.getImageId());
        // Strings and the OSType value are shared by reference rather than duplicated.
        copy.setOsType(this.getOsType());
        copy.setInternalName(this.getInternalName());

        // A null descriptor stays null in the copy instead of becoming an empty descriptor.
        if (this.getMachineDescriptor() != null) {
            copy.setMachineDescriptor(this.getMachineDescriptor().copy());
        }

        return copy;
    }

    // Getters and Setters for this class

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getInternalName() {
        return internalName;
    }

    public void setInternalName(String internalName) {
        this.internalName = internalName;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public long getComputeCenterId() {
        return computeCenterId;
    }

    public void setComputeCenterId(long computeCenterId) {
        this.computeCenterId = computeCenterId;
    }

    public long getImageId() {
        return imageId;
    }

    public void setImageId(long imageId) {
        this.imageId = imageId;
    }

    public OSType getOsType() {
        return osType;
    }

    public void setOsType(OSType osType) {
        this.osType = osType;
    }

    public MachineDescriptor getMachineDescriptor() {
        return machineDescriptor;
    }

    public void setMachineDescriptor(MachineDescriptor machineDescriptor) {
        this.machineDescriptor = machineDescriptor;
    }

    @Override
    public String toString() {
        final String TAB = "    ";

        String retValue = "";

        // internalName is left out of this text, and the descriptor is printed through
        // MachineDescriptor.toString.
        retValue = "MachineInstanceImportInfo ( " + super.toString() + TAB + "id = " + this.getId() + TAB + "name = "
                + this.name + TAB + "ipAddress = " + this.ipAddress + TAB + "computeCenterId = " + this.computeCenterId
                + TAB + "imageId = " + this.imageId + TAB + "osType = " + this.osType + TAB + "machineDescriptor = "
                + this.machineDescriptor + TAB + " )";

        return retValue;
    }


    /**
     * Fields sit below the methods; the long ids default to 0 and the rest to null until set.
     */
    private String name;
    private String internalName;
    private String ipAddress;
    private long computeCenterId;
    private long imageId;
    private OSType osType;

    private MachineDescriptor machineDescriptor;

}
