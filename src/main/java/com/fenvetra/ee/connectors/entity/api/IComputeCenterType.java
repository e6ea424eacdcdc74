/*
 * Contract for a kind of compute center. Besides a name and description it carries four flags
 * saying which machine operations (create, terminate, restart, image save) are disabled. It also
 * holds the definitions of the properties a compute center of this type takes, and per-OS
 * definitions for machine descriptor properties.
 */
package com.fenvetra.ee.connectors.entity.api;

public abstract interface IComputeCenterType extends IConnectorEntity {
  public abstract String getName();

  public abstract void setName(String paramString);

  public abstract String getDescription();

  public abstract void setDescription(String paramString);

  public abstract boolean isMachineCreateDisabled();

  public abstract void setMachineCreateDisabled(boolean paramBoolean);

  public abstract boolean isMachineTerminateDisabled();

  public abstract void setMachineTerminateDisabled(boolean paramBoolean);

  public abstract boolean isMachineRestartDisabled();

  public abstract void setMachineRestartDisabled(boolean paramBoolean);

  public abstract boolean isMachineImageSaveDisabled();

  public abstract void setMachineImageSaveDisabled(boolean paramBoolean);

  public abstract IPropertyDefinition[] getPropertyDefinitions();

  public abstract void setPropertyDefinitions(IPropertyDefinition[] paramArrayOfIPropertyDefinition);

  /**
   * Each entry pairs an OS type with one property definition, so descriptor properties can differ
   * by operating system.
   */
  public abstract IOSTypedPropertyDefinition[] getMachineDescriptorPropertyDefinitions();

  public abstract void setMachineDescriptorPropertyDefinitions(IOSTypedPropertyDefinition[] paramArrayOfOSTypedPropertyDefinition);
}
