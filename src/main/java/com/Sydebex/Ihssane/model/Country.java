/*
 * ORMLite entity for the "country" table, holding only a database-generated integer id.
 */
package com.Sydebex.Ihssane.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@SuppressWarnings("unused")
@DatabaseTable(tableName = "country")
public class Country {
    /**
     * Stays null until ORMLite inserts the row and fills in the generated id.
     */
    @DatabaseField(generatedId = true)
    private Integer id;
}
