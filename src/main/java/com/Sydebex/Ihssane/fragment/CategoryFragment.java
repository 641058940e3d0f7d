/*
 * Shows categories from the ORMLite database in a list, filtered by bookmark flag and search text,
 * and opens ZekrFragment for a clicked row. onCreate loads every category and attaches
 * CategoryAdapter, which reads rows from the shared categoryList field rather than from its own
 * array. reload swaps that list for a fresh query and notifies the adapter. onResume sets the
 * drawer toggle, title and selected drawer item from bookmarkedListOnly, then reloads with no
 * search text. Each row's bookmark icon gets an OnCategoryClickListener that flips the flag and
 * saves it through categoryDao.
 */
package com.Sydebex.Ihssane.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.Sydebex.Ihssane.R;
import com.Sydebex.Ihssane.activity.MainActivity;
import com.Sydebex.Ihssane.database.DatabaseHelper;
import com.Sydebex.Ihssane.model.Category;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class CategoryFragment extends CommonListFragment implements AdapterView.OnItemClickListener{

    /**
     * Shared with CategoryAdapter, whose getCount and getView read from it, so a list position is
     * also an index into this list; reload replaces it.
     */
    List<Category> categoryList;
    private CategoryAdapter adapter;

    private Dao<Category,Integer> categoryDao;
    /**
     * Set by reload and read in onResume to pick the title and the drawer item (1 for bookmarked,
     * 0 otherwise).
     */
    private boolean bookmarkedListOnly;
    /**
     * True only while the search field has focus; text changes made without focus do not filter
     * the list.
     */
    private boolean isSearchOpen;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The view built by the superclass is discarded; the inflated category_list layout is
		// returned instead.
		super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.category_list,container,false);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // The DAO is kept for later use by reload and by the bookmark click listener.
            categoryDao = DatabaseHelper.getHelper(getActivity()).getCategoryDao();
            categoryList = categoryDao.queryForAll();
        } catch (SQLException e) {
            Log.e("ExampleDev-HisnAlmuslim-New", e.getMessage());
        }

        // The adapter starts with no items of its own; its overrides take rows from categoryList.
        adapter = new CategoryAdapter(getActivity());

        setListAdapter(adapter);


    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set here because the list view exists only once the view has been created.
        getListView().setOnItemClickListener(this);
    }

    /**
     * <code>OnItemClickListener</code> to respond to user's click.
     * <p/>
     * Open the {@link com.Sydebex.Ihssane.fragment.ZekrFragment} that display the details of zekrs.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The drawer indicator is turned off while the detail fragment shows; onResume turns it
        // back on when this fragment returns.
        Fragment fragment = new ZekrFragment();
        ((MainActivity)getActivity()).getNavigationDrawerFragment().getmDrawerToggle().setDrawerIndicatorEnabled(false);

        Bundle args = new Bundle();
        // Same position as the adapter row, since both read categoryList; ZekrFragment gets the id
        // under the key "categoryId".
        args.putInt("categoryId", categoryList.get(position).getId());
        fragment.setArguments(args);

        ((MainActivity)getActivity()).addFragment(fragment, true, false, null);
    }

    @Override
    public void onResume() {
        super.onResume();

        ((MainActivity)getActivity()).getNavigationDrawerFragment().getmDrawerToggle().setDrawerIndicatorEnabled(true);
        ((MainActivity)getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(true);
        ((MainActivity)getActivity()).getNavigationDrawerFragment().setItemSelected(
                bookmarkedListOnly ? 1 : 0
        );

        getActivity().setTitle(bookmarkedListOnly ?
                R.string.bookmarked_category_title :
                R.string.app_name
        );

        // A null query drops any search filter on each resume while keeping the current bookmark
        // mode.
        reload(bookmarkedListOnly, null);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.category_menu, menu);

        MenuItem item = menu.findItem(R.id.action_search);

        SearchView search = (SearchView) MenuItemCompat.getActionView(item);

        search.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                isSearchOpen = hasFocus;
            }
        });

        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting applies the same filter as typing.
                return onQueryTextChange(query);
            }

            @Override
            public boolean onQueryTextChange(String query) {

                if(isSearchOpen) {
                    reload(bookmarkedListOnly, query);
                    return true;
                }
                // Returning false lets SearchView apply its default handling when the field is not
                // focused.
                return false;
            }
        });
    }

    /**
     * Builds the filter step by step: id > 0 is always applied, so each later and() has a left
     * side. For reload(true, "sal") the query is id > 0 AND bookmarked = true AND name_abstract
     * LIKE '%sal%'. A null or whitespace-only query adds no text clause.
     */
    public void reload(boolean bookmarkOnly, String query) {

        bookmarkedListOnly = bookmarkOnly;

        try {
            QueryBuilder<Category, Integer> qb = categoryDao.queryBuilder();
            Where<Category,Integer> where = qb.where();

            where.gt("id", 0);

            if(bookmarkOnly) {
                where.and();
                where.eq("bookmarked", true);
            }

            // The text is bound as a SelectArg parameter and is not trimmed, so " sal" matches
            // with its leading space. Any % or _ typed by the user act as wildcards inside the
            // pattern.
            if(query != null && ! query.trim().equals("")) {
                where.and();
                where.like("name_abstract", new SelectArg("%" + query + "%"));
            }

            categoryList = qb.query();
            // Makes the adapter re-read getCount and its rows from the new list.
            adapter.notifyDataSetChanged();

        } catch (SQLException e) {
            e.printStackTrace();
        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch(id) {
            case R.id.action_search:
                // Consumes the click; the search action view handles its own expansion.
                return true;

        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Custom <code>ArrayAdapter</code> to give the user ability to take actions
     * on the category (e.g. select category as bookmarked, ...etc).
     */
    public class CategoryAdapter extends ArrayAdapter<Category> {

        /**
         * Base text size taken from the first row bound; 0 means not yet captured. Scaling always
         * starts from this base, so with 40px and a ratio of 1.5 a recycled row gets 60px again,
         * not 90px.
         */
        float initialSize;

        public CategoryAdapter(Context context) {
            // Resource id 0 because getView inflates category_row itself.
            super(context, 0);
        }

        @Override
        public int getCount() {
            return categoryList.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if(convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.category_row,parent,false);
            }

            Category category = categoryList.get(position);
            String categoryName;

            // The font punctuation setting chooses between the full name and the abstract name;
            // getSetting queries the database on each bind.
            if(getSetting().getFontPunctuationEnabled()) {
                categoryName = category.getName();
            }
            else {
                categoryName = category.getNameAbstract();
            }

            boolean bookmarked = category.getBookmarked();
            TextView categoryNameTextView = (TextView) convertView.findViewById(R.id.category_name);

            if(this.initialSize == 0) {
                this.initialSize = categoryNameTextView.getTextSize();
            }

            applyFontSize(categoryNameTextView, this.initialSize);

            ImageView bookmark = (ImageView) convertView.findViewById(R.id.bookmark);

            categoryNameTextView.setText(categoryName);

            if(bookmarked) {
                bookmark.setImageResource(R.drawable.bookmark);
            }
            else {
                bookmark.setImageResource(R.drawable.unbookmark);
            }

            // A new listener is made on each bind so that a recycled row's icon acts on the
            // category now shown in it.
            OnCategoryClickListener onCategoryClickListener = new OnCategoryClickListener(category);
            bookmark.setOnClickListener(onCategoryClickListener);

            int padding = (int) getActivity().getResources().getDimension(R.dimen.category_row_margin);

            // Only the last row gets bottom padding; the other rows get none, so rows are
            // separated by a single padding.
            if(position == getCount() - 1) {
                convertView.setPadding(padding, padding, padding, padding);
            }
            else {
                convertView.setPadding(padding, padding, padding, 0);
            }

            return convertView;
        }
    }

    /**
     * <code>View.OnClickListener</code> implemented to handle the user
     * click on the bookmark button of a category row, selecting or
     * unselecting the category as bookmarked.
     */
    private class OnCategoryClickListener implements View.OnClickListener {

        private Category mCategory;

        /**
         * Create the click listener and associate it with the given category.
         *
         * @param category the category that this listener associate with
         */
        public OnCategoryClickListener(Category category) {
            this.mCategory = category;
        }

        /**
         * Handle the click on bookmark button to make a toggle
         * mechanism (bookmarked -> unbookmarked and vice versa)
         * for current category.
         */
        @Override
        public void onClick(View view) {

            // The old value is captured before the toggle and decides which icon to show
            // afterwards.
            boolean bookmark = mCategory.getBookmarked();

            mCategory.setBookmarked(!mCategory.getBookmarked());

            try {
                categoryDao.update(mCategory);

                if(bookmark) {
                    ((ImageView)view).setImageResource(R.drawable.unbookmark);
                }
                else {
                    ((ImageView)view).setImageResource(R.drawable.bookmark);
                }

                // The list is not re-queried here, so in bookmarked-only mode an unbookmarked row
                // stays visible until the next reload.
                adapter.notifyDataSetChanged();

            } catch (SQLException e) {
                e.printStackTrace();
            }



        }
    }

    /**
     * @return true if only bookmarked list is display, otherwise false
     */
    public boolean isBookmarkedOnly() {
        // Reflects the mode of the most recent reload call.
        return bookmarkedListOnly;
    }
}
