/*
 * Maps one row of the category table through ORMLite annotations. Only the bookmark flag has a
 * setter, so every other field comes from the database.
 */
package com.Sydebex.Ihssane.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Model class of the table {@code category}
 */
@DatabaseTable(tableName = "category")
public class Category {
    /**
     * The database fills this in on insert, so it is null on an object not yet stored.
     */
    @DatabaseField(generatedId = true)
    private Integer id;

    /** The name with diacritics */
    @DatabaseField(columnName = "name")
    private String name;

    /** The name without diacritics */
    @DatabaseField(columnName = "name_abstract")
    private String nameAbstract;

    /**
     * This is a Boolean object rather than a primitive, so callers must allow for null.
     */
    @DatabaseField(columnName = "bookmarked")
    private Boolean bookmarked;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNameAbstract() {
        return nameAbstract;
    }

    public Boolean getBookmarked() {
        return bookmarked;
    }

    public void setBookmarked(Boolean bookmarked) {
        this.bookmarked = bookmarked;
    }
}
