/*
 * Reads the database password stored in a MySQL data source's JNDI reference and falls back to a
 * default when none is set.
 */
package com.fenvetra.ee.controller.beans.util;

import com.mysql.cj.conf.PropertyKey;
import com.mysql.cj.jdbc.MysqlDataSource;

import java.sql.SQLException;

import javax.naming.NamingException;
import javax.naming.RefAddr;
import javax.naming.Reference;

import org.apache.commons.lang.StringUtils;

public class DataSourceUtil {

    public static final String DEFAULT_PW = "controller";

    static final String INVALID_DATA_SOURCE = "Invalid MySQL data source";

    public static String getControllerDbPassword(MysqlDataSource dataSource) throws SQLException, NamingException {
        if (dataSource == null) {
            // A null source fails as an SQLException, so callers handle it alongside other
            // database errors.
            throw new SQLException(INVALID_DATA_SOURCE);
        }

        Reference reference = dataSource.getReference();
        RefAddr refAddr = reference.get(PropertyKey.PASSWORD.getKeyName());

        String password = (String)refAddr.getContent();
        // A blank stored password, such as one of whitespace only, also falls back to the default.
        if(StringUtils.isNotBlank(password)) {
            return password;
        }

        return DEFAULT_PW;
    }

}
