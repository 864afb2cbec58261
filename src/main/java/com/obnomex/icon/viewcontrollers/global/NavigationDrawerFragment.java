package com.obnomex.icon.viewcontrollers.global;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.obnomex.icon.R;
import com.obnomex.icon.viewcontrollers.adapters.ExpandableDrawerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the drawer list. Rows 0–4 are plain entries, row 5 expands or collapses four child rows
 * below it, and row 6 is log out; selectItem depends on this order.
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * Remember the position of the selected item.
     */
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";
    /**
     * Per the design guidelines, you should show the drawer on launch until the user manually
     * expands it. This shared preference tracks this.
     */
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";
    /**
     * Helper component that ties the action bar to the navigation drawer.
     */
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private View mFragmentContainerView;
    private boolean mUserLearnedDrawer;
    private boolean mFromSavedInstanceState;
    private int mCurrentSelectedPosition = 0;
    private NavigationDrawerCallbacks mCallbacks;
    private ExpandableDrawerAdapter mAdapter;
    private ArrayList<NavigationDrawerItem> listDataHeader;
    private boolean haveHypno = false;

    /**
     * Child rows that are added to the adapter when row 5 expands and removed when it collapses.
     */
    private List<NavigationDrawerItem> expandedList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read in the flag indicating whether or not the user has demonstrated awareness of the
        // drawer. See PREF_USER_LEARNED_DRAWER for details.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        mUserLearnedDrawer = sp.getBoolean(PREF_USER_LEARNED_DRAWER, false);

        if (savedInstanceState != null) {
            // selectItem updates this field, so the restored value is the last screen reported to
            // the host, as saved in onSaveInstanceState.
            mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
            mFromSavedInstanceState = true;
        }

        // Select either the default item (0) or the last selected item.
        selectItem(mCurrentSelectedPosition);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Indicate that this fragment would like to influence the set of actions in the action bar.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        return inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A click on the drawer's background closes the drawer. The null check covers clicks that
        // arrive before setUp has run.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDrawerLayout != null)
                    mDrawerLayout.closeDrawer(mFragmentContainerView);
            }
        });

        mRecyclerView = (RecyclerView) view.findViewById(R.id.navigation_list);

        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        // Must run before the adapter is built, because the adapter is constructed with
        // listDataHeader.
        setDrawerItemsData();

        mAdapter = new ExpandableDrawerAdapter(getActivity(), listDataHeader, haveHypno);
        mRecyclerView.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener(new ExpandableDrawerAdapter.OnItemClicked() {
            @Override
            public void onItemClicked(int position) {

                selectItem(position);
            }
        });
        // The drawer always starts with row 5 collapsed.
        mAdapter.setItemExpand(false);


    }


    private void setDrawerItemsData() {
        // Icons are read by index 0–5. If an index has no entry, getResourceId returns 0.
        TypedArray typedArray = this.getResources().obtainTypedArray(R.array.navigation_drawer_client_items_icons);

        listDataHeader = new ArrayList<>();
        listDataHeader.add(new NavigationDrawerItem(typedArray.getResourceId(0, 0), getString(R.string.before_sleep), null, false));
        listDataHeader.add(new NavigationDrawerItem(typedArray.getResourceId(1, 0), getString(R.string.sleep_summary), null, false));
        listDataHeader.add(new NavigationDrawerItem(typedArray.getResourceId(2, 0), getString(R.string.graph_view_capital), null, false));

        listDataHeader.add(new NavigationDrawerItem(typedArray.getResourceId(3, 0),
                getString(R.string.sidemenu_title_calendar), null, false));
        listDataHeader.add(new NavigationDrawerItem(typedArray.getResourceId(4, 0),
                getString(R.string.sidemenu_title_settings), null, false));

        listDataHeader.add(new NavigationDrawerItem(typedArray.getResourceId(5, 0),
                getString(R.string.sidemenu_title_extras), new int[]{R.drawable.side_menu_up_arrow, R.drawable.side_menu_down_arrow}, false));
        typedArray.recycle();
        // Log out passes -1 instead of an icon resource id.
        listDataHeader.add(new NavigationDrawerItem(-1,
                getString(R.string.log_out), null, false));


        expandedList = new ArrayList<>();

        expandedList.add(new NavigationDrawerItem(-1, getString(R.string.installation), null, true));
        expandedList.add(new NavigationDrawerItem(-1, getString(R.string.sidemenu_title_faqs), null, true));
        expandedList.add(new NavigationDrawerItem(-1, getString(R.string.sidemenu_title_terms_of_use), null, true));
        expandedList.add(new NavigationDrawerItem(-1, getString(R.string.privacy_policy), null, true));


    }

    /**
     * Users of this fragment must call this method to set up the navigation drawer interactions.
     *
     * @param fragmentId   The android:id of this fragment in its activity's layout.
     * @param drawerLayout The DrawerLayout containing this fragment's UI.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        // Must be called after onViewCreated. The toggle callbacks use mAdapter, and only
        // onDrawerClosed checks it for null.
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        // ActionBarDrawerToggle ties together the the proper interactions
        // between the navigation drawer and the action bar app icon.
        mDrawerToggle = new ActionBarDrawerToggle(
                getActivity(),                    /* host Activity */
                mDrawerLayout,                    /* DrawerLayout object */
                R.string.navigation_drawer_open,  /* "open drawer" description for accessibility */
                R.string.navigation_drawer_close  /* "close drawer" description for accessibility */
        ) {
            @Override
            public boolean onOptionsItemSelected(MenuItem item) {
                boolean isItemSelected = false;
                int id = item.getItemId();
                if (id == android.R.id.home) {
                    isItemSelected = true;
                    if (mDrawerLayout.isDrawerOpen(mFragmentContainerView)) {
                        if (mDrawerLayout != null) {
                            // Collapse the children before closing, so the drawer reopens with the
                            // short list.
                            if (mAdapter.isExpanded()) {
                                mAdapter.remove(expandedList);
                            }
                            mDrawerLayout.closeDrawer(mFragmentContainerView);
                        }
                    } else {
                        if (mDrawerLayout != null) {
                            mDrawerLayout.openDrawer(mFragmentContainerView);
                        }
                    }
                }
                return isItemSelected || super.onOptionsItemSelected(item);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // The collapse happens even when the fragment is detached. Only the menu refresh
                // below needs the activity.
                if (mAdapter != null && mAdapter.isExpanded()) {
                    mAdapter.remove(expandedList);
                }
                if (!isAdded()) {
                    return;
                }

                getActivity().supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!isAdded()) {
                    return;
                }

                if (!mUserLearnedDrawer) {
                    // The user manually opened the drawer; store this flag to prevent auto-showing
                    // the navigation drawer automatically in the future.
                    mUserLearnedDrawer = true;
                    SharedPreferences sp = PreferenceManager
                            .getDefaultSharedPreferences(getActivity());
                    // Once the user opens the drawer by hand, it is never auto-opened again.
                    // apply() writes the flag asynchronously.
                    sp.edit().putBoolean(PREF_USER_LEARNED_DRAWER, true).apply();
                }

                getActivity().supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
            }
        };

        // If the user hasn't 'learned' about the drawer, open it to introduce them to the drawer,
        // per the navigation drawer design guidelines.
        if (!mUserLearnedDrawer && !mFromSavedInstanceState) {
            mDrawerLayout.openDrawer(mFragmentContainerView);
        }

        // Defer code dependent on restoration of previous instance state.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });

        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }


    /**
     * Maps an adapter row to the position reported to the host. Row 5 only toggles the children
     * and reports nothing. Rows 1 and 2 are ignored while haveHypno is false.
     */
    public void selectItem(final int position) {
        int originalPosition = position;
        if (!haveHypno && (position == 1 || position == 2)) {
            return;
        }

        if (position == 5) {
            if (mAdapter != null) {
                if (mAdapter.isExpanded()) {
                    mAdapter.remove(expandedList);
                } else {
                    mAdapter.add(expandedList);
                    // Scrolls to the last row so the newly added children come into view.
                    mLayoutManager.scrollToPosition(mAdapter.getItemCount() - 1);
                }
            }

            return;
        }

        if (mAdapter != null) {
            if (position < 5) {
                mAdapter.setSelected(position);
            } else if (position > 5) {
                if (mAdapter.isExpanded() && position < mAdapter.getItemCount() - 1) {
                    originalPosition = position + 1;
                } else if (mAdapter.isExpanded() && position == mAdapter.getItemCount() - 1) {
                    originalPosition = mAdapter.getItemCount() - expandedList.size() - 1;
                }
            }
        }


        // Only a screen (rows 0 to 4) is kept, so a recreated fragment does not repeat an action.
        if (position < 5) {
            mCurrentSelectedPosition = position;
        }
        if (mCallbacks != null) {
            mCallbacks.onNavigationDrawerItemSelected(originalPosition);
        }


        // In this branch mAdapter is assumed set, because setUp runs after onViewCreated.
        if (mDrawerLayout != null) {
            if (mAdapter.isExpanded()) {
                mAdapter.remove(expandedList);
            }

            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }


    }

    /**
     * Callers pass a position one above the adapter row. For example, 3 marks row 2.
     */
    public void setItemIndicator(int position) {
        mAdapter.setSelected(position - 1);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity must implement NavigationDrawerCallbacks, otherwise attaching
            // fails with this message.
            mCallbacks = (NavigationDrawerCallbacks) context;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forward the new configuration the drawer toggle component.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle gets the home button first. Its override opens or closes the drawer and
        // consumes the event.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private ActionBar getActionBar() {
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }

    public void haveHypno(boolean haveHypno) {
        this.haveHypno = haveHypno;
        // If the adapter doesn't exist yet, the flag is passed to it when onViewCreated constructs
        // it.
        if (mAdapter != null) mAdapter.haveHypno(haveHypno);
    }

    /**
     * Callbacks interface that all activities using this fragment must implement.
     */
    public static interface NavigationDrawerCallbacks {
        /**
         * Called when an item in the navigation drawer is selected.
         */
        void onNavigationDrawerItemSelected(int position);
    }

    /**
     * One drawer row. indicators holds the up and down arrow drawables for the expandable row, or
     * null. isChild marks rows from expandedList.
     */
    public static class NavigationDrawerItem {
        private int icon;
        private String title;
        private int[] indicators;
        private boolean isChild;

        public NavigationDrawerItem(int icon, String title, int[] indicators, boolean isChild) {
            this.icon = icon;
            this.title = title;
            this.indicators = indicators;
            this.isChild = isChild;
        }


        public int getIcon() {
            return icon;
        }

        public void setIcon(int icon) {
            this.icon = icon;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int[] getIndicators() {
            return indicators;
        }


        public boolean isChild() {
            return isChild;
        }
    }
}
