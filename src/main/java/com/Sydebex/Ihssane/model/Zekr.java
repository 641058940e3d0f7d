package com.Sydebex.Ihssane.model;

import android.content.Context;

import com.Sydebex.Ihssane.R;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Model class of the table {@code zekr}
 */
@DatabaseTable(tableName = "zekr")
public class Zekr {
    @DatabaseField(generatedId = true)
    private Integer id;

    // Only queried on (category_id), never read
    @SuppressWarnings("unused")
    @DatabaseField(columnName = "category_id", foreign = true)
    private Category category;

    /** The text with diacritics */
    @DatabaseField(columnName = "description")
    private String description;

    /** The text without diacritics */
    @DatabaseField(columnName = "description_abstract")
    private String descriptionAbstract;

    @DatabaseField(columnName = "hint")
    private String hint;

    /** The repeat text shown, e.g. "three times" */
    @DatabaseField(columnName = "counter")
    private String counter;

    /** The number of repeats */
    @DatabaseField(columnName = "counter_num")
    private int counterNum;

    public String getDescription() {
        return description;
    }

    public String getDescriptionAbstract() {
        return descriptionAbstract;
    }

    public String getHint() {
        return hint;
    }

    public String getCounter() {
        return counter;
    }

    public int getCounterNum() {
        return counterNum;
    }

    /**
     * Build the text handed on when the zekr is copied or shared.
     *
     * @param context the context used to read the app name and store url
     * @return the description, a blank line, then the app name and its store link
     */
    public String getSharingText(Context context) {
        return description + "\n\n"
                + context.getString(R.string.app_name) + " "
                + context.getString(R.string.app_url) + context.getPackageName();
    }
}
