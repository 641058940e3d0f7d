/*
 * Applies a user-chosen typeface to a SwitchCompat when the view is built. Each constructor calls
 * init, which reads settings row 1 through the shared DatabaseHelper and loads the named font file
 * from the app assets. When the row, the font name or the font file is missing or unreadable, the
 * switch keeps its default typeface. The settings query runs on whatever thread creates the view.
 */
package com.Sydebex.Ihssane.component;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.util.Log;

import com.Sydebex.Ihssane.database.DatabaseHelper;
import com.Sydebex.Ihssane.model.Setting;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

public class CustomSwitchCompat extends SwitchCompat {

    public CustomSwitchCompat(Context context) {
        super(context);
        init();
    }

    /**
     * Create a switch with a custom font if specified in the settings
     * @param context
     *  The app/activity context
     * @param attrs
     *  The attribute set
     */
    public CustomSwitchCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomSwitchCompat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Reads settings row 1 and, when it names a font, applies it. For example, a font name "a.ttf"
     * loads the asset "font/a.ttf".
     */
    private void init() {
        try {
            Dao<Setting, Integer> settingDao = DatabaseHelper.getHelper(getContext()).getSettingDao();
            Setting settings = settingDao.queryForId(1);
            if(settings != null) {
                String fontName = settings.getFontDefault();
                if (fontName != null) {
                    try {
                        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "font/" + fontName);
                        this.setTypeface(tf);
                    } catch (Exception e) {
                        Log.w("Font-apply", "Cannot prepare font face: " + fontName);
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


}
