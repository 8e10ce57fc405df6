/*
 * Shows one event's abstracts as a list that the user can search, filter by theme, topic, type and
 * date, and refresh by swiping. On start, attachAdapter reads the abstracts from the local
 * database. It rebuilds the shared static spinner lists and the theme-to-topics map, sorts the
 * abstracts by title, sets a new adapter and reapplies the current filter choices. When the
 * database has no rows, requestAbstract starts HttpRequestService. ResponseReceiver hands a
 * non-empty result to StorageService, and on the store-success broadcast it reloads from the
 * database without asking the network again. The database must be open (onCreate) before onStart
 * runs attachAdapter, and the receiver stays registered from onCreate until onDestroy.
 */
package com.quaverix.event.activity;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.quaverix.event.LocalVariable;
import com.quaverix.event.LocalVariable.AbstractAuthorObj;
import com.quaverix.event.LocalVariable.AbstractObj;
import com.quaverix.event.LocalVariable.abstractTopicObj;
import com.quaverix.event.R;
import com.quaverix.event.service.AnalyticsApplication;
import com.quaverix.event.service.HttpRequestService;
import com.quaverix.event.service.LocalUtil;
import com.quaverix.event.service.StorageService;
import com.quaverix.event.storage.AbstractDBAdapter;
import com.scalified.fab.ActionButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the fragment callback interface itself and passes itself, through
 * abstractFragmentInterface, to every adapter it creates, so adapter clicks come back to
 * submitSelectedAbstractStatusInterface.
 */
public class AbstractFragmentFastScroll extends Fragment implements AbstractFragmentInterface {
	/**
	 * Sends a screen view hit on every onResume, while firebaseAnalytics below logs the abstract
	 * click and topic filter events.
	 */
	private Tracker mTracker;
    private FirebaseAnalytics firebaseAnalytics;
	/**
	 * Set to this in onCreate and given to each new AbstractAdapter as its callback.
	 */
	AbstractFragmentInterface abstractFragmentInterface;
	ProgressBar circularProgressViewAbstractList;
	/**
	 * One receiver instance is registered for both intent filters and told apart by action in
	 * onReceive.
	 */
	ResponseReceiver mResponseReceiver;
	IntentFilter mGetAbstractIntentFilter, mStoreAbstractIntentFilter;

	private Context mContext;
	protected RecyclerView recyclerViewAbstractList;
	/**
	 * Stays null until attachAdapter finds at least one abstract, which is why the search
	 * listeners check it before use.
	 */
	AbstractAdapter mAdapter;
	protected RecyclerView.LayoutManager mLayoutManager;
	protected SwipeRefreshLayout swipeRefreshLayoutAbstractList;
	private TextView textViewEmptyAbstractList;
	/**
	 * Opened in onCreate and closed in onDestroy; attachAdapter queries it on every onStart and
	 * after every successful store.
	 */
	AbstractDBAdapter abstractDB;
	protected LayoutManagerType mCurrentLayoutManagerType;
	/**
	 * Item index to scroll to after the next attach: restored from saved state, captured in
	 * onPause, reset to 0 by requestAbstract, or replaced by the index of selectedAbstractObj.
	 */
	int scrollPosition;

	/**
	 * Floating filter button, kept hidden until a non-empty list is attached; scrolling down hides
	 * it and scrolling up shows it, except in search mode.
	 */
	ActionButton actionButtonFilterItem;



	/**
	 * Sentinel placed first in every spinner list and used as the "no restriction" value;
	 * filterThemeTopicTypeDate compares it after lowercasing and trimming.
	 */
	final String showAllItems = "Show All";
    //FILTER

    String selectedFiltedTheme = "Show All";
    /**
     * With the theme above, these four names hold the active filter; they live on the fragment, so
     * a reopened dialog starts from the last choice and attachAdapter reapplies them after every
     * reload.
     */
    String selectedFIltedTopic = "Show All";
	String selectedFiltedType = "Show All";
	String selectedFiltedDate = "Show All";

	/**
	 * Spinner indexes matching the names above; they feed setSelection, so each must stay inside
	 * its list as rebuilt by attachAdapter, where index 0 is always "Show All".
	 */
	int selectedFiltedThemePos = 0;
	int selectedFiltedTopicPos = 0;
	int selectedFiltedTypePos = 0;
	int selectedFiltedDatePos = 0;

    /*
    All Lists for spinner
     */
	public static List<String> themeList, topicList, typeList, dateList;
    /**
     * Built in attachAdapter: for each entry of themeList, the distinct topicTitle values of the
     * abstractTopicObjs whose themeTitle equals it, in first-seen order; the topic spinner is
     * filled from it.
     */
    public static HashMap<String, List<String>> topicMap;

    /*
    ALL Objects for lists
     */
	public static List<abstractTopicObj> abstractTopicObjs;
	/**
	 * Every abstract read from the database, sorted by title; the search and the filter dialog
	 * always start from this full list, never from what is currently shown.
	 */
	public static List<AbstractObj> abstractObjs;
    /**
     * Read by attachAdapter: when non-null and contained in the filtered list, its index overrides
     * scrollPosition so the list reopens on that abstract.
     */
    public static AbstractObj selectedAbstractObj;
	public static List<AbstractAuthorObj> abstractAuthorObjs;

	/**
	 * Both come from the fragment arguments; the event id keys the database query, the network
	 * request and the storage request.
	 */
	String selectedEventId, selectedAttendeeId;
	/**
	 * Bundle keys under which onSaveInstanceState stores the layout manager type and the first
	 * completely visible item.
	 */
	private static final String KEY_LAYOUT_MANAGER = "layoutManager";
	private static final String KEY_LAYOUT_SCROLL_POS= "layout_scroll_pos";
	/**
	 * Column count used only when the grid layout manager is chosen.
	 */
	private static final int SPAN_COUNT = 2;
	SearchView searchView;
	/**
	 * True from the tap on the search icon until the search field loses focus; while true, typing
	 * filters the list, the filter button stays put and swipe refresh is disabled.
	 */
	boolean isSearchMode = false;

	public AbstractFragmentFastScroll(){}

	/**
	 * onCreateView falls back to LINEAR_LAYOUT_MANAGER unless saved state holds another value.
	 */
	private enum LayoutManagerType {
		GRID_LAYOUT_MANAGER,
		LINEAR_LAYOUT_MANAGER
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity().getApplicationContext();
        firebaseAnalytics = FirebaseAnalytics.getInstance(this.mContext);
		mTracker = ((AnalyticsApplication) getActivity().getApplication()).getDefaultTracker();
		Bundle bundle = getArguments();
		selectedEventId = bundle.getString("com.quaverix.event.selectedEventId");
		selectedAttendeeId= bundle.getString("com.quaverix.event.selectedAttendeeId");
		// These action strings must match exactly the ones compared in ResponseReceiver.onReceive,
		// or the broadcasts are ignored.
		mGetAbstractIntentFilter = new IntentFilter("com.micaepps.event.GET_ABSTRACT_FOR_EVENT");
		mStoreAbstractIntentFilter = new IntentFilter("com.quaverix.event.STORE_ABSTRACT_INFO");
		mResponseReceiver = new ResponseReceiver();
		// Registers the response receiver for both intent filters
		LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, mGetAbstractIntentFilter);
		LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, mStoreAbstractIntentFilter);
		scrollPosition = 0;
		abstractFragmentInterface = this;
		// Opening here guarantees the adapter is usable when onStart calls attachAdapter.
		openDB();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Builds the list, the pull-to-refresh handler, the filter button with its dialog and the
		// scroll handling; the data itself is attached later in onStart.
		View rootView = inflater.inflate(R.layout.abstract_fragment_fast_scroll, container,
				false);
		setHasOptionsMenu(true);
		textViewEmptyAbstractList = (TextView) rootView.findViewById(R.id.empty_abstract_list_tv);
		textViewEmptyAbstractList.setText(getResources().getString(R.string.empty_general_message, EventDetailActivity.abstractPos));
		swipeRefreshLayoutAbstractList = (SwipeRefreshLayout) rootView.findViewById(R.id.abstract_list_swipe_refresh);
		swipeRefreshLayoutAbstractList.setColorSchemeResources(R.color.red, R.color.green, R.color.blue, R.color.orange);
		// With a network, the spinner keeps turning until ResponseReceiver gets a result; without
		// one, it stops at once and a toast explains why.
		swipeRefreshLayoutAbstractList.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (LocalUtil.isNetworkAvailable(mContext)) {
					swipeRefreshLayoutAbstractList.setRefreshing(true);
					textViewEmptyAbstractList.setVisibility(View.GONE);
					requestAbstract();
				} else {
					onRefreshComplete();
					Toast.makeText(mContext, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
				}
			}
		});


		recyclerViewAbstractList = (RecyclerView) rootView.findViewById(R.id.abstract_fast_scroll_recycle_view);
		// Only a placeholder: setRecyclerViewLayoutManager below replaces it with the restored or
		// default type.
		mLayoutManager = new LinearLayoutManager(getActivity());

		if (savedInstanceState != null) {
			// Restore saved layout manager type.
			mCurrentLayoutManagerType = (LayoutManagerType) savedInstanceState
					.getSerializable(KEY_LAYOUT_MANAGER);
			scrollPosition = savedInstanceState.getInt(KEY_LAYOUT_SCROLL_POS);
		}
		// Covers both a fresh start and saved state without this key.
		if (mCurrentLayoutManagerType == null) {
			mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
		}
		// The recycler has no layout manager yet at this point, so setRecyclerViewLayoutManager
		// keeps the restored scrollPosition instead of reading one from the view.
		setRecyclerViewLayoutManager(mCurrentLayoutManagerType);
		circularProgressViewAbstractList = (ProgressBar) rootView.findViewById(R.id.abstract_progress_view);
		actionButtonFilterItem = (ActionButton) rootView.findViewById(R.id.button_filter_abstract);

		// Stays hidden until attachAdapter has rows to filter.
		actionButtonFilterItem.setVisibility(View.GONE);
		actionButtonFilterItem.setButtonColor(ContextCompat.getColor(mContext, R.color.fab_material_deep_purple_500));
		actionButtonFilterItem.setButtonColorPressed(
				ContextCompat.getColor(mContext, R.color.fab_material_deep_purple_900));
		actionButtonFilterItem.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.filter));
		actionButtonFilterItem.setShowAnimation(ActionButton.Animations.JUMP_FROM_DOWN);
		actionButtonFilterItem.setHideAnimation(ActionButton.Animations.JUMP_TO_DOWN);
		// Rebuilds the whole dialog on each tap from the static lists that attachAdapter filled,
		// preselecting the stored positions.
		actionButtonFilterItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LayoutInflater layoutInflater	=	LayoutInflater.from(getActivity());
				View dialogCustomView	=	layoutInflater.inflate(R.layout.popup_filter_abstract_layout,	null);
				final AlertDialog.Builder filterDialog	=	new AlertDialog.Builder(getActivity());
                final Spinner spinnerTheme = (Spinner) dialogCustomView.findViewById(R.id.abstract_filter_theme_title_spinner);
                final Spinner spinnerTopic = (Spinner) dialogCustomView.findViewById(R.id.abstract_filter_topic_title_spinner);
				final Spinner spinnerType = (Spinner) dialogCustomView.findViewById(R.id.abstract_filter_type_spinner);
                final Spinner spinnerDate = (Spinner) dialogCustomView.findViewById(R.id.abstract_filter_date_spinner);
				final TextView textViewDate = (TextView) dialogCustomView.findViewById(R.id.abstract_filter_date_text_view);
                final TextView themeTitle = (TextView) dialogCustomView.findViewById(R.id.abstract_theme_title);
                // Emptied here and refilled from topicMap once a theme is known, so the topic
                // listener always indexes the list actually shown.
                topicList = new ArrayList<>();
                //Theme
                ArrayAdapter<String> themeAdapter	=	new ArrayAdapter<String>(mContext,android.R.layout.simple_spinner_dropdown_item, themeList){
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View view = super.getView(position, convertView, parent);
                        TextView tv = (TextView) view;
                        tv.setTextColor(Color.GRAY);
                        return view;
                    }
                    @Override
                    public View getDropDownView(int position, View convertView, ViewGroup parent) {
                        View view = super.getDropDownView(position, convertView, parent);
                        TextView tv = (TextView) view;
                        tv.setTextColor(Color.GRAY);
                        return view;
                    }
                };
                spinnerTheme.setAdapter(themeAdapter);
                spinnerTheme.setSelection(selectedFiltedThemePos);

                // A count of 2 means "Show All" plus a single real theme. Example: ["Show All",
                // "A"] hides the theme spinner, fixes the theme to "Show All" and lists the topics
                // stored under that key.
                if (themeAdapter.getCount() == 2) {
                    spinnerTheme.setVisibility(View.GONE);
                    themeTitle.setVisibility(View.GONE);
					selectedFiltedTheme = themeList.get(0);
					selectedFiltedThemePos = 0;
                    topicList = topicMap.get(selectedFiltedTheme);
					ArrayAdapter<String> topicAdapter
							= new ArrayAdapter<String>(mContext,android.R.layout.simple_spinner_dropdown_item, topicList) {
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            View view = super.getView(position, convertView, parent);
                            TextView tv = (TextView) view;
                            tv.setTextColor(Color.GRAY);
                            return view;
                        }
                        @Override
                        public View getDropDownView(int position, View convertView, ViewGroup parent) {
                            View view = super.getDropDownView(position, convertView, parent);
                            TextView tv = (TextView) view;
                            tv.setTextColor(Color.GRAY);
                            return view;
                        }
                    };
                    spinnerTopic.setAdapter(topicAdapter);
                    spinnerTopic.setSelection(selectedFiltedTopicPos);
                } else {
                    // With several themes, picking a theme rebuilds the topic spinner from
                    // topicMap. Picking a different theme resets the topic to "Show All".
                    spinnerTheme.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
						public void onItemSelected(AdapterView<?> parent, View view, int position,	long id) {
							// The initial callback repeats the stored position and keeps the
							// stored topic; only a real change of theme drops the topic back to
							// index 0, "Show All".
							if (position != selectedFiltedThemePos) {
								selectedFiltedTopicPos = 0;
								selectedFIltedTopic = showAllItems;
							}
							selectedFiltedTheme = themeList.get(position);
							selectedFiltedThemePos = position;
                            topicList = topicMap.get(selectedFiltedTheme);
                                    ArrayAdapter<String> topicAdapter = new ArrayAdapter<String>(mContext,
                                            android.R.layout.simple_spinner_dropdown_item, topicList) {
                                        @Override
                                        public View getView(int position, View convertView, ViewGroup parent) {
                                            View view = super.getView(position, convertView, parent);
                                            TextView tv = (TextView) view;
                                            tv.setTextColor(Color.GRAY);
                                            return view;
                                        }

                                        @Override
                                        public View getDropDownView(int position, View convertView, ViewGroup parent) {
                                            View view = super.getDropDownView(position, convertView, parent);
                                            TextView tv = (TextView) view;
                                            tv.setTextColor(Color.GRAY);
                                            return view;
                                        }
                                    };
                                    spinnerTopic.setAdapter(topicAdapter);
                                    spinnerTopic.setSelection(selectedFiltedTopicPos);
                        }
						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}
					});
                }
                //Topic
				spinnerTopic.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position,	long id) {
						// topicList is reassigned whenever the theme changes, so this index is
						// read from the list currently shown.
						selectedFIltedTopic = topicList.get(position);
						selectedFiltedTopicPos = position;
					}
					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});


				//Type

				ArrayAdapter<String> typeAdapter	=	new ArrayAdapter<String>(mContext,android.R.layout.simple_spinner_dropdown_item, typeList){
					@Override
					public View getView(int position, View convertView, ViewGroup parent) {
						View view = super.getView(position, convertView, parent);
						TextView tv = (TextView) view;
						tv.setTextColor(Color.GRAY);
						return view;
					}
					@Override
					public View getDropDownView(int position, View convertView, ViewGroup parent) {
						View view = super.getDropDownView(position, convertView, parent);
						TextView tv = (TextView) view;
						tv.setTextColor(Color.GRAY);
						return view;
					}
				};
				spinnerType.setAdapter(typeAdapter);
				// Type has no dependency on other spinners; its list always starts with "Show
				// All".
				spinnerType.setSelection(selectedFiltedTypePos);
				spinnerType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position,	long id) {
						selectedFiltedType = typeList.get(position);
						selectedFiltedTypePos = position;
					}
					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
                //Date

                if (dateList.size() > 1) {
                    ArrayAdapter<String> dateAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_dropdown_item, dateList) {
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            View view = super.getView(position, convertView, parent);
                            TextView tv = (TextView) view;
                            tv.setTextColor(Color.GRAY);
                            return view;
                        }
                        @Override
                        public View getDropDownView(int position, View convertView, ViewGroup parent) {
                            View view = super.getDropDownView(position, convertView, parent);
                            TextView tv = (TextView) view;
                            tv.setTextColor(Color.GRAY);
                            return view;
                        }
                    };
                    spinnerDate.setAdapter(dateAdapter);
                    spinnerDate.setSelection(selectedFiltedDatePos);
                    spinnerDate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            selectedFiltedDate = dateList.get(position);
                            selectedFiltedDatePos = position;
                        }
                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
                } else {
					selectedFiltedDate = dateList.get(0);
					selectedFiltedDatePos = 0;
                    spinnerDate.setVisibility(View.GONE);
                    textViewDate.setVisibility(View.GONE);
				}
				filterDialog.setView(dialogCustomView);
				// Not cancelable, so only Okay or Cancel can close it; Cancel leaves the spinner
				// choices already written to the fields, which the next Okay or reload applies.
				filterDialog.setCancelable(false).setPositiveButton("Okay",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								//Filter Action
								if (!selectedFIltedTopic.equals(showAllItems)) {
									submitSelectedAbstractTopic(selectedFIltedTopic);
								}

								// Filters the full abstractObjs, so a new filter never narrows the
								// result of an earlier search or filter.
								List<AbstractObj> abstractObjList = filterThemeTopicTypeDate(abstractObjs,
										selectedFiltedTheme, selectedFIltedTopic,
										selectedFiltedType, selectedFiltedDate);

								mAdapter.animateTo(abstractObjList);
								recyclerViewAbstractList.scrollToPosition(0);
								// The empty message shows only when the filter removes every
								// abstract.
								if (abstractObjList.size() == 0) {
									textViewEmptyAbstractList.setVisibility(View.VISIBLE);
								} else {
									textViewEmptyAbstractList.setVisibility(View.GONE);
								}
							}
						})
						.setNegativeButton("Cancel",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.cancel();
									}
								});
				AlertDialog alertDialog = filterDialog.create();
				alertDialog.show();
			}
		});

		// Only onScrolled acts; onScrollStateChanged just passes through.
		recyclerViewAbstractList.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// newState/ values
				// 0 = SCROLL_STATE_IDLE
				// 1 = SCROLL_STATE_DRAGGING
				// 2 = SCROLL_STATE_SETTLING
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
                // Positive dy is a downward scroll and hides the button, negative shows it; dy of
                // zero changes nothing.
                if (dy > 0) // Down Direction
				{
					if (!isSearchMode) {
						actionButtonFilterItem.hide();

					}
				} else if (dy < 0) // Up Direction
				{
					// Show the FAB
					if (!isSearchMode) {
						actionButtonFilterItem.show();
					}

				}

			}
		});

		return rootView;
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_search, menu);
		MenuItem searchItem = menu.findItem(R.id.action_search);
		searchView = (SearchView) searchItem.getActionView();

		searchView.setOnSearchClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Entering search clears theme and topic back to "Show All" and shows the full
				// list; type and date choices are kept for the next dialog.
				isSearchMode = true;
				selectedFiltedTopicPos = 0;
				selectedFiltedThemePos = 0;
				selectedFIltedTopic = showAllItems;
				selectedFiltedTheme = showAllItems;
				if (mAdapter != null) {
					mAdapter.animateTo(abstractObjs);
					recyclerViewAbstractList.scrollToPosition(0);
					actionButtonFilterItem.setVisibility(View.GONE);
					// The ternary equals !isSearchMode, so refresh is disabled here and enabled
					// again when focus is lost.
					swipeRefreshLayoutAbstractList.setEnabled(isSearchMode ? false : true);
				}
			}
		});

		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				// Returning false leaves submit handling to SearchView; filtering already happens
				// as the text changes.
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				if (isSearchMode) {
					if (mAdapter != null) {
						// Each keystroke filters the full list again, so deleting characters
						// widens the result.
						final List<AbstractObj> filteredModelList = filter(abstractObjs, newText);
						mAdapter.animateTo(filteredModelList);
						recyclerViewAbstractList.scrollToPosition(0);
					}
				}
				return true;
			}
		});

		searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Only the loss of focus acts: it ends search mode, collapses the action view and
				// shows the filter button again when a list exists.
				if (!hasFocus) {
					isSearchMode = false;
					menu.findItem(R.id.action_search).collapseActionView();
					if (mAdapter != null) {
						actionButtonFilterItem.setVisibility(View.VISIBLE);
					}
					swipeRefreshLayoutAbstractList.setEnabled(isSearchMode ? false : true);
				}
			}
		});
	}

	@Override
	public void submitSelectedAbstractStatusInterface(AbstractObj currentAbstractObj) {
        Bundle params = new Bundle();
        params.putInt("abstract_id", Integer.parseInt(currentAbstractObj.abstractId));
        firebaseAnalytics.logEvent("abstract_click", params);
    }

	/**
	 * Records a chosen topic filter; called from the dialog's Okay button only when the topic is
	 * not "Show All".
	 */
	public void submitSelectedAbstractTopic(String selectedFiltedTopic) {
        Bundle params = new Bundle();
        params.putString("abstract_filter_topic_v", selectedFiltedTopic);
        firebaseAnalytics.logEvent("abstract_filter_topic", params);
    }

	/**
	 * Case-insensitive substring match against seven fields; an empty query matches every
	 * abstract, since every string contains "". Each field must be non-null, and only the first
	 * four are trimmed.
	 */
	private List<AbstractObj> filter(List<AbstractObj> models, String query) {
		query = query.toLowerCase();
		final List<AbstractObj> filteredModelList = new ArrayList<>();

		for (AbstractObj model : models) {
			// Match title, theme, topic, keyword and authors

			final String title = model.abstractTitle.toLowerCase().trim();
			final String theme = model.abstractThemeTitle.toLowerCase().trim();
			final String topic = model.abstractTopicTitle.toLowerCase().trim();
			final String keyword = model.abstractKeyword.toLowerCase().trim();
			final String mainAuthor = model.mainAuthor.toLowerCase();
			final String coAuthor = model.coAuthor.toLowerCase();
			final String presentingAuthor = model.presentingAuthor.toLowerCase();
			if (title.contains(query) || theme.contains(query) || topic.contains(query)
					|| keyword.contains(query) || mainAuthor.contains(query)
					|| coAuthor.contains(query) || presentingAuthor.contains(query)) {
				filteredModelList.add(model);
			}
		}
		return filteredModelList;
	}

	/**
	 * Three passes: theme and topic pick the abstracts to keep, then type and date remove the ones
	 * that do not match. Example: theme "Show All", topic "T", type "Show All" keeps every
	 * abstract whose topic is "t" after lowercasing and trimming, in any theme.
	 */
	private List<AbstractObj> filterThemeTopicTypeDate(List<AbstractObj> models, String theme, String topic,
													   String type, String date) {
		final String selectedFilteredThemeObject = theme.toLowerCase().trim();
		final String selectedFilteredTopicObject = topic.toLowerCase().trim();
		final String selectedFilteredTypeObject = type.toLowerCase().trim();
		final String selectedFilteredDateObject = date.toLowerCase().trim();
		final List<AbstractObj> filteredModelList = new ArrayList<>();

		for (AbstractObj model : models) {
			// The model topic is lowercased unguarded, so abstractTopicTitle must be non-null; the
			// theme, by contrast, is null-checked below.
			final String modelTopicTitle = model.abstractTopicTitle.toLowerCase().trim();
			if (selectedFilteredThemeObject.equals(showAllItems.toLowerCase().trim())) {
				if (selectedFilteredTopicObject.equals(showAllItems.toLowerCase().trim())) {
					filteredModelList.add(model);
				} else if (selectedFilteredTopicObject.equals(modelTopicTitle)) {
					filteredModelList.add(model);
				}

			} else if (model.abstractThemeTitle != null
					&& selectedFilteredThemeObject.equals(model.abstractThemeTitle.toLowerCase().trim())) {
				if (selectedFilteredTopicObject.equals(showAllItems.toLowerCase().trim())) {
					filteredModelList.add(model);
				} else if (selectedFilteredTopicObject.equals(modelTopicTitle)) {
					filteredModelList.add(model);
				}
			}
		}


		// Removing in place shifts later items left, so i-- makes the loop examine the shifted
		// item. Example: on [a, b], removing a at 0 sets i to -1, and the loop checks b at 0.
		if (!selectedFilteredTypeObject.equals(showAllItems.toLowerCase().trim())) {
			for (int i = 0; i < filteredModelList.size(); i++) {
				String modelStatusTitle = filteredModelList.get(i).abstractType.toLowerCase().trim();
				if (!modelStatusTitle.equals(selectedFilteredTypeObject)) {
					filteredModelList.remove(i);
					i--;

				}
			}
		}

		// Abstracts without a start date are always dropped once a specific date is chosen. The
		// lowercased selection is compared with startDateFilter as stored.
		if (!selectedFilteredDateObject.equals(showAllItems.toLowerCase().trim())) {
			for (int i = 0; i < filteredModelList.size(); i++) {
				String modelDateTitle;
				if (filteredModelList.get(i).startDateFilter != null) {
					modelDateTitle = filteredModelList.get(i).startDateFilter;
					if (!modelDateTitle.equals(selectedFilteredDateObject)) {
						filteredModelList.remove(i);
						i--;
					}
				} else {
					filteredModelList.remove(i);
					i--;
                }
			}
		}
		return filteredModelList;
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Reads the drawer state from static fields of EventDetailActivity and hides the search
		// action while the drawer is open.
		boolean drawerOpen = EventDetailActivity.mDrawerLayout.isDrawerOpen(EventDetailActivity.mDrawerList);
		menu.findItem(R.id.action_search).setVisible(!drawerOpen);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Reports every item as handled.
		return true;
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// The cast also works for the grid type, since GridLayoutManager extends
		// LinearLayoutManager. The position is -1 when no item is fully visible.
		savedInstanceState.putSerializable(KEY_LAYOUT_MANAGER, mCurrentLayoutManagerType);
		int scrollPosition = ((LinearLayoutManager) recyclerViewAbstractList.getLayoutManager())
				.findFirstCompletelyVisibleItemPosition();
		savedInstanceState.putInt(KEY_LAYOUT_SCROLL_POS, scrollPosition);
		super.onSaveInstanceState(savedInstanceState);
	}

    @Override
    public void onStart() {
        super.onStart();
        // Rebuilds the list from the database every time the fragment starts; with an empty
        // database it also starts a network request.
        attachAdapter(true);
    }

	@Override
    public void onResume() {
        super.onResume();
        mTracker.setScreenName("AbstractFragment");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Captured so the attachAdapter call in the next onStart scrolls back here.
        scrollPosition= ((LinearLayoutManager) recyclerViewAbstractList.getLayoutManager())
                .findFirstCompletelyVisibleItemPosition();
    }

	@Override
    public void onDestroy() {
        super.onDestroy();
        closeDB();
        // Uses the same application context that registered the receiver in onCreate.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
    }

	private void openDB() {
		abstractDB = new AbstractDBAdapter(mContext);
		abstractDB.open();
	}

	private void closeDB() {
		abstractDB.close();
	}

	/**
	 * Keeps the current first fully visible item, when a layout manager already exists, and
	 * scrolls to it after the swap. Any type other than grid ends up linear.
	 */
	public void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
		if (recyclerViewAbstractList.getLayoutManager() != null) {
			scrollPosition = ((LinearLayoutManager) recyclerViewAbstractList.getLayoutManager())
					.findFirstCompletelyVisibleItemPosition();
		}

		switch (layoutManagerType) {
			case GRID_LAYOUT_MANAGER:
				mLayoutManager = new GridLayoutManager(getActivity(), SPAN_COUNT);
				mCurrentLayoutManagerType =	LayoutManagerType.GRID_LAYOUT_MANAGER;
				break;
			case LINEAR_LAYOUT_MANAGER:
				mLayoutManager = new LinearLayoutManager(getActivity());
				mCurrentLayoutManagerType =	LayoutManagerType.LINEAR_LAYOUT_MANAGER;
				break;
			default:
				mLayoutManager = new LinearLayoutManager(getActivity());
				mCurrentLayoutManagerType =	LayoutManagerType.LINEAR_LAYOUT_MANAGER;
		}

		recyclerViewAbstractList.setLayoutManager(mLayoutManager);
		recyclerViewAbstractList.scrollToPosition(scrollPosition);
	}

	/**
	 * Resetting scrollPosition makes the reload open at the top. The result comes back through
	 * ResponseReceiver, not as a return value.
	 */
	private void requestAbstract() {
		scrollPosition = 0;
		Intent mServiceIntent = new Intent(mContext, HttpRequestService.class);
		mServiceIntent.setAction("get_abstracts");
		mServiceIntent.putExtra("event_id", selectedEventId);
		mContext.startService(mServiceIntent);
	}

	/**
	 * The response body goes through the static LocalVariable.abstractInfo, not an intent extra;
	 * only the event id is sent as an extra.
	 */
	private void storeAbstractInfo(String abstractResponseFromServer) {
		Intent mServiceIntent = new Intent(mContext, StorageService.class);
		mServiceIntent.setAction("com.quaverix.event.storeAbstractInfo");
		LocalVariable.abstractInfo = abstractResponseFromServer;
		mServiceIntent.putExtra("com.quaverix.event.selectedEventId", selectedEventId);
		mContext.startService(mServiceIntent);
	}

	private class ResponseReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.micaepps.event.GET_ABSTRACT_FOR_EVENT")) {
				// A body that is not JSON, or that has no "data" array, throws JSONException and
				// is handled like an empty result.
				String abstractResponseFromServer = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");

				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(abstractResponseFromServer);
					JSONArray jsonArray = jsonObject.getJSONArray("data");
					if (jsonArray.length() > 0) {
						// Cleared just before storeAbstractInfo sets it to this response.
						LocalVariable.abstractInfo = "";
						storeAbstractInfo(abstractResponseFromServer);
					} else {
						circularProgressViewAbstractList.setVisibility(View.INVISIBLE);
						onRefreshComplete();
						textViewEmptyAbstractList.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					circularProgressViewAbstractList.setVisibility(View.INVISIBLE);
					onRefreshComplete();
					textViewEmptyAbstractList.setVisibility(View.VISIBLE);
				}

			} else if (intent.getAction().equals("com.quaverix.event.STORE_ABSTRACT_INFO")) {
                String eventResult = intent.getStringExtra("quaverix.com.miceapp.STORAGE_RESULT");
				// Passing false means an empty database after a store does not start another
				// request, so the fetch-store-reload cycle runs once.
				if (eventResult.equals("store_success")) {
					circularProgressViewAbstractList.setVisibility(View.INVISIBLE);
					attachAdapter(false);
					onRefreshComplete();
				} else {
					circularProgressViewAbstractList.setVisibility(View.INVISIBLE);
					onRefreshComplete();
					textViewEmptyAbstractList.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Called on every end of a refresh, whether it succeeded, found nothing or failed.
	 */
	private void onRefreshComplete() {
		// Stop the refreshing indicator
		swipeRefreshLayoutAbstractList.setRefreshing(false);
	}

	/**
	 * Resets every static list, seeding each with "Show All", then fills them from the database
	 * cursor. With shouldRequest true and no rows, it starts a network fetch and returns before
	 * building anything.
	 */
	private void attachAdapter(boolean shouldRequest) {
		abstractObjs = new ArrayList<>();
		abstractAuthorObjs= new ArrayList<>();
		abstractTopicObjs = new ArrayList<>();
		// This first entry makes "Show All" the first topic under the "Show All" theme in
		// topicMap.
		abstractTopicObjs.add(new abstractTopicObj(showAllItems, showAllItems));
		themeList = new ArrayList<>();
        topicMap = new HashMap<>();
        typeList = new ArrayList<>();
        dateList = new ArrayList<>();
        themeList.add(showAllItems);
        typeList.add(showAllItems);
        dateList.add(showAllItems);
		Cursor cursor = abstractDB.getAbstractByEventId(selectedEventId);

		if (cursor.getCount() == 0 && shouldRequest) {
			if (LocalUtil.isNetworkAvailable(mContext)) {
				circularProgressViewAbstractList.setVisibility(View.VISIBLE);
				swipeRefreshLayoutAbstractList.setRefreshing(true);
				requestAbstract();
			} else {
				onRefreshComplete();
				Toast.makeText(mContext, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
			}
			return;
		}

		// Columns are read by position: 1 to 11 and 13 to 18; column 12 is not read.
		if (cursor.moveToFirst()) {
			do {
				String abstractId = cursor.getString(1);
				String abstractTitle = cursor.getString(2).trim();
				String abstractTitleWithoutSymbol = removeSymbol(abstractTitle);
				String abstractCode = cursor.getString(3);
				String abstractTopicTitle = cursor.getString(4);
				String abstractKeyword = cursor.getString(5);
				String abstractThemeTitle = cursor.getString(6);
				String abstractType = cursor.getString(7);
				String mainAuthor = cursor.getString(8);
				String coAuthor = cursor.getString(9);
				String presentingAuthor = cursor.getString(10);
				String statusTitle = cursor.getString(11);
				String startDate = cursor.getString(13);
                String startDateFilter = null;
				String filePDF = cursor.getString(14);
				String fileVDO = cursor.getString(15);
				String note = cursor.getString(16);
				String extra = cursor.getString(17);
				String dataType = cursor.getString(18);
                // The text "null" marks a missing start date. Otherwise at least ten characters
                // are required, and those first ten become the date filter value and a dateList
                // entry.
                if (!startDate.equals("null")) {
                    startDateFilter = startDate.substring(0, 10);
                    if (!dateList.contains(startDateFilter)) {
                        dateList.add(startDateFilter);
                    }
                }
				AbstractObj currentObj = new AbstractObj(abstractId, abstractTitle, abstractTitleWithoutSymbol, abstractCode,
						abstractTopicTitle, abstractKeyword, abstractThemeTitle,
						abstractType, mainAuthor, coAuthor, presentingAuthor, statusTitle,
						startDate, filePDF, fileVDO, startDateFilter,
						selectedEventId, note, extra, dataType);
				abstractObjs.add(currentObj);

                if (!themeList.contains(abstractThemeTitle)) {
                    themeList.add(abstractThemeTitle);
                }

                if (!typeList.contains(abstractType)) {
                    typeList.add(abstractType);
                }
                // Three entries per row. The first puts "Show All" first in this theme's topic
                // list. The second adds the topic under its theme. The third makes the topic
                // visible under the "Show All" theme.
                abstractTopicObjs.add(new abstractTopicObj(showAllItems, abstractThemeTitle));
                abstractTopicObjs.add(new abstractTopicObj(abstractTopicTitle, abstractThemeTitle));
                abstractTopicObjs.add(new abstractTopicObj(abstractTopicTitle, showAllItems));
			} while (cursor.moveToNext());

			// Runs over every theme, "Show All" included; the contains check drops duplicate
			// topics while keeping first-seen order.
			for (int i = 0; i < themeList.size(); i++) {
				List<String> newTopicList = new ArrayList<>();
				for (int j = 0; j < abstractTopicObjs.size(); j++) {
					if (themeList.get(i).equals(abstractTopicObjs.get(j).themeTitle)) {
						if (!newTopicList.contains(abstractTopicObjs.get(j).topicTitle)) {
							newTopicList.add(abstractTopicObjs.get(j).topicTitle);
						}
					}
				}
				topicMap.put(themeList.get(i), newTopicList);
			}
		}
		cursor.close();

		// Sorting before the adapter is built keeps abstractObjs, the search results and the
		// filter results in title order.
		if (abstractObjs.size() > 0) {
			Collections.sort(abstractObjs, new AbstractObj.CompareAbstractTitle(false));
			mAdapter = new AbstractAdapter(abstractObjs, topicMap.size(), selectedAttendeeId, selectedEventId);
			mAdapter.setCallback(abstractFragmentInterface);
			recyclerViewAbstractList.setAdapter(mAdapter);

			// Reapplies the stored filter so a reload or a return to the fragment keeps what the
			// user had chosen.
			List<AbstractObj> abstractObjList = filterThemeTopicTypeDate(abstractObjs, selectedFiltedTheme, selectedFIltedTopic,
					selectedFiltedType, selectedFiltedDate);

			mAdapter.animateTo(abstractObjList);
			// A selected abstract present in the filtered list wins over the saved scroll
			// position.
			if 	(AbstractFragmentFastScroll.selectedAbstractObj != null
					&& abstractObjList.contains(AbstractFragmentFastScroll.selectedAbstractObj)) {
				scrollPosition = abstractObjList.indexOf(AbstractFragmentFastScroll.selectedAbstractObj);
			}
			recyclerViewAbstractList.scrollToPosition(scrollPosition);
			actionButtonFilterItem.setVisibility(View.VISIBLE);
		} else {
			textViewEmptyAbstractList.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Drops leading characters up to the first ASCII letter or digit. Example: "(*) Heart" has 'H'
	 * at index 4 and becomes "Heart". A string with no letter or digit, including an empty one,
	 * comes back unchanged.
	 */
	public static String removeSymbol(String string) {
		for (int i = 0; i < string.length(); i++) {
			if (String.valueOf(string.charAt(i)).matches("[a-zA-Z0-9]")) {
				string = string.substring(i, string.length());
				break;
			}
		}
		return string;
	}


}
