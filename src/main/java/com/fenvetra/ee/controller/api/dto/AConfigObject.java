package com.fenvetra.ee.controller.api.dto;

public abstract class AConfigObject extends APersistentObject
{
    private static final long serialVersionUID = 1L;

    private String name;
    /**
     * When false, other objects of the same kind may carry the same name.
     */
    private boolean nameUnique = true;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public boolean isNameUnique()
    {
        return nameUnique;
    }

    public void setNameUnique(boolean nameUnique)
    {
        this.nameUnique = nameUnique;
    }

    /**
     * Copies the base fields of this object into dto. The id is not copied, so dto stays a new
     * object. Subclasses extend this with their own state.
     */
    public void deepCopy(AConfigObject dto)
    {
        dto.setName(this.name);
        dto.setNameUnique(this.nameUnique);
    }

    /**
     * Names in array order. A null array gives an empty array.
     */
    public static String[] getNames(AConfigObject[] objects)
    {
        if (objects == null)
        {
            return new String[0];
        }
        String[] names = new String[objects.length];
        for (int i = 0; i < objects.length; i++)
        {
            names[i] = objects[i].getName();
        }
        return names;
    }
}
