/*
 * Edits the search settings. These are range and amount seek bars; search-type, alert-hint and
 * guide-type lists whose check boxes are set up by a task posted after layout; and an auto/manual
 * location radio group. Saved values are restored by runnables posted in onCreate and written back
 * in onPause. Turning manual location on or off asks for confirmation in a dialog. The position
 * screen's result is handled in onActivityResult, which stores the chosen coordinates. Which rows
 * and check boxes exist depends on the isLocationUnavailable and isOfflineOnly flags and on two
 * config options.
 */
package com.galvonex.lab.augmentedreality;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.galvonex.lab.ar.model.FormField;
import com.galvonex.lab.ar.prefs.Preferences;
import com.galvonex.lab.ar.util.CommonUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SPConfigSearchPane  extends Activity implements CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener  {

	private static final String TAG = SPConfigSearchPane.class.getSimpleName();
	
	RadioGroup locateTypeGroup;
	/**
	 * Records the group's checked id each time a radio change is handled.
	 */
	private int checkedLocateId;
	private SeekBar rangeSeekBar, amountSeekBar;
	private TextView rangeView, amountView;
	private String prefsName;
	
	ListView searchTypeList, alertHintList,guideTypeList;
	
	/**
	 * Sized in onCreate from the flags. restorePrefs and saveSearchPrefs index into these arrays,
	 * so entries must be filled before either runs.
	 */
	CheckBox[] searchTypeBoxes;
	CheckBox[] navigationTypeBoxes;
	CheckBox[] resultAlertBoxes;
	ImageView manuIcon;
	private final int valueAuto = 0;
	/**
	 * Equals the id 1 that initViews assigns to the automatic radio button.
	 */
	private final int valueFirst = 1;
	
	/**
	 * Request codes handled in onActivityResult.
	 */
	private final int requestLocate = 1000;
	private final int requestMap = 2000;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After either code, the listener on the automatic radio is reattached, because
		// onCheckedChanged detaches it before showing its dialog.
		if(requestCode == requestLocate || requestCode == requestMap) {
			// Only a cancelled locate request re-checks the automatic radio (child 0); a cancelled
			// map request changes nothing here.
			if(resultCode == RESULT_CANCELED && requestCode == requestLocate) {
				//manu_loc is abort
				((RadioButton) locateTypeGroup.getChildAt(0)).setChecked(true);
			} else if (resultCode == RESULT_OK && data != null){
				//manu_loc return ok
				Bundle bundle = data.getExtras();
				int lat = bundle.getInt("lat");
				int lng = bundle.getInt("lng");
				// The returned ints are stored as the manual location, and the manual icon is
				// shown so it can be reopened.
				Preferences.setInt(SPConfigSearchPane.this, "pref_locate_lat", lat);
				Preferences.setInt(SPConfigSearchPane.this, "pref_locate_lng", lng);
				manuIcon.setVisibility(View.VISIBLE);
			}
			((RadioButton) locateTypeGroup.getChildAt(0)).setOnCheckedChangeListener(SPConfigSearchPane.this);
		}
		
	}
	
	private void initViews() {
		rangeSeekBar=(SeekBar)findViewById(AppUtils.getResourceId(this, "id", "search_range"));
		rangeSeekBar.setOnSeekBarChangeListener(this);
		rangeView=(TextView)findViewById(AppUtils.getResourceId(this, "id", "search_rangeview"));
		
		// When this config flag is set, the range bar, its value, its title and its unit are all
		// hidden.
		if (AppUtils.getInstance().getConfig().optBoolean("pref_search_range_invisible")) {
		    rangeSeekBar.setVisibility(View.GONE);
            rangeView.setVisibility(View.GONE);
            findViewById(AppUtils.getResourceId(this, "id", "search_range_title")).setVisibility(View.GONE);
            findViewById(AppUtils.getResourceId(this, "id", "search_range_unit")).setVisibility(View.GONE);
		}
		
		amountSeekBar=(SeekBar)findViewById(AppUtils.getResourceId(this, "id", "search_amount"));
		amountSeekBar.setOnSeekBarChangeListener(this);
		amountView=(TextView)findViewById(AppUtils.getResourceId(this, "id", "search_amountview"));
		
		searchTypeList = (ListView) findViewById(AppUtils.getResourceId(this, "id", "search_type"));
		searchTypeList.setFooterDividersEnabled(false);
		
		alertHintList = (ListView) findViewById(AppUtils.getResourceId(this, "id", "search_alert_hint"));
		alertHintList.setFooterDividersEnabled(false);
		
		guideTypeList = (ListView) findViewById(AppUtils.getResourceId(this, "id", "guide_type_list"));
		guideTypeList.setFooterDividersEnabled(false);
		
		// The guide list and the second search type appear only when isLocationUnavailable() is
		// true. Otherwise the search list height is fixed to its two 48 dp rows and the divider.
		if(!AppUtils.isLocationUnavailable()) {
			guideTypeList.setVisibility(View.GONE);
			findViewById(AppUtils.getResourceId(this, "id", "guide_title")).setVisibility(View.GONE);
		}
		
		//initialize search_type first group content
		final String[] KEYS = FormField.KEYS;
		List<Map<String, String>> data = new ArrayList<Map<String,String>>();
		Map<String, String> m = new HashMap<String, String>();
		// KEYS[0] holds the item number and KEYS[1] the label. Only KEYS[1] is bound to the row
		// text.
		m.put(KEYS[0], "1");
		m.put(KEYS[1], getString(AppUtils.getResourceId(this, "string", "search_type_1")));
		data.add(m);
		
		if (AppUtils.isLocationUnavailable()) {
		    m = new HashMap<String, String>();
	        m.put(KEYS[0], "2");
	        m.put(KEYS[1], getString(AppUtils.getResourceId(this, "string", "search_type_2")));
	        data.add(m);
		} else {
		    ViewGroup.LayoutParams params = searchTypeList.getLayoutParams();
		    params.height = CommonUtils.dpToPx(96.0F) + searchTypeList.getDividerHeight();
		    searchTypeList.setLayoutParams(params);
		}
		
		// Item "3" is always added, so the search-type list has 2 or 3 rows.
		m = new HashMap<String, String>();
		m.put(KEYS[0], "3");
		m.put(KEYS[1], getString(AppUtils.getResourceId(this, "string", "search_type_3")));
		data.add(m);
		SimpleAdapter sa = new SimpleAdapter(
					this,
					data,
					AppUtils.getResourceId(this, "layout", "config_search_list"),
					new String[] { KEYS[1] },
					new int[] { AppUtils.getResourceId(this, "id", "config_srch_text")}
				);
		searchTypeList.setAdapter(sa);
		
		data = new ArrayList<Map<String,String>>();
		m = new HashMap<String, String>();
		m.put(KEYS[0], "1");
		m.put(KEYS[1], getString(AppUtils.getResourceId(this, "string", "search_result_alert")));
		data.add(m);
		
		// The keyword-hint row exists only under this flag, and resultAlertBoxes[1] is read and
		// written only under the same flag.
		if (AppUtils.getInstance().getConfig().optBoolean("pref_search_keyword_hint_visible")) {
    		m = new HashMap<String, String>();
            m.put(KEYS[0], "2");
            m.put(KEYS[1], getString(AppUtils.getResourceId(this, "string", "search_keyword_hint")));
            data.add(m);
		}
		
		SimpleAdapter resultAdapter = new SimpleAdapter(
					this,
					data,
					AppUtils.getResourceId(this, "layout", "config_search_list"),
					new String[] { KEYS[1] },
					new int[] { AppUtils.getResourceId(this, "id", "config_srch_text") }
				);
		alertHintList.setAdapter(resultAdapter);
		
		data = new ArrayList<Map<String,String>>();
		m = new HashMap<String, String>();
		m.put(KEYS[0], "1");
		m.put(KEYS[1], getString(AppUtils.getResourceId(this, "string", "search_guide_camera")));
		data.add(m);
		m = new HashMap<String, String>();
		m.put(KEYS[0], "2");
		m.put(KEYS[1], getString(AppUtils.getResourceId(this, "string", "search_guide_map")));
		data.add(m);
		
		sa = new SimpleAdapter(
					this,
					data,
					AppUtils.getResourceId(this, "layout", "config_search_list"),
					new String[] { KEYS[1] },
					new int[] { AppUtils.getResourceId(this, "id", "config_srch_text") }
				);
		guideTypeList.setAdapter(sa);
		
		alertHintList.setOnItemClickListener(new ResultItemClickListener(this));
		searchTypeList.setOnItemClickListener(new SearchFirstItemClickListener(this));
		guideTypeList.setOnItemClickListener(new SearchSecondItemClickListener(this));
		
		SearchFirstCheckListener l1 = new SearchFirstCheckListener(this);
		SearchSecondCheckListener l2 = new SearchSecondCheckListener(this);
		// Posted so the task runs after the list has laid out its rows.
		searchTypeList.post(new SearchBoxInitTask(this, l1, l2));
		
		manuIcon = (ImageView) findViewById(AppUtils.getResourceId(this, "id", "search_manu_icon"));
		manuIcon.setOnClickListener(new LocateClickListener(this));
		
		//location group
		locateTypeGroup = (RadioGroup) findViewById(AppUtils.getResourceId(this, "id", "search_loc_grp"));
		RadioButton tmp = (RadioButton) findViewById(AppUtils.getResourceId(this, "id", "search_auto"));
		// These ids replace the layout ids, so getCheckedRadioButtonId returns 1 (automatic) or 3
		// (manual). That value is what saveSearchPrefs stores and restorePrefs compares.
		tmp.setId(1);
		tmp = (RadioButton) findViewById(AppUtils.getResourceId(this, "id", "search_manu"));
		tmp.setId(3);
	}
	
	private void saveSearchPrefs() {
		
		// Raw progress is saved for restoring the bars, and the derived values are saved
		// separately.
		int _amount =amountSeekBar.getProgress();
		int _range=rangeSeekBar.getProgress();
	
		Preferences.setInt(this, "pref_search_amount_position", _amount);
		Preferences.setInt(this, "pref_search_range_position", _range);

		// save preferences
		Preferences.setInt(this, "pref_search_amount", _amount + 10);
		// Amount is progress + 10 (5 gives 15). Range is (progress + 5) × 0.1, so progress 10
		// gives 1.5.
		Preferences.setFloat(this, "pref_search_range", (float) ((_range + 5) * 0.1));
		
		// Only the index of the first checked box is saved. If none is checked, the earlier
		// preference stays.
		for (int i = 0; i < searchTypeBoxes.length; i++) {
			if(searchTypeBoxes[i].isChecked()) {
				Preferences.setInt(this, "pref_search_type", i);
				break;
			}
		}
		
		if(AppUtils.isLocationUnavailable()) {
			for (int i = 0; i < 2; i++) {
				if(navigationTypeBoxes[i].isChecked()) {
					Preferences.setInt(this, "pref_navigation_type", i);
					break;
				}
			}
		}
		
		// Saves 1 or 3; a RadioGroup with nothing checked returns -1.
		Preferences.setInt(this, "pref_locate_type", locateTypeGroup.getCheckedRadioButtonId());
		Preferences.setBoolean(this, "pref_search_result_alert", resultAlertBoxes[0].isChecked());
		
		if (AppUtils.getInstance().getConfig().optBoolean("pref_search_keyword_hint_visible")) {
			Preferences.setBoolean(this, "pref_search_keyword_hint", resultAlertBoxes[1].isChecked());
		}
	}
	
	final void restorePrefs() {
		
		getSharedPreferences(prefsName, Activity.MODE_PRIVATE);

		amountSeekBar.setProgress(Preferences.getInt(this, "pref_search_amount_position"));
		rangeSeekBar.setProgress(Preferences.getInt(this, "pref_search_range_position"));
		
		DecimalFormat decimalFormat = new DecimalFormat("0.0");
		// The "0.0" format shows one decimal place.
		rangeView.setText(" " + decimalFormat.format(Preferences.scaleFactor(rangeSeekBar.getProgress())));
		amountView.setText(" " + Preferences.addTen(amountSeekBar.getProgress()));
		
		// The saved index is used directly as an array index, so it must be below the box count
		// for the current flags.
		searchTypeBoxes[Preferences.getInt(this, "pref_search_type")].setChecked(true);
		
		if(AppUtils.isLocationUnavailable()) {
			navigationTypeBoxes[Preferences.getInt(this, "pref_navigation_type")].setChecked(true);
		}
		
		// radio ids: 1 = automatic, 3 = manual
		int locateTypeId = Preferences.getInt(this, "pref_locate_type");
		// Values other than 1 and 3 leave the radio buttons as the layout set them.
		if (locateTypeId ==  valueFirst) {
			((RadioButton) locateTypeGroup.getChildAt(0)).setChecked(true);
			manuIcon.setVisibility(View.GONE);
		} else if (locateTypeId == 3){
			((RadioButton) locateTypeGroup.getChildAt(2)).setChecked(true);
		}
		
		((RadioButton) locateTypeGroup.getChildAt(0)).setOnCheckedChangeListener(this);
		
		// When no value is saved, the check box defaults to checked.
		resultAlertBoxes[0].setChecked(Preferences.getBoolean(this, "pref_search_result_alert", true));
		if (AppUtils.getInstance().getConfig().optBoolean("pref_search_keyword_hint_visible")) {
			resultAlertBoxes[1].setChecked(Preferences.getBoolean(this, "pref_search_keyword_hint", true));
		}
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
		// The listener is removed before the dialog opens, so check changes made while it is shown
		// start no second dialog. It is reattached in onActivityResult and restorePrefs.
		if(buttonView instanceof RadioButton){
			
		    ((RadioButton) locateTypeGroup.getChildAt(0)).setOnCheckedChangeListener(null);
			
			checkedLocateId = locateTypeGroup.getCheckedRadioButtonId();
			
			// Unchecking automatic asks to switch to manual, and checking it asks to confirm
			// automatic. Neither dialog can be cancelled, so the user must press a button.
			if(locateTypeGroup.getChildAt(0).equals(buttonView) && !isChecked) {
				
				new AlertDialog.Builder(this)
		        .setTitle(AppUtils.getResourceId(this, "string", "loc_manu"))
		        .setMessage(AppUtils.getResourceId(this, "string", "search_tab2loc_info"))
		        .setPositiveButton(android.R.string.ok, new OpenPositionClickListener(this))
		        .setNegativeButton(android.R.string.cancel, new RadioResetListener(this))
		        .setCancelable(false)
				.create()
				.show(); 
				
			} else if(locateTypeGroup.getChildAt(0).equals(buttonView) && isChecked) {
				new AlertDialog.Builder(this)
		        .setTitle(AppUtils.getResourceId(this, "string", "loc_auto"))
		        .setMessage(AppUtils.getResourceId(this, "string", "search_tab2auto_info"))
		        .setPositiveButton(android.R.string.ok, new HideViewListener(this))
		        .setNegativeButton(android.R.string.cancel, new RadioSelectListener(this))
		        .setCancelable(false)
				.create()
				.show(); 
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(AppUtils.getResourceId(this, "layout", "config_search"));
		
		this.prefsName = "SP_SOGO";
		
		if(AppUtils.isLocationUnavailable()) {
			// For example, with location unavailable and not offline-only there are 3 boxes. With
			// location available and offline-only there is 1.
			searchTypeBoxes = new CheckBox[(!AppUtils.isOfflineOnly()) ? 3 : 2];
		} else {
			searchTypeBoxes = new CheckBox[(!AppUtils.isOfflineOnly()) ? 2 : 1];
		}
		
		navigationTypeBoxes = new CheckBox[2];
		resultAlertBoxes = new CheckBox[2];
		
		Bundle bundle = getIntent().getExtras();
		// The "start_with" extra is optional; it stays 0 when absent and is reset to 0 in onPause.
		if(bundle != null && bundle.containsKey("start_with")) {
			startWith = bundle.getInt("start_with");
		}
		
		initViews();
		// Both runnables run after layout, in posting order, so RefreshRunnable goes before
		// InitRunnable.
		locateTypeGroup.post(new RefreshRunnable(this));
		locateTypeGroup.post(new InitRunnable(this));
	}

	int startWith = 0;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Settings are saved on every pause, which requires the check box arrays to be filled by
		// then.
		saveSearchPrefs();
		AppUtils.stopLocation(this);
		startWith = 0;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// The label updates on every progress change, whether it comes from the user or from code.
		if (seekBar.equals(rangeSeekBar)) { 
			DecimalFormat decimalFormat = new DecimalFormat("0.0");
			rangeView.setText(" " + decimalFormat.format(Preferences.scaleFactor(progress)));
		} else if (seekBar.equals(amountSeekBar)) {
			amountView.setText(" " + Preferences.addTen(progress));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Location is started on resume and stopped in onPause.
		AppUtils.startLocation(SPConfigSearchPane.this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
	
}
