/*
 * Persists one call graph package entry, tied to its owning CallGraphConfigurationEntity: a
 * package name with a description, a deletable flag and an include-or-exclude flag. doFromString
 * parses a three-part comma-separated string into these fields. toString builds the string form
 * through CallGraphPackages.createConfigString, and the owner uses it to hand packages back out as
 * strings.
 */
package com.fenvetra.ee.controller.entity;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.CallGraphPackages;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

import org.apache.commons.lang.StringUtils;

@Entity
@Table(name = "call_graph_package")
public class CallGraphPackageEntity
{

    @TableGenerator(name = "call_graph_package",
            table = "sequence",
            pkColumnName = "seq_name",
            valueColumnName = "seq_value",
            pkColumnValue = "call_graph_package",
            allocationSize = 1)
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "call_graph_package")
    private Long id;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "call_graph_configuration_id", nullable = false)
    private CallGraphConfigurationEntity callGraphConfiguration;

    @Column(name = "package_name", nullable = false)
    private String packageName;

    private String description;

    @Column(name = "can_delete", nullable = false)
    private boolean canDelete;

    @Column(nullable = false)
    private boolean include;

    public Long getId()
    {
        return id;
    }

    public void setId(Long id)
    {
        this.id = id;
    }

    public CallGraphConfigurationEntity getCallGraphConfiguration()
    {
        return callGraphConfiguration;
    }

    void setCallGraphConfiguration(CallGraphConfigurationEntity callGraphConfiguration)
    {
        this.callGraphConfiguration = callGraphConfiguration;
    }

    public boolean isInclude()
    {
        return include;
    }

    public void setInclude(boolean include)
    {
        this.include = include;
        // Marking a package as included also makes it deletable; passing false leaves canDelete as
        // it was.
        if (include)
        {
            this.canDelete = true;
        }
    }

    public void doFromString(String string) throws IllegalObjectStateException
    {
        // String.split drops trailing empty parts, so a string ending in a comma yields two parts
        // and is rejected. Example: "p=org.sample,d=Sample code,c=true" gives the name org.sample,
        // the description Sample code and canDelete true.
        String[] split = string.split(",");
        if (split.length != 3)
        {
            throw new IllegalObjectStateException("Improper package [" + string
                    + "] or contains character ',' in the name or description");
        }
        this.setPackageName(split[0]);
        this.setDescription(split[1]);
        this.setCanDelete(split[2]);
    }

    private void setDescription(String desc)
    {
        this.description = this.getStringAfterEQSeparator(desc);
    }

    private void setCanDelete(String string)
    {
        // parseBoolean yields true only for "true" in any letter case; any other text, including
        // an empty value, gives false.
        this.canDelete = Boolean.parseBoolean(this.getStringAfterEQSeparator(string));
    }

    private void setPackageName(String packageName)
    {
        this.packageName = this.getStringAfterEQSeparator(packageName);
        // Checked after the key is stripped, so a part such as "n=" with nothing after the
        // separator counts as blank.
        if (StringUtils.isBlank(this.packageName))
        {
            throw new IllegalArgumentException("One of the call graph package "
                    + (include ? "include" : "exclude") + " name is not specified");
        }
    }

    private String getStringAfterEQSeparator(String value)
    {
        // Keeps the text after the first '='; without one, indexOf gives -1 and the whole part is
        // kept.
        return value.substring(value.indexOf('=') + 1);
    }

    @Override
    public String toString()
    {
        return CallGraphPackages.createConfigString(this.packageName, this.description, this.canDelete);
    }
}
