/*
 * Contract for a machine image: name, description, image type, OS type, the image store it belongs
 * to, its property values and its ImageState.
 */
package com.fenvetra.ee.connectors.entity.api;

public abstract interface IImage extends IConnectorEntity {
	/**
	 * OS type values for getOsType and setOsType; those methods take plain strings, so nothing in
	 * the interface limits them to these constants.
	 */
	public static final String LINUX_OS_TYPE = "Linux";

	public static final String UNIX_OS_TYPE = "Unix";

	public static final String WINDOWS_OS_TYPE = "Windows";

	public static final String MAC_OS_TYPE = "Mac OSX";

	public static final String OTHER_OS_TYPE = "Other";

	public abstract String getName();

	public abstract void setName(String paramString);

	public abstract String getDescription();

	public abstract void setDescription(String paramString);

	public abstract IImageType getImageType();

	public abstract void setImageType(IImageType paramIImageType);

	public abstract String getOsType();

	public abstract void setOsType(String paramString);

	public abstract IImageStore getImageStore();

	public abstract void setImageStore(IImageStore paramIImageStore);

	public abstract IProperty[] getProperties();

	public abstract void setProperties(IProperty[] paramArrayOfIProperty);

	public abstract ImageState getState();

	public abstract void setState(ImageState state);
}
