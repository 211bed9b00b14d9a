/*
 * Builds a search screen with three collapsible pick lists (event type, time and music genre) and
 * starts EventListActivity with the chosen filters as a JSON query. On every resume it reads the
 * language from the shared preferences file "MyPrefs", refills the lists in Polish or English, and
 * restores each list's last picked position from the same file. Each row pairs a key that goes
 * into the query with the text shown to the user. The event_* arrays hold the current pick as
 * {key, text}. Opening one list collapses the other two, and picking a row saves its position,
 * updates the header and collapses the list.
 */
package com.bradazo.application;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bradazo.application.MemoryObjects.AppID;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFragment extends Fragment {

	Button search_vixas;

	/**
	 * Screen height divided by width, computed once in onCreate and used only to choose the
	 * background drawable.
	 */
	float ratio;
	
	Context context;
	
	ListView lvType, lvWhen, lvMusic;
	/**
	 * Mirror whether each list is expanded; the header listeners read them to decide between
	 * expanding and collapsing.
	 */
	boolean typeVisibility, whenVisibility, musicVisibility;
	
	TypeListAdapter typeListAdapter, whenListAdapter, musicListAdapter;
	
	/**
	 * Polish header labels, in the order type, when, music.
	 */
	String [] MainMenu = {"typ", "kiedy", "muzyka"};
	/**
	 * Each inner pair is {query key, displayed text}; the keys match those in the English tables,
	 * so a stored row position means the same choice in either language.
	 */
	String [][] When = {{"today", "dziś"}, {"tomorrow", "jutro"}, {"week", "w tygodniu"}};
	String [][] Types = {{"all", "wszystkie"}, {"party", "impreza"}, {"concert", "koncert"}};
	
	String [] MainMenu_en = {"type", "when", "music"};
	String [][] When_en = {{"today", "today"}, {"tomorrow", "tomorrow"}, {"week", "week"}};
	String [][] Types_en = {{"all", "all"}, {"party", "party"}, {"concert", "concert"}};
	
	AppID appIDObj;

	String [] main_menu;
	String [][] eventWhen, eventTypes;
	/**
	 * Current selection per list as {query key, displayed text}; reset to the first row by
	 * setTextForViews and then overwritten by the stored or clicked row.
	 */
	String[] event_type, event_when, event_music;
	
	String text_type, text_when, text_music, text_bSubmit;
	String token;
	
	ArrayList<TypeListElement> typeList = new ArrayList<TypeListElement>();
	ArrayList<TypeListElement> whenList = new ArrayList<TypeListElement>();
	ArrayList<TypeListElement> musicList = new ArrayList<TypeListElement>();
	
	ImageView ivTypeArrow, ivWhenArrow, ivMusicArrow;
	TextView tvType, tvWhen, tvMusic;
	
	LinearLayout llType, llWhen, llMusic;
	
	LinearLayout llMain;
	
	/**
	 * Reused across searches; put replaces the value of an existing key, so each search writes the
	 * same five keys over the previous ones.
	 */
	JSONObject query = new JSONObject();
	
	/**
	 * Overwritten by setLang on every resume before any text is chosen.
	 */
	boolean english = false;

	public SearchFragment() {

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Every preferences read and AppID depend on this context; onAttach runs before onCreate
		// in the fragment lifecycle, so it is set before onCreate uses it.
		context = getActivity();
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Example: 1920x1080 gives 1.78, 1280x800 gives 1.60, and 1024x768 gives 1.33.
		ratio = (float)this.getResources().getDisplayMetrics().heightPixels / (float)this.getResources().getDisplayMetrics().widthPixels;
		token = readToken();
		appIDObj = new AppID(context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View myInflatedView = inflater.inflate(R.layout.search_fragment, container,false);

		llMain = (LinearLayout)myInflatedView.findViewById(R.id.llMain);
		
		// Below 1.58 the layout's own background is kept; from 1.58 up to 1.71 (e.g. 1.60 or 1.67)
		// bg_02_166 is used; from 1.71 up (e.g. 1.78) bg_02_177 is used.
		if (ratio < 1.58) {
			// keep the layout's default background
		} else if (ratio >= 1.58 && ratio < 1.71) {
			llMain.setBackgroundResource(R.drawable.bg_02_166);
		} else {
			llMain.setBackgroundResource(R.drawable.bg_02_177);
		}

		search_vixas = (Button) myInflatedView.findViewById(R.id.bSearch);

		llType = (LinearLayout)myInflatedView.findViewById(R.id.llType);
		tvType = (TextView)myInflatedView.findViewById(R.id.tvType);
		ivTypeArrow = (ImageView)myInflatedView.findViewById(R.id.ivTypeArrow);
		lvType = (ListView)myInflatedView.findViewById(R.id.lvType);
		
		// The three adapters wrap lists that are still empty here; their rows are filled in
		// onResume through setTextForViews.
		typeListAdapter = new TypeListAdapter(context, R.layout.string_list_element, typeList);
		lvType.setAdapter(typeListAdapter);
		
		llWhen = (LinearLayout)myInflatedView.findViewById(R.id.llWhen);
		tvWhen = (TextView)myInflatedView.findViewById(R.id.tvWhen);
		ivWhenArrow = (ImageView)myInflatedView.findViewById(R.id.ivWhenArrow);
		lvWhen = (ListView)myInflatedView.findViewById(R.id.lvWhen);
		
		whenListAdapter = new TypeListAdapter(context, R.layout.string_list_element, whenList);
		lvWhen.setAdapter(whenListAdapter);
		
		llMusic = (LinearLayout)myInflatedView.findViewById(R.id.llMusic);
		tvMusic = (TextView)myInflatedView.findViewById(R.id.tvMusic);
		ivMusicArrow = (ImageView)myInflatedView.findViewById(R.id.ivMusicArrow);
		lvMusic = (ListView)myInflatedView.findViewById(R.id.lvMusic);
		
		musicListAdapter = new TypeListAdapter(context, R.layout.string_list_element, musicList);
		lvMusic.setAdapter(musicListAdapter);
		
		setOnClickListenersForButtons();
		setOnClickListenersForLists();
		
		return myInflatedView;
	}

	@Override
	public void onResume()
	{  // After a pause OR at startup
	    super.onResume();
	    
	    // close keyboard if opened
	    if(getActivity().getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);    
                        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	    }

	    // setLang must run first because setTextForViews picks every table and label from the
	    // english flag.
	    setLang();
	    setTextForViews();
	}
	
	public void setTextForViews() {
		if (english) {
			main_menu = MainMenu_en;
			eventWhen = When_en;
			eventTypes = Types_en;
			text_bSubmit = getString(R.string.b_search_en);
		} else {
			main_menu = MainMenu;
			eventWhen = When;
			eventTypes = Types;
			text_bSubmit = getString(R.string.b_search_pl);
		}
		
		// Defaults to the first row of each table ("all"); fresh arrays are built, so the shared
		// tables are not overwritten when a pick is stored.
		event_type = new String[] {eventTypes[0][0], eventTypes[0][1]};
		event_when = new String[] {eventWhen[0][0], eventWhen[0][1]};
		if (english) {
			// The music default is set here instead of being taken from musicList, because that
			// list may be empty when no music JSON is stored.
			event_music = new String[] {"all", "all"};
		} else {
			event_music = new String[] {"all", "wszystkie"};
		}
		
		fillTypes();
		// Hidden at once without animation, and the flag is reset so the next tap on the header
		// expands the list.
		lvType.setVisibility(ListView.GONE);
		typeVisibility = false;
		
		fillWhen();
		lvWhen.setVisibility(ListView.GONE);
		whenVisibility = false;
		
		readMusicList();
		lvMusic.setVisibility(ListView.GONE);
		musicVisibility = false;

		// Headers first show the menu titles; setStored* below replace them with the stored pick
		// where one exists.
		tvType.setText(main_menu[0]);
		tvWhen.setText(main_menu[1]);
		tvMusic.setText(main_menu[2]);
		
		// These must follow the fill calls, because they look up rows by position in the freshly
		// filled lists.
		setStoredType();
		setStoredWhen();
		setStoredMusic();
		
		search_vixas.setText(text_bSubmit);
	}
	
	public void fillTypes() {
		// Cleared through the adapter, which was built over typeList, before the rows are added
		// again, so refilling on each resume replaces the rows instead of appending to them.
		typeListAdapter.clear();
		for (int i = 0; i< eventTypes.length; i++)
			this.typeList.add( new TypeListElement(eventTypes[i][0], eventTypes[i][1]) );
		typeListAdapter.notifyDataSetChanged();
	}
	
	public void fillWhen() {
		whenListAdapter.clear();
		for (int i = 0; i< eventWhen.length; i++)
			this.whenList.add( new TypeListElement(eventWhen[i][0], eventWhen[i][1]) );
		whenListAdapter.notifyDataSetChanged();
	}
	
	public void setStoredType() {
		int position = readSetType();
		// -1 means nothing is stored; any other value is used directly as an index into typeList.
		if (position >= 0) {
			event_type[0] = typeList.get(position).getName();
			event_type[1] = typeList.get(position).getDisplayedText();
			
			tvType.setText(typeList.get(position).getDisplayedText());
		}
	}
	
	public void setStoredWhen() {
		int position = readSetWhen();
		if (position >= 0) {
			event_when[0] = whenList.get(position).getName();
			event_when[1] = whenList.get(position).getDisplayedText();
			
			tvWhen.setText(whenList.get(position).getDisplayedText());
		}
	}
	
	public void setStoredMusic() {
		int position = readSetMusic();
		// The music list comes from stored JSON and its length can vary, so the position is
		// range-checked; e.g. a stored 5 with four entries keeps the "all" default.
		if (musicList.size()-1 >= position && position >= 0) {
			event_music[0] = musicList.get(position).getName();
			event_music[1] = musicList.get(position).getDisplayedText();
			
			tvMusic.setText(musicList.get(position).getDisplayedText());
		}
	}
	
	public void setOnClickListenersForButtons() {
		llType.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// While a list is open its header shows the menu title; closing it puts back the
				// text of the current pick.
				if (typeVisibility) {
					collapse(lvType);
					ivTypeArrow.setImageResource(R.drawable.button_arrow_down);
					typeVisibility = false;
					tvType.setText(event_type[1]);
				} else {
					// Expands to three row heights; the music and when lists use their own row
					// counts below.
					expand(lvType, 3);
					tvType.setText(main_menu[0]);
					ivTypeArrow.setImageResource(R.drawable.button_arrow_up);
					typeVisibility = true;
					
					// Opening one list closes the other two, so only one is expanded at a time.
					collapse(lvWhen);
					ivWhenArrow.setImageResource(R.drawable.button_arrow_down);
					whenVisibility = false;
					
					collapse(lvMusic);
					ivMusicArrow.setImageResource(R.drawable.button_arrow_down);
					musicVisibility = false;
				}
			}
		});
		
		llWhen.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (whenVisibility) {
					collapse(lvWhen);
					ivWhenArrow.setImageResource(R.drawable.button_arrow_down);
					whenVisibility = false;
					tvWhen.setText(event_when[1]);
				} else {
					// Expands to four row heights.
					expand(lvWhen, 4);
					tvWhen.setText(main_menu[1]);
					ivWhenArrow.setImageResource(R.drawable.button_arrow_up);
					whenVisibility = true;
					
					collapse(lvType);
					ivTypeArrow.setImageResource(R.drawable.button_arrow_down);
					typeVisibility = false;
					
					collapse(lvMusic);
					ivMusicArrow.setImageResource(R.drawable.button_arrow_down);
					musicVisibility = false;
				}
			}
		});
		
		llMusic.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (musicVisibility) {
					collapse(lvMusic);
					ivMusicArrow.setImageResource(R.drawable.button_arrow_down);
					musicVisibility = false;
					tvMusic.setText(event_music[1]);
				} else {
					// Expands to six row heights.
					expand(lvMusic, 6);
					tvMusic.setText(main_menu[2]);
					ivMusicArrow.setImageResource(R.drawable.button_arrow_up);
					musicVisibility = true;
					
					collapse(lvType);
					ivTypeArrow.setImageResource(R.drawable.button_arrow_down);
					typeVisibility = false;
					
					collapse(lvWhen);
					ivWhenArrow.setImageResource(R.drawable.button_arrow_down);
					whenVisibility = false;
				}
			}
		});
		
		search_vixas.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					// Sends each selection's query key, not its displayed text; "area" is always
					// "all".
					query.put("type", event_type[0])
					.put("area", "all")
					.put("music", event_music[0])
					.put("when", event_when[0])
					.put("app_id", appIDObj.getAppID());
				} catch (JSONException e1) {
					// When a put fails the error is only printed and the activity is still started
					// with the query as it stands.
					e1.printStackTrace();
				} 
				Intent myIntent = new Intent(context, EventListActivity.class);
				myIntent.putExtra("query", query.toString());
				// Passes the host activity's class name along with the query JSON string.
				myIntent.putExtra("ParentClassName", context.getClass().getName());
				startActivity(myIntent);
			}
		});
	}
	
	public void setOnClickListenersForLists() {
		lvType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position,  long id) {
				// Saves the row position, not the key, so setStored* can look the row up again
				// after a language change.
				storeType(position);
				event_type[0] = typeList.get(position).getName();
				event_type[1] = typeList.get(position).getDisplayedText();
				
				collapse(lvType);
				ivTypeArrow.setImageResource(R.drawable.button_arrow_down);
				typeVisibility = false;
				
				tvType.setText(typeList.get(position).getDisplayedText());
			}
		});
		lvWhen.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position,  long id) {
				storeWhen(position);
				event_when[0] = whenList.get(position).getName();
				event_when[1] = whenList.get(position).getDisplayedText();
				
				tvWhen.setText(whenList.get(position).getDisplayedText());
				
				collapse(lvWhen);
				ivWhenArrow.setImageResource(R.drawable.button_arrow_down);
				whenVisibility = false;
			}
		});
		lvMusic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position,  long id) {
				storeMusic(position);
				event_music[0] = musicList.get(position).getName();
				event_music[1] = musicList.get(position).getDisplayedText();
				
				tvMusic.setText(musicList.get(position).getDisplayedText());
				
				collapse(lvMusic);
				ivMusicArrow.setImageResource(R.drawable.button_arrow_down);
				musicVisibility = false;
			}
		});
	}
	
	private void readMusicList() {
		SharedPreferences prefs = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
		// "NoValue" marks a missing entry; in that case the music rows are left as they are.
		String restoredText = prefs.getString("musicJson", "NoValue");
		if (!restoredText.equals("NoValue")) {
			try {
				displayMusicList(new JSONObject(restoredText));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void displayMusicList(JSONObject json_obj) {
	    // Starts as an empty array, so a missing "music" key produces no rows instead of stopping
	    // the method.
	    JSONArray json_arr = new JSONArray();
	    musicListAdapter.clear();
	    
	    try {
			json_arr = json_obj.getJSONArray("music");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	    
	    // each entry: [name, polish text, english text]
	    if (english) {
	    	for (int i=0; i < json_arr.length(); i++) {
	    		try {
	    			// A malformed entry is printed and skipped on its own, while the remaining
	    			// entries are still added.
	    			this.musicList.add( new TypeListElement(json_arr.getJSONArray(i).getString(0),
							json_arr.getJSONArray(i).getString(2)));
	    		} catch (JSONException e) {
	    			e.printStackTrace();
	    			}
	    	}
	    } else {
	    	for (int i=0; i < json_arr.length(); i++) {
	    		try {
	    			this.musicList.add( new TypeListElement(json_arr.getJSONArray(i).getString(0),
							json_arr.getJSONArray(i).getString(1)));
	    		} catch (JSONException e) {
	    			e.printStackTrace();
	    		}

	    	}
	    }
	    
	    
		musicListAdapter.notifyDataSetChanged();
	}
	
	public String readToken() {
		SharedPreferences prefs = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
		// Returns "NoValue" when no token has been stored.
		String restoredText = prefs.getString("token", "NoValue");
		return restoredText;
	}
	
	public void setLang() {
		SharedPreferences prefs = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
		// Only the exact value "pol" selects Polish; any other value, including a missing entry,
		// selects English.
		if (prefs.getString("lang", "NoValue").equals("pol")) {
			english = false;
		} else {
			english = true;
		}
	}
	
	public void storeType(int id) {
	    SharedPreferences settings = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putInt("typeId", id);
	    // commit writes synchronously, so a later readSetType sees the new position.
	    editor.commit();
	}
	
	public int readSetType() {
		SharedPreferences prefs = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
		// -1 is returned both when nothing is stored and when -1 itself was stored.
		int restoredId = prefs.getInt("typeId", -1);
		if (restoredId != -1) {
			return restoredId;
		}
		return -1;
	}
	
	public void storeWhen(int id) {
	    SharedPreferences settings = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putInt("whenId", id);
	    editor.commit();
	}
	
	public int readSetWhen() {
		SharedPreferences prefs = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
		int restoredId = prefs.getInt("whenId", -1);
		if (restoredId != -1) {
			return restoredId;
		}
		return -1;
	}
	
	public void storeMusic(int id) {
	    SharedPreferences settings = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putInt("musicId", id);
	    editor.commit();
	}
	
	public int readSetMusic() {
		SharedPreferences prefs = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
		int restoredId = prefs.getInt("musicId", -1);
		if (restoredId != -1) {
			return restoredId;
		}
		return -1;
	}
	
	// Animates the view open to n times the height of a single measured row
	public static void expand(final View v, final int n) {
	    // An UNSPECIFIED measure gives the view's natural height, which the existing comment above
	    // takes as one row's height.
	    v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
	    final int targetHeight = v.getMeasuredHeight() * n;

	    // Starting at height 0 before the view becomes visible stops the full list from showing
	    // for a frame before the animation begins.
	    v.getLayoutParams().height = 0;
	    v.setVisibility(View.VISIBLE);
	    Animation a = new Animation()
	    {
	        @Override
	        protected void applyTransformation(float interpolatedTime, Transformation t) {
	            // The last frame sets the exact target, since the int cast of the product could
	            // fall short of it.
	            if (interpolatedTime == 1) {
	                v.getLayoutParams().height = targetHeight;
	                v.requestLayout();
	            } else {
	                // Example: a 60 px row with n = 3 gives a target of 180 px, and at
	                // interpolatedTime 0.5 the height is 90 px.
	                v.getLayoutParams().height = (int)(targetHeight * interpolatedTime);
	                v.requestLayout();
	            }
	        }

	        // Returning true tells the animation framework that the view's bounds change while it
	        // runs.
	        @Override
	        public boolean willChangeBounds() {
	            return true;
	        }
	    };

	    a.setDuration(300);
	    v.startAnimation(a);
	}

	public static void collapse(final View v) {
	    // Starts from the height of the last layout pass, so a list that was never shown collapses
	    // from 0.
	    final int initialHeight = v.getMeasuredHeight();

	    Animation a = new Animation()
	    {
	        @Override
	        protected void applyTransformation(float interpolatedTime, Transformation t) {
	            if(interpolatedTime == 1){
	                // At the end the view is hidden instead of being set to height 0; expand
	                // resets the height to 0 the next time anyway.
	                v.setVisibility(View.GONE);
	                v.requestLayout();
	            }else{
	                // Example: from 180 px, at interpolatedTime 0.25 the height is 180 - 45 = 135
	                // px.
	                v.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
	                v.requestLayout();
	            }
	        }

	        @Override
	        public boolean willChangeBounds() {
	            return true;
	        }
	    };

	    a.setDuration(300);
	    v.startAnimation(a);
	}
}
