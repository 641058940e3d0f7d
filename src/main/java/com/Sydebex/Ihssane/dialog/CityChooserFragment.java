/*
 * Shows a dialog that lists cities with their country names and filters the list as the user
 * types. Each text change runs a fresh LIKE query on the helper's readable database and swaps the
 * new cursor into a CursorAdapter, which closes the old cursor. A tapped row reports its city id,
 * and a cancel reports itself, through CityChosenDialogListener. The caller must register that
 * listener before the dialog is shown, or taps and cancels do nothing.
 */
package com.Sydebex.Ihssane.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.CursorAdapter;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.Sydebex.Ihssane.R;
import com.Sydebex.Ihssane.database.DatabaseHelper;

public class CityChooserFragment extends DialogFragment implements AdapterView.OnItemClickListener {

    /**
     * Raw SQLite handle taken from the shared helper, used for the joined city and country query.
     */
    private SQLiteDatabase database;
    /**
     * Holds the cursor from the latest query, which the adapter then owns.
     */
    private Cursor cursor;
    private CityAdapter adapter;
    private CityChosenDialogListener mListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_city_chooser, container, false);

        // The title feature has to be requested before the dialog's content is set up, which is
        // why it happens here in onCreateView.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        EditText searchView = (EditText) rootView.findViewById(R.id.city_chooser_filter);
        ListView listView = (ListView) rootView.findViewById(R.id.city_list_view);
        View emptyView = rootView.findViewById(R.id.city_empty_message);

        // This getHelper call raises the helper's usage counter.
        database = DatabaseHelper.getHelper(getActivity()).getReadableDatabase();

        // The empty token becomes the pattern "%%", which matches every city whose
        // name_multilingual is not null.
        prepareCursor("");
        // prepareCursor ran while adapter was still null, so it only stored the cursor, and the
        // constructor receives it here.
        adapter = new CityAdapter(getActivity(), cursor);
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(this);

        // The keyboard is forced visible only when the filter field actually takes focus.
        if (searchView.requestFocus())
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Filtering happens after each edit, so every keystroke runs a new query.
                prepareCursor(s.toString());
            }
        });

        return rootView;
    }

    /**
     * Set a new {@link CityChosenDialogListener} to handle
     * user's choice
     *
     * @param listener
     *  the listener to be set
     */
    public void setCityChosenListener(CityChosenDialogListener listener) {
        mListener = listener;
    }

    public void prepareCursor(String searchToken) {
        // The id is aliased to _id because CursorAdapter needs that column and uses it as the row
        // id. For example, the token "ab" binds the pattern "%ab%", which matches any
        // name_multilingual that contains "ab".
        String query = "SELECT ct.id as _id, ct.name, cn.name as country_name FROM city ct join country cn on ct.country_id = cn.id where name_multilingual like ?";
        cursor = database.rawQuery(query, new String[]{"%" + searchToken + "%"});
        // On the first call from onCreateView the adapter does not exist yet, so the cursor is
        // only stored.
        if (adapter != null) {
            adapter.changeCursor(cursor);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        // Closes the last query's cursor; changeCursor closes each earlier one.
        adapter.changeCursor(null);
        super.onDestroyView();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(mListener != null) {
            // The id is the row's _id value, that is the city id from the query, cast to int.
            mListener.onCityChosen((int) id, CityChooserFragment.this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Clears the target fragment before state is saved, so no target reference is restored
        // with the dialog.
        setTargetFragment(null, -1);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if(mListener != null) {
            mListener.onCancel(CityChooserFragment.this);
        }
    }

    class CityAdapter extends CursorAdapter {

        public CityAdapter(Context ctx, Cursor c) {
            // The true argument is CursorAdapter's autoRequery flag.
            super(ctx, c, true);
        }

        @Override
        public View newView(Context ctx, Cursor c, ViewGroup parent) {
            return LayoutInflater.from(ctx).inflate(R.layout.fragment_city_chooser_row, parent, false);
        }

        @Override
        public void bindView(View view, Context ctx, Cursor cursor) {
            TextView cityName = (TextView) view.findViewById(R.id.city_chooser_row_city_name);
            TextView countryName = (TextView) view.findViewById(R.id.city_chooser_row_country_name);

            cityName.setText(cursor.getString(cursor.getColumnIndex("name")));
            // The country name is shown in parentheses; a country "X" appears as "( X )".
            countryName.setText("( " + cursor.getString(cursor.getColumnIndex("country_name")) + " )");
        }

    }

    public interface CityChosenDialogListener {
        /**
         * Interactive method called when
         * user choose a city from the list of
         * cities shown
         *
         * @param cityId
         *  the Id of the city chosen
         * @param cityChooserFragment
         *  a handle to the city chooser dialog (can be hidden or closed
         *  here e.g. cityChooserFragment.dismiss()
         */
        void onCityChosen(int cityId, DialogFragment cityChooserFragment);

        /**
         * Called when user cancel the city chooser
         * panel
         *
         * @param cityChooserFragment
         *  a handle to the city chooser dialog (can be hidden or closed
         *  here e.g. cityChooserFragment.dismiss()
         */
        void onCancel(DialogFragment cityChooserFragment);

    }

}
