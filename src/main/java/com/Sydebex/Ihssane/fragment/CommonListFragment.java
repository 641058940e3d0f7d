package com.Sydebex.Ihssane.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.util.TypedValue;
import android.widget.TextView;

import com.Sydebex.Ihssane.database.DatabaseHelper;
import com.Sydebex.Ihssane.model.Setting;

import java.sql.SQLException;

/**
 * Base list fragment that handles general application tasks such as getting
 * the setting or applying the font size setting.
 */
public class CommonListFragment extends ListFragment {

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(true);
    }

    /**
     * Get the application setting.
     * {@link com.Sydebex.Ihssane.model.Setting} is persisted to the database.
     *
     * @return the application setting
     */
    public Setting getSetting() {
        Setting setting  = null;

        try {
            setting = DatabaseHelper.getHelper(getActivity()).getSettingDao().queryForId(1);
        } catch (SQLException e) {
            Log.e("ExampleDev-HisnAlmuslim-New", Log.getStackTraceString(e));
        }

        return setting;
    }

    /**
     * Apply the font size setting to the TextView.
     *
     * @param tv {@link TextView} applied to the font size
     * @param initialSize the initial font size of the TextView
     */
    protected void applyFontSize(TextView tv, float initialSize) {
        float size = initialSize * getSetting().getFontSizeRatio();
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    /**
     * Apply the font size setting to the TextView.
     *
     * @param tv {@link TextView} applied to the font size
     */
    protected void applyFontSize(TextView tv) {
        this.applyFontSize(tv, tv.getTextSize());
    }

}
