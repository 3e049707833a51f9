/*
 * Runs the main screen of a points calculator. The user picks a resort, room, view, number of
 * nights and arrival or departure dates, and each change updates the shared m_settings object.
 * CalculatePoints then asks DBAdapter for the point total and its breakdown, and saves the
 * settings, while ButtonSetDateText redraws the date buttons and the booking-window labels.
 * onCreate must load m_settings before any spinner is filled, because every listener reads it. The
 * resort spinner's selection listener rebuilds the room and view spinners. The options menu
 * customizes a home-screen widget through the "WIDGET" preferences and PNG files in private
 * storage, then broadcasts an update to every widget of daysWidgetProvider.
 */
package com.rensatec.dvccalculator;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.Days;
import org.joda.time.LocalDate;

public class MainActivity extends Activity {
	
	//Layout variables
	private Button buttonArrival;
	private Button buttonDeparture;
	private Button buttonStepBack;
	private Button buttonStepNext;
	private Button buttonSetDate;
	private Button buttonResortInfo;
	private Spinner spinnerResorts;
	private Spinner spinnerRooms;
	private Spinner spinnerViews;
	private Spinner spinnerNights;
	private TextView viewPoints;
	private TextView viewDaysTo;
	private TextView view7Month;
	private TextView view11Month;
	private TextView view60Day;
	private TextView view30Day;
	private TextView view180Day;
	private TextView viewBreakdown;
	/**
	 * Holds the strings "1" to "30", so spinner position p always stands for p + 1 nights.
	 */
	public List<String> m_listNights;	
	public List<classResort> m_listResort;
	public List<classRoom> m_listRoom;
	public List<classView> m_listView;
	/**
	 * Current selections and dates, read and written by every listener and saved through
	 * m_database after each point calculation.
	 */
	public classSettings m_settings;
	/**
	 * Last computed total, or -1 when the database returned zero or less.
	 */
	public Integer m_points;
	private DBAdapter m_database;
	public List<String> m_listAdult;
	public List<String> m_listChild;
	/**
	 * Banner ad that the lifecycle methods pause, resume and destroy; ads are requested only when
	 * a date button is pressed or a resort is selected.
	 */
	private AdView bannerAdView;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);		
		//load database and settings
		m_database = new DBAdapter(this);
		// Settings are read after checkDatabase and before any view is filled, since the spinner
		// setup and listeners below all read m_settings.
		m_database.checkDatabase();
		m_settings = m_database.getSettings();
		//map the layout variables to app
		spinnerResorts = findViewById(R.id.spinnerResort);
		spinnerRooms = findViewById(R.id.spinnerRoom);
		spinnerViews = findViewById(R.id.spinnerView);
		viewPoints = findViewById(R.id.textViewPoints);
		viewDaysTo = findViewById(R.id.textViewDaysTo);
		view7Month = findViewById(R.id.textView7Month);
		view11Month = findViewById(R.id.textView11Month);
		view60Day = findViewById(R.id.textView60Day);
		view30Day = findViewById(R.id.textView30Day);
		view180Day = findViewById(R.id.textView180Day);
		viewBreakdown = findViewById(R.id.textViewBreakdown);
		//initialize lists
		m_listNights = new ArrayList<String>();
		m_listAdult = new ArrayList<String>();
		m_listChild = new ArrayList<String>();
		//map buttons to app
		buttonArrival = findViewById(R.id.buttonArrival);
		buttonDeparture = findViewById(R.id.buttonDeparture);
		buttonStepBack = findViewById(R.id.buttonStepBack);
		buttonStepNext = findViewById(R.id.buttonStepNext);
		buttonSetDate = findViewById(R.id.buttonSetDate);
		buttonResortInfo = findViewById(R.id.buttonResortInfo);
		
		// The completion callback is empty, so nothing waits for ad initialization before the
		// screen is built.
		MobileAds.initialize(this, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {}
		});
		bannerAdView = findViewById(R.id.adView);
		
		
		//get nights spinner set up		
		spinnerNights = findViewById(R.id.spinnerNights);
		// Builds the 30 night choices, which must match the 1 to 30 range assumed by every
		// setSelection(nights - 1) call.
		for(Integer i = 1; i <= 30; i++){
			m_listNights.add(i.toString());
		}		
		ArrayAdapter<String> adapterNights = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, m_listNights);
		adapterNights.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerNights.setAdapter(adapterNights);
		
		// The resort spinner is filled before listeners exist, so its selection is applied once
		// the listener is attached. That listener, not onCreate, fills the room and view spinners
		// and computes the first points.
		UpdateResortSpinner();
		addListeners();
		// Expects the stored nights value to be 1 to 30 so the position is valid; selecting it
		// lets the nights listener draw the date texts and points.
		spinnerNights.setSelection(m_settings.getNights() - 1);
		
	}	
	
	@Override
	public void onPause() {
		// The ad is paused before the activity pauses and resumed only after super.onResume, so it
		// runs only while the activity is active.
		if(bannerAdView != null)
			bannerAdView.pause();
		super.onPause();
	}
	@Override
	public void onResume() {
		super.onResume();
		if(bannerAdView != null)
			bannerAdView.resume();
	}
	@Override
	public void onDestroy() {
		if(bannerAdView != null)
			bannerAdView.destroy();
		super.onDestroy();
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	/**
	 * One preferences editor is made up front for the reset, date and text-colour items; the
	 * dialog callbacks open their own editor because they run later.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		SharedPreferences sp = getSharedPreferences("WIDGET", Context.MODE_PRIVATE);
		Editor spe = sp.edit();
		// Handle item selection
		switch (item.getItemId()) {
			case R.id.action_widget_icon: {
				// The menu item id doubles as the request code, so onActivityResult can tell the
				// icon result from the background result.
				Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
				photoPickerIntent.setType("image/*");
				startActivityForResult(photoPickerIntent, R.id.action_widget_icon);
				return true;
			}
						
			case R.id.action_widget_background: {
				Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
				photoPickerIntent.setType("image/*");
				startActivityForResult(photoPickerIntent, R.id.action_widget_background);
				return true;
			}
			
			case R.id.action_widget_reset: {
				// Deleting files that do not exist returns false, which is ignored here, so a
				// reset always goes on to clear the title and set the text colour to white.
				removeInternalStorage("BACKGROUND.png");
				removeInternalStorage("ICON.png");
				spe.putString("TITLE", "");
				spe.putInt("TEXTCOLOR", Color.WHITE);
				if (spe.commit()) {
					Toast toast = Toast.makeText(getApplicationContext(), "The widget has been reset to default.", Toast.LENGTH_LONG);
					toast.show();
					// Every widget update targets daysWidgetProvider with all its current widget
					// ids, so each placed widget redraws with the new preferences; this runs only
					// after commit succeeds.
					Intent intent = new Intent(this, daysWidgetProvider.class);
					intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
					AppWidgetManager awm = AppWidgetManager.getInstance(getApplication());
					int[] widgetsIds = awm.getAppWidgetIds(new ComponentName(getApplication(), daysWidgetProvider.class));
					intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetsIds);
					sendBroadcast(intent);
				}
				return true;
			}
			
			case R.id.action_widget_from: {
				// Stores the current arrival date as text under "DATE", the same key the set-date
				// button writes.
				spe.putString("DATE", m_settings.getDateFrom().toString("YYYY-MM-dd"));
				if (spe.commit()) {
					Toast toast = Toast.makeText(getApplicationContext(), "The date for widget has been set.", Toast.LENGTH_LONG);
					toast.show();
					Intent intent = new Intent(this, daysWidgetProvider.class);
					intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
					AppWidgetManager awm = AppWidgetManager.getInstance(getApplication());
					int[] widgetsIds = awm.getAppWidgetIds(new ComponentName(getApplication(), daysWidgetProvider.class));
					intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetsIds);
					sendBroadcast(intent);
				}
				return true;
			}	
			
			case R.id.action_widget_title: 
		        // Shows a text box and stores its text under "TITLE" only when Ok is pressed;
		        // Cancel leaves the preference untouched.
		        AlertDialog.Builder alert = new AlertDialog.Builder(this);
		        alert.setTitle("Widget Title");
		        
		        // Set an EditText view to get user input 
		        final EditText input = new EditText(this);
		        alert.setView(input);
		        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int whichButton) {
		          Editable value = input.getText();
		          SharedPreferences sp = getSharedPreferences("WIDGET", Context.MODE_PRIVATE);
		  		  Editor spe = sp.edit();        
		  		  
		  		  // An empty entry is stored as an empty title, the same value the reset item
		  		  // writes.
		  		  spe.putString("TITLE", value.toString());
		  		  
		  		  if (spe.commit()) {
		  			  Toast toast = Toast.makeText(getApplicationContext(), "The title of widget has been set to: \"" + value.toString() + "\".", Toast.LENGTH_LONG);
		  			  toast.show();
		  			  Intent intent = new Intent(MainActivity.this, daysWidgetProvider.class);
		  			  intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		  			  AppWidgetManager awm = AppWidgetManager.getInstance(getApplication());
		  			  int[] widgetsIds = awm.getAppWidgetIds(new ComponentName(getApplication(), daysWidgetProvider.class));
		  			  intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetsIds);
		  			  sendBroadcast(intent);
		  		  }
		        }
		        });

		        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		          public void onClick(DialogInterface dialog, int whichButton) {
		            // Canceled.
		          }
		        });

		        alert.show();
		        return true;	
			
			case R.id.action_widget_textcolor: 
				// The picker opens on the saved colour, or white when none is stored.
				Integer defaultColor = sp.getInt("TEXTCOLOR", Color.WHITE);
				ColorPickerDialog cpdialog = new ColorPickerDialog(this, defaultColor, new ColorPickerDialog.OnColorSelectedListener() {
				    @Override
				    public void onColorSelected(int color) {				    
				    	// White is the value that reset writes, so choosing it is reported as
				    	// clearing the colour.
				    	String text = color == Color.WHITE ? "The color for widget text has been cleared." : "The color for widget text has been set.";
				        SharedPreferences sp = getSharedPreferences("WIDGET", Context.MODE_PRIVATE);
				  		Editor spe = sp.edit();
				  		
				  		spe.putInt("TEXTCOLOR", color);
				  		if (spe.commit()) {
				  			Toast toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG);
				  			toast.show();
				  			Intent intent = new Intent(MainActivity.this, daysWidgetProvider.class);
				  			intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
				  			AppWidgetManager awm = AppWidgetManager.getInstance(getApplication());
				  			int[] widgetsIds = awm.getAppWidgetIds(new ComponentName(getApplication(), daysWidgetProvider.class));
				  			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetsIds);
				  			sendBroadcast(intent);
				  		}
				    }
				});
				cpdialog.show();
				return true;
			
				
			case R.id.action_reset_database: {
				// Resets the database and then ends the whole process, so the next launch reloads
				// settings from the reset data; the return after System.exit is never reached.
				m_database.resetDatabase();
				Toast toast = Toast.makeText(getApplicationContext(), "The application data has been reset.", Toast.LENGTH_LONG);
				toast.show();
				Intent intent = new Intent(this, daysWidgetProvider.class);
				intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
				AppWidgetManager awm = AppWidgetManager.getInstance(getApplication());
				int[] widgetsIds = awm.getAppWidgetIds(new ComponentName(getApplication(), daysWidgetProvider.class));
				intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetsIds);
				sendBroadcast(intent);
				System.exit(0);
				return true;
			}
							
			
			case R.id.action_about:
				ShowAbout();
				return true;
				
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent)
	{ 
	   super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
	   // Routes picked images by the request code chosen in onOptionsItemSelected; a cancelled
	   // pick or an unknown code does nothing.
	   switch (requestCode)
	   { 
	    case R.id.action_widget_icon: {
	       if (resultCode == RESULT_OK) {           
	        // If the image cannot be read, getBitmap returns null, saving it fails inside
	        // saveToInternalStorage's catch, and no toast or widget update follows.
	        if (saveToInternalStorage(getBitmap(imageReturnedIntent.getData()), "ICON.png")) {
	        	Toast toast = Toast.makeText(getApplicationContext(), "The icon for widget has been set.", Toast.LENGTH_LONG);
				toast.show();
				Intent intent = new Intent(this, daysWidgetProvider.class);
				intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
				AppWidgetManager awm = AppWidgetManager.getInstance(getApplication());
				int[] widgetsIds = awm.getAppWidgetIds(new ComponentName(getApplication(), daysWidgetProvider.class));
				intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetsIds);
				sendBroadcast(intent);
	        }
	       }
	       break;
	     }
	    case R.id.action_widget_background: {
	      if (resultCode == RESULT_OK) {    
	    	if (saveToInternalStorage(getBitmap(imageReturnedIntent.getData()), "BACKGROUND.png")) {
	        Toast toast = Toast.makeText(getApplicationContext(), "The background for widget has been set.", Toast.LENGTH_LONG);
			toast.show();
			Intent intent = new Intent(this, daysWidgetProvider.class);
			intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			AppWidgetManager awm = AppWidgetManager.getInstance(getApplication());
			int[] widgetsIds = awm.getAppWidgetIds(new ComponentName(getApplication(), daysWidgetProvider.class));
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetsIds);
			sendBroadcast(intent);
	      
	    	}
	    }
	   }
	  }
	}
	
	
	
	public void addListeners()
	{
		//when set date button is pressed
		buttonSetDate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Does the same as the "widget from" menu item: saves the arrival date for the
				// widget and refreshes all widgets.
				SharedPreferences sp = getSharedPreferences("WIDGET", Context.MODE_PRIVATE);
		  		Editor spe = sp.edit();
		  		
				spe.putString("DATE", m_settings.getDateFrom().toString("YYYY-MM-dd"));
				if (spe.commit()) {
					Toast toast = Toast.makeText(getApplicationContext(), "The date for widget has been set.", Toast.LENGTH_LONG);
					toast.show();
					Intent intent = new Intent(MainActivity.this, daysWidgetProvider.class);
					intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
					AppWidgetManager awm = AppWidgetManager.getInstance(getApplication());
					int[] widgetsIds = awm.getAppWidgetIds(new ComponentName(getApplication(), daysWidgetProvider.class));
					intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetsIds);
					sendBroadcast(intent);
				}
			}			
		});
		//when resort info button is pressed
		buttonResortInfo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The URL comes from the last selected resort, set in the resort spinner listener.
				String url = m_settings.getURL();
				goToUrl( url );
			}
		});
		//when step back button is pressed
		buttonStepBack.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Moves the arrival one day back while keeping the number of nights, then
					// redraws dates and points; Joda handles month and year boundaries.
					LocalDate d = m_settings.getDateFrom().minusDays(1);
					m_settings.setYear(d.getYear());
					m_settings.setMonth(d.getMonthOfYear());
					m_settings.setDay(d.getDayOfMonth());
					ButtonSetDateText();
					CalculatePoints();		
				}			
		});
		//when step next button is pressed
		buttonStepNext.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LocalDate d = m_settings.getDateFrom().plusDays(1);
				m_settings.setYear(d.getYear());
				m_settings.setMonth(d.getMonthOfYear());
				m_settings.setDay(d.getDayOfMonth());
				ButtonSetDateText();
				CalculatePoints();
			}
	
		});
		//when arrival button is pressed
		buttonArrival.setOnClickListener(new OnClickListener() {
			// Settings keep the month as 1 to 12, while DatePickerDialog counts months from 0,
			// hence getMonth() - 1 here and month + 1 in the date listeners.
			@Override
			public void onClick(View clickedView) {
				//pop up date picker dialog
				new DatePickerDialog(clickedView.getContext(),datedialogArrival,m_settings.getYear(),m_settings.getMonth()-1,m_settings.getDay()).show();			
				loadBannerAd();
			}
		});
		//when departure button is pressed
		buttonDeparture.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View clickedView) {
				//pop up date picker dialog
		  		LocalDate d = m_settings.getDateTo();
				// Departure is derived by m_settings, so the picker opens on that date rather than
				// on stored fields.
				new DatePickerDialog(clickedView.getContext(),datedialogDeparture,d.getYear(),d.getMonthOfYear()-1,d.getDayOfMonth()).show();
				loadBannerAd();
			}
		});
		//when resort spinner is selected
		spinnerResorts.setOnItemSelectedListener(new OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView <?> av, View view, int i, long l)
			{
				// This is the only place the room and view spinners are rebuilt, so a resort
				// change must also reload them before computing points with the new resort's ids.
				classResort selected = (classResort) av.getItemAtPosition(i);
				//set resort and also set the url for the information
				m_settings.setResort(selected.getID());
				m_settings.setURL(selected.getURL());
				buttonResortInfo.setText(selected.getName());
				//set room and view spinners to new resort values and calculate points 
				//since new resort has different values                
				UpdateRoomSpinner();
				UpdateViewSpinner();
				CalculatePoints();	
				loadBannerAd();			
			}
			@Override
			public void onNothingSelected(AdapterView <?> parent) {}		
		});
		//get new room from spinner
		spinnerRooms.setOnItemSelectedListener(new OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView <?> av, View view, int i, long l)
			{
				classRoom selected = (classRoom)av.getItemAtPosition(i);
				// Stores the room id only; the points use it together with the resort already in
				// m_settings.
				m_settings.setRoom(selected.getID());
				CalculatePoints();				
			}			
			@Override
			public void onNothingSelected(AdapterView <?> parent) {}		
		});
		//get new view from spinner
		spinnerViews.setOnItemSelectedListener(new OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView <?> av, View view, int i, long l)
			{
				classView selected =  (classView)av.getItemAtPosition(i);
				m_settings.setView(selected.getID());
				CalculatePoints();				
			}			
			@Override
			public void onNothingSelected(AdapterView <?> parent) {}		
		});		
		//get new nights spinner per selection
		spinnerNights.setOnItemSelectedListener(new OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView <?> av, View view, int i, long l)
			{
				//set nights
				//pos = 0 nights = 1, pos = 1 nights = 2, etc.
				//i is position starting from 0
				m_settings.setNights(i + 1);
				// Nights change the departure date, so the date texts are redrawn before the
				// points are recomputed.
				ButtonSetDateText();
				CalculatePoints();			
			}
			@Override
			public void onNothingSelected(AdapterView <?> parent) {}		
		});
		
	}//end add listeners
	
	
	//below are date picker listeners 
	private DatePickerDialog.OnDateSetListener datedialogArrival = new OnDateSetListener(){
		//when arrival date is set into the date picker
		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			// Compares the new arrival with the current departure to decide whether to change the
			// length of the stay or keep it.
			LocalDate leaving = m_settings.getDateTo();
			// Builds an ISO-style string for the LocalDate constructor; month is shifted from the
			// picker's 0-based value.
			LocalDate newArrive = new LocalDate(year + "-" + (month+1) + "-" + day);
			//Example:
			//	 If trip is to start on 1/14 but ends on 1/15.
			//	 Then when user enters 6/14 as arrival date
			//   new dates will become 6/14 - 6/15
			//check to make sure arrival date is behind departure date
			//so to not change total days
			//and less then 30 days between arrival and departure
			//if not do not change number of nights
			int daysBetween = Days.daysBetween(newArrive, leaving).getDays();
			// Example: departure is 5 days after the old arrival and the new arrival is 2 days
			// after the old one, so daysBetween is 3 and the stay becomes 3 nights. A new arrival
			// on or after the departure, or 30 or more days before it, keeps the old nights.
			if(daysBetween < 30 && newArrive.isBefore(leaving)){
				m_settings.setNights(daysBetween);
				spinnerNights.setSelection(m_settings.getNights() - 1);
			}
			// The arrival is always moved to the picked date; only the nights depend on the check
			// above.
			m_settings.setYear(newArrive.getYear());
			m_settings.setMonth(newArrive.getMonthOfYear());
			m_settings.setDay(newArrive.getDayOfMonth());
			ButtonSetDateText();
			CalculatePoints();
			
		}		
	};
	
	private DatePickerDialog.OnDateSetListener datedialogDeparture = new OnDateSetListener(){
		//when departure is set into date picker
		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			// The stored date is the arrival, so a new departure has to be turned back into an
			// arrival date.
			LocalDate arrive = m_settings.getDateFrom();
			LocalDate newLeave = new LocalDate(year + "-" + (month+1) + "-" + day);		
			//date of leaving cannot be before arrival date
			//only enter new days if arrival is below departure
			//and less then 30 days difference, else just change dates and
			//keep number of nights
			int daysBetween = Days.daysBetween(arrive, newLeave).getDays();
			LocalDate newArrive;
			// Example: departure picked 7 days after the arrival gives 7 nights and an unchanged
			// arrival. Picked 60 days after with 3 nights stored, the nights stay 3 and the
			// arrival moves to 57 days after the old one.
			if(daysBetween < 30 && newLeave.isAfter(arrive)){
				m_settings.setNights(daysBetween);
				newArrive = newLeave.minusDays(m_settings.getNights());
				spinnerNights.setSelection(m_settings.getNights() - 1);
			}else{
				// Both branches compute the arrival as departure minus nights; in the first branch
				// nights equals daysBetween, so the arrival stays where it was.
				newArrive = newLeave.minusDays(m_settings.getNights());
			}
			//this is needed to change arrival date since departure has changed
			//length of stay has been kept the same and now arrival date needs to match
			m_settings.setYear(newArrive.getYear());
			m_settings.setMonth(newArrive.getMonthOfYear());
			m_settings.setDay(newArrive.getDayOfMonth());
			ButtonSetDateText();
			CalculatePoints();
		}
		
	};
	
	/**
	 * getPoints returns the total as text and writes the per-night breakdown into sb. The text
	 * must parse as an integer, or parseInt throws.
	 */
	public void CalculatePoints()
	{
		StringBuilder sb = new StringBuilder();
		String strPt = m_database.getPoints(m_settings, sb);
		Integer lPt = Integer.parseInt(strPt);
		// A total of zero or less, such as a date the database has no rates for, is shown as "---"
		// and recorded as -1.
		if(lPt <= 0){
			strPt = "---";
			m_points = -1;
		}else{
			m_points = lPt;
		}
		// Settings are saved on every calculation, so each date or selection change survives a
		// restart.
		m_database.setSettings(m_settings);
		viewPoints.setText(strPt);
		viewBreakdown.setText(sb);
		
	}//end calculate points
	
	
	private void ButtonSetDateText()
	{
		// Today's date from the device clock drives every passed or upcoming colour below.
		LocalDate today = new LocalDate();
		LocalDate arrive = m_settings.getDateFrom();
		//arrival button
		buttonArrival.setText(arrive.toString("EEEE, MMM dd, yyyy"));
		//departure button
		LocalDate leave = m_settings.getDateTo();
		buttonDeparture.setText(leave.toString("EEEE, MMM dd, yyyy"));
		//days to arrival
		Integer daysTo = Days.daysBetween(today,m_settings.getDateFrom()).getDays();
		// Negative when the arrival is already in the past.
		viewDaysTo.setText("Days until arrival: " + daysTo.toString());
		//set buttons for reservations (180 days, 60 days,and 30 days out)
		//11th month
		LocalDate eleventiDay = m_settings.getDateFrom().minusMonths(11);
		//has passed so red
		if(today.isAfter(eleventiDay)){
			// The 11th and 7th month marks are red once today is after them. On the day itself the
			// mark still shows green with its date.
			view11Month.setText("11th Month has passed");
			// The alpha of 0x1F makes these backgrounds a light tint; yellow below is fully
			// opaque.
			view11Month.setBackgroundColor(0x1FFF0000);
		}else{	
			//green no pass
			view11Month.setText("11th Month on "+eleventiDay.toString("EEEE, MMM dd, yyyy"));
			view11Month.setBackgroundColor(0x1F00FF00);
		}
		//7th month
		LocalDate seventiDay = m_settings.getDateFrom().minusMonths(7);
		//has passed so red
		if(today.isAfter(seventiDay)){
			view7Month.setText("7th Month has passed");
			view7Month.setBackgroundColor(0x1FFF0000);//set background to be red
		}else{	
			//green no pass
			view7Month.setText("7th Month on "+seventiDay.toString("EEEE, MMM dd, yyyy"));
			view7Month.setBackgroundColor(0x1F00FF00);//set background to be green
		}
		//180 days
		LocalDate oneEighty_days = m_settings.getDateFrom().minusDays(180);
		// The day-count marks have three states: yellow on the exact day, red once passed, green
		// before. Example: with arrival 100 days away, the 180-day mark passed 80 days ago and is
		// red, while the 60-day mark is 40 days ahead and green.
		if(today.equals(oneEighty_days)){
			view180Day.setText("180 days is today, make some Reservations!");
			view180Day.setBackgroundColor(Color.YELLOW);
		}else if(today.isAfter(oneEighty_days)){
			view180Day.setText("180 days on "+oneEighty_days.toString("EEEE, MMM dd, yyyy"));
			view180Day.setBackgroundColor(0x1FFF0000);//set background to be red
		}else{
			view180Day.setText("180 days on "+oneEighty_days.toString("EEEE, MMM dd, yyyy"));
			view180Day.setBackgroundColor(0x1F00FF00);//set background to be green
		}
		//60 days
		LocalDate sixty_days = m_settings.getDateFrom().minusDays(60);
		if(today.equals(sixty_days)){
			view60Day.setText("60 days is today, make some Reservations!");
			view60Day.setBackgroundColor(Color.YELLOW);
		}else if(today.isAfter(sixty_days)){
			view60Day.setText("60 days on "+sixty_days.toString("EEEE, MMM dd, yyyy"));
			view60Day.setBackgroundColor(0x1FFF0000);//set background to be red
		}else{
			view60Day.setText("60 days on "+sixty_days.toString("EEEE, MMM dd, yyyy"));
			view60Day.setBackgroundColor(0x1F00FF00);//set background to be green
		}
		//30 days
		LocalDate thrity_days = m_settings.getDateFrom().minusDays(30);
		if(today.equals(thrity_days)){
			view30Day.setText("30 days is today, reserve some Fast Passes!");
			view30Day.setBackgroundColor(Color.YELLOW);
		}else if(today.isAfter(thrity_days)){
			view30Day.setText("30 days on "+thrity_days.toString("EEEE, MMM dd, yyyy"));
			view30Day.setBackgroundColor(0x1FFF0000);//set background to be red
		}else{
			view30Day.setText("30 days on "+thrity_days.toString("EEEE, MMM dd, yyyy"));
			view30Day.setBackgroundColor(0x1F00FF00);//set background to be green
		}

	}
	
	/**
	 * Reloads all resorts and selects the one whose id matches the settings; with no match the
	 * spinner stays on its first entry.
	 */
	private void UpdateResortSpinner()
	{
		//set resort spinner
		m_listResort = m_database.getAllResorts();//update our list of resorts
		//put the resort list into the resort spinner
		ArrayAdapter<classResort> adapterResort = new ArrayAdapter<classResort>(this, android.R.layout.simple_spinner_item, m_listResort);
		adapterResort.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerResorts.setAdapter(adapterResort);
		//find resort that exists in settings and select that 
		//it will otherwise just select first and you can only press next
		for(int i = 0; i < m_listResort.size();i++)
		{
			classResort sel = m_listResort.get(i);
			// Ids are compared one by one and the first match wins, so duplicate ids select the
			// earliest entry.
			if(sel.getID() == m_settings.getResort()){
				spinnerResorts.setSelection(i);
				break;
			}
		}
	}
	
	/**
	 * Lists only the rooms of the resort in m_settings, so setResort must already have run.
	 */
	private void UpdateRoomSpinner()
	{
		//set Room spinner
		m_listRoom = m_database.getRooms(m_settings.getResort());//update our list of rooms
		ArrayAdapter<classRoom> adapterRooms = new ArrayAdapter<classRoom>(this, android.R.layout.simple_spinner_item, m_listRoom);
		adapterRooms.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerRooms.setAdapter(adapterRooms);
		//find room that exists in settings and select that 
		//it will otherwise just select first and you can only press next
		for(int i = 0; i < m_listRoom.size();i++)
		{
			classRoom selected = m_listRoom.get(i);
			if(selected.getID() == m_settings.getRoom())
			{
				spinnerRooms.setSelection(i);
				break;
			}
		}
	}
	
	/**
	 * Like UpdateRoomSpinner, this depends on the resort already stored in m_settings and keeps
	 * the saved view only if that resort offers it.
	 */
	private void UpdateViewSpinner()
	{
		//set view spinner
		m_listView = m_database.getAllViews(m_settings.getResort());//update our list of views
		//put the view list into the view spinner
		ArrayAdapter<classView> adapterView = new ArrayAdapter<classView>(this, android.R.layout.simple_spinner_item, m_listView);
		adapterView.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerViews.setAdapter(adapterView);
		//find view that exists in settings and select that 
		//it will otherwise just select first and you can only press next
		for(int i = 0; i < m_listView.size();i++)
		{
			classView selected = m_listView.get(i);
			if(selected.getID() == m_settings.getView())
			{
				spinnerViews.setSelection(i);
				break;
			}
		}
	}
	
	/**
	 * Opens the URL in whatever app handles ACTION_VIEW for it.
	 */
	private void goToUrl(String url)
	{
		Uri uriUrl = Uri.parse(url);
		Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
		startActivity(launchBrowser);
	}
	
	/**
	 * Each call builds a fresh request and starts a new load on the banner.
	 */
	public void loadBannerAd()
	{
		AdRequest adRequest = new AdRequest.Builder().build();
		// Start loading the ad in the background.
		bannerAdView.loadAd(adRequest);
	}
	
	/**
	 * Shows the about text from string resources as HTML in a dialog.
	 */
	protected void ShowAbout(){
		TextView message=new TextView(this);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		message.setText(Html.fromHtml(getResources().getString(R.string.about_text)));
		// A mask of -1 sets every autolink bit, so web addresses, e-mail addresses, phone numbers
		// and map addresses in the text become links.
		message.setAutoLinkMask(-1);
		message.setMovementMethod(LinkMovementMethod.getInstance());

		builder.setTitle(Html.fromHtml(getResources().getString(R.string.about_title)));
		builder.setIcon(R.drawable.ic_launcher);
		// Not cancelable, so only the button closes the dialog.
		builder.setCancelable(false);
		builder.setPositiveButton(getResources().getString(R.string.about_button), new DialogInterface.OnClickListener() {
		      @Override
		    public void onClick(DialogInterface dialog, int which) {}});
		builder.setView(message).show();
	}
	
	/**
	 * Removes a widget image from the app-private "imageDir" folder; returns false if the file was
	 * not there or could not be deleted.
	 */
	private Boolean removeInternalStorage(String fileName) {
		ContextWrapper cw = new ContextWrapper(getApplicationContext());
		File dir = cw.getDir("imageDir", Context.MODE_PRIVATE);
		File mypath = new File(dir,fileName);
		return mypath.delete();
	}
	
	/**
	 * Writes the bitmap as a PNG into the same private "imageDir" folder used by
	 * removeInternalStorage. A null bitmap throws inside the try and is reported as false.
	 */
	private Boolean saveToInternalStorage(Bitmap bitmapImage, String fileName) {
		ContextWrapper cw = new ContextWrapper(getApplicationContext());
		File dir = cw.getDir("imageDir", Context.MODE_PRIVATE);
		File mypath = new File(dir,fileName);
		FileOutputStream fos = null;
		try {
			// Opening the stream replaces any earlier file of the same name.
			fos = new FileOutputStream(mypath);
			// Use the compress method on the BitMap object to write image to the OutputStream
			bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					// a failed close counts as a failed save
					e.printStackTrace();
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Reads the picked image in two passes: first only its size, then a decode downsampled to
	 * about 65535 pixels so the image stays small. It returns null on read errors or undecodable
	 * data.
	 */
	private Bitmap getBitmap(Uri selectedImage) {
		Bitmap bitmap = null;
		InputStream is;
		ContentResolver cr = getApplicationContext().getContentResolver();
		try {
			is = cr.openInputStream(selectedImage);
			BitmapFactory.Options options = new BitmapFactory.Options();
			// With inJustDecodeBounds the first decode fills only outWidth and outHeight and
			// returns no pixels, so the stream has to be opened again for the real decode.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(is, null, options);
			if (is != null) {
				is.close();
			}
			
			// Finds the smallest integer scale whose squared reduction brings the area to 65535 or
			// below. Example: 1000 by 800 is 800000 pixels, and scale 3 still gives about 88889
			// while scale 4 gives 50000, so the loop stops at 4.
			int scale = 1;
			while ((options.outWidth * options.outHeight * (1 / Math.pow(scale, 2))) > 65535.0) {
				scale++;
			}
			
			// Decode bitmap with inSampleSize set
			is = cr.openInputStream(selectedImage);
			if (scale > 1) {
				// Steps back one scale so the downsampled image stays larger than the target, and
				// the exact resize below then shrinks it.
				scale--;
				// scale to max possible inSampleSize that still yields an image
				// larger than target
				options = new BitmapFactory.Options();
				options.inSampleSize = scale;
				bitmap = BitmapFactory.decodeStream(is, null, options);
				// Data that reads its bounds but fails to decode gives no image.
				if (bitmap == null) {
					is.close();
					return null;
				}

				// resize to desired dimensions
				int height = bitmap.getHeight();
				int width = bitmap.getWidth();
				
				// Chooses a height k with k times width/height equal to 65535, keeping the aspect
				// ratio. Example: a 1.25 ratio gives k of about 229, so the result is about 286 by
				// 228.
				double k = Math.sqrt(65535.0 / ((double) width / height));

				Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) (k / height * width), (int) k, true);
				bitmap.recycle();
				bitmap = scaledBitmap;

				// Asks the runtime to reclaim memory after the large intermediate bitmap is
				// recycled.
				System.gc();
			} else {
				// Images already at or below 65535 pixels are decoded at full size without
				// scaling.
				bitmap = BitmapFactory.decodeStream(is);
			}
			if (is != null) {
				is.close();
			}
			return bitmap;
		} catch (IOException e) {
			return null;
		}
	}
	
}
