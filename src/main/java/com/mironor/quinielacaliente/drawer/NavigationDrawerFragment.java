package com.mironor.quinielacaliente.drawer;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mironor.quinielacaliente.R;

import java.util.ArrayList;

/**
 * The side menu. Its items follow MainActivity's position constants. A tap marks the item, closes
 * the drawer and tells the host activity, which must implement NavigationDrawerCallbacks.
 */
public class NavigationDrawerFragment extends Fragment {

	private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

	private NavigationDrawerCallbacks mCallbacks;
	private ActionBarDrawerToggle mDrawerToggle;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerListView;
	private ArrayAdapter<NavigationDrawerItem> mAdapter;
	private View mFragmentContainerView;
	private int mCurrentSelectedPosition = 0;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mCallbacks = (NavigationDrawerCallbacks) context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The drawer toggle handles the home button in onOptionsItemSelected.
		setHasOptionsMenu(true);
		if (savedInstanceState != null) {
			mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
		}
		// Nothing else fills the activity's container, so the first (or last) section opens now.
		selectItem(mCurrentSelectedPosition);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mDrawerListView = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
		ArrayList<NavigationDrawerItem> items = new ArrayList<>();
		items.add(newItem(R.string.title_section1, R.drawable.ic_drawer_pools, R.drawable.ic_drawer_pools_selected));
		items.add(newItem(R.string.title_section2, R.drawable.ic_drawer_table, R.drawable.ic_drawer_table_selected));
		items.add(newItem(R.string.title_section3, R.drawable.ic_drawer_groups, R.drawable.ic_drawer_groups_selected));
		items.add(newItem(R.string.title_section5, R.drawable.ic_drawer_profile, R.drawable.ic_drawer_profile_selected));
		items.add(newItem(R.string.title_section6, R.drawable.ic_drawer_rules, R.drawable.ic_drawer_rules_selected));
		items.add(newItem(R.string.title_section4, R.drawable.ic_drawer_rankings, R.drawable.ic_drawer_rankings_selected));
		mAdapter = new ArrayAdapter<NavigationDrawerItem>(getActivity(), R.layout.drawer_row, items) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = convertView != null ? convertView : inflater.inflate(R.layout.drawer_row, parent, false);
				NavigationDrawerItem item = getItem(position);
				((ImageView) row.findViewById(R.id.drawer_item_icon)).setImageDrawable(
						position == mCurrentSelectedPosition ? item.getIconSelected() : item.getIcon());
				((TextView) row.findViewById(R.id.drawer_item_name)).setText(item.getName());
				return row;
			}
		};
		mDrawerListView.setAdapter(mAdapter);
		mDrawerListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mDrawerListView.setItemChecked(mCurrentSelectedPosition, true);
		mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectItem(position);
			}
		});
		return mDrawerListView;
	}

	private NavigationDrawerItem newItem(int nameId, int iconId, int selectedIconId) {
		NavigationDrawerItem item = new NavigationDrawerItem();
		item.setName(getString(nameId));
		item.setIcon(ContextCompat.getDrawable(getActivity(), iconId));
		item.setSelectedIcon(ContextCompat.getDrawable(getActivity(), selectedIconId));
		return item;
	}

	/**
	 * Connects the drawer to the activity's action bar, which must already be set: the home button
	 * becomes the drawer indicator, and opening or closing the drawer rebuilds the options menu.
	 */
	public void setUp(int fragmentId, DrawerLayout drawerLayout) {
		mFragmentContainerView = getActivity().findViewById(fragmentId);
		mDrawerLayout = drawerLayout;

		ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);

		mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout,
				R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				getActivity().supportInvalidateOptionsMenu();
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
				getActivity().supportInvalidateOptionsMenu();
			}
		};
		mDrawerLayout.addDrawerListener(mDrawerToggle);
		// Synced after the drawer restores its open state, so the indicator matches it.
		mDrawerLayout.post(new Runnable() {
			@Override
			public void run() {
				mDrawerToggle.syncState();
			}
		});
	}

	/**
	 * False until setUp has run.
	 */
	public boolean isDrawerOpen() {
		return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
	}

	public void openDrawer() {
		mDrawerLayout.openDrawer(mFragmentContainerView);
	}

	public void closeDrawer() {
		mDrawerLayout.closeDrawer(mFragmentContainerView);
	}

	/**
	 * Marks the item with its selected icon and checked state, closes the drawer and reports the
	 * position. Before the views or setUp exist, only the position is kept and reported.
	 */
	private void selectItem(int position) {
		mCurrentSelectedPosition = position;
		if (mDrawerListView != null) {
			mDrawerListView.setItemChecked(position, true);
			mAdapter.notifyDataSetChanged();
		}
		if (mDrawerLayout != null) {
			closeDrawer();
		}
		if (mCallbacks != null) {
			mCallbacks.onNavigationDrawerItemSelected(position);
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
	public boolean onOptionsItemSelected(MenuItem item) {
		return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
	}

	public interface NavigationDrawerCallbacks {
		void onNavigationDrawerItemSelected(int position);
	}
}
