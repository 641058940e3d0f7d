/*
 * Maps one row of the city table: a name with its latitude and longitude. There are no setters, so
 * every value comes from the database.
 */
package com.Sydebex.Ihssane.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Model class of the table {@code city}
 */
@DatabaseTable(tableName = "city")
public class City {
    /**
     * This is a primitive int, so an object not yet stored reads id 0.
     */
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(columnName = "name")
    private String name;

    @DatabaseField(columnName = "latitude")
    private double latitude;

    @DatabaseField(columnName = "longitude")
    private double longitude;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
