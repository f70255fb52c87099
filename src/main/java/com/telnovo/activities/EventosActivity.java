package com.telnovo.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.telnovo.android.R;
import com.telnovo.api.model.ApiEventInfo;
import com.telnovo.api.model.ApiUser;
import com.telnovo.api.model.Event;

import data.EventDao;

import exceptions.DatabaseException;

import fragments.EventPageFragment;

import storage.DatabaseHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.format.DateTimeFormat;

/**
 * Activity for Eventos
 *
 */
public class EventosActivity extends RoboSpiceActionBarActivity implements EventPageFragment.OnEventPageListener {

	private DatabaseHelper session;
	
	private EventPagerAdapter pagerAdapter;
	
	private String selectedEventId;
	private int selectedIndex;
	/**
	 * -1 means the date pass has not chosen an event yet.
	 */
	private int nearestDays = -1;

	private ArrayList<ApiEventInfo> eventInfos;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_eventos);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		
		toolbar.findViewById(R.id.actionBarPlusButton).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(EventosActivity.this, CodigoActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
			
		});
		
		if (toolbar != null) {
			setSupportActionBar(toolbar);
			getSupportActionBar().setDisplayShowTitleEnabled(false);
		}

		Bundle extras = getIntent().getExtras();

		if (extras != null) {
			if (!TextUtils.isEmpty(extras.getString("API_EVENT_INFO"))) {
				// An empty extra leaves selectedEventId null, which turns on the date-based
				// selection in loadEventInfos.
				this.selectedEventId = extras.getString("API_EVENT_INFO");
			}
		}

		this.selectedIndex = 0;
		
		this.session = DatabaseHelper.getInstance(this);
		
		loadEventInfos();
		setupViewPager();
		refreshPager();

	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Rebuilds eventInfos from the stored events and sets selectedIndex. It runs again after a
	 * pass is deleted.
	 */
	private void loadEventInfos() {

		// Eventos ya almacenados
		this.eventInfos = new ArrayList<ApiEventInfo>();
		List<Event> events = activityHelper.getEventDao().getAll();
		ApiEventInfo selectedInfo = null;

		if (events != null) {

			int size = events.size();
			for (int i = 0; i < size; i++) {
				
				Event ev = events.get(i);
				ApiEventInfo info;
				
				// Every MODERATOR occurrence is removed from the stored id to get the event info
				// key.
				if (ev.isModerator()) {
					info = activityHelper.getEventInfoDao().findByEventId(ev.getEventId().replace("MODERATOR", ""));
					if (info != null) {
						this.eventInfos.add(info);
					}
				} else {
					info = activityHelper.getEventInfoDao().findByEventId(ev.getEventId());
					if (info != null) {
						// The same info row may have been marked as moderator by a moderator
						// ticket. Here only the loaded object is reset, and nothing is written
						// back.
						info.setModerator(false);
						info.setModeratorUrl("");
						this.eventInfos.add(info);
					}
				}
				
				if (!TextUtils.isEmpty(this.selectedEventId)) {
					if (this.selectedEventId.equalsIgnoreCase(ev.getEventId())) {
						selectedInfo = info;
					}
				}
			}
		
			// Dates are compared as strings. In the yyyy-MM-dd HH:mm:ss form parsed below, text
			// order equals time order.
			Collections.sort(this.eventInfos, new DateComparator());
			// The pager shows the sorted infos, so the chosen event is looked up among them.
			this.selectedIndex = Math.max(0, this.eventInfos.indexOf(selectedInfo));
		}
		

		// Runs only when the intent carried no event id.
		if (events != null && TextUtils.isEmpty(this.selectedEventId)) {
			// No hay un evento seleccionado

			// The infos are walked in date order, so the first event that is not over is the
			// nearest; when all are over, the last one is chosen.
			int size = this.eventInfos.size();
			for (int i = 0; i < size; i++) {
				
				ApiEventInfo info = this.eventInfos.get(i);

				DateTime today = new DateTime();

				// Parse the event date. A date with trailing text throws out of onCreate.
				DateTime eventDate = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss").parseDateTime(info.getDate());

			        int daysUntilEvent = Days.daysBetween(today, eventDate).getDays();
			        if (this.nearestDays < 0) {
			        	selectedIndex = i;
			        	nearestDays = daysUntilEvent;
			        }
				
			}
		}
		

	}
	

	/**
	 * Setup the View Pager and it's adapter and indicator
	 */
	private void setupViewPager() {

		ViewPager defaultViewPager = (ViewPager) findViewById(R.id.viewpager_default);
		CircleIndicator defaultIndicator = (CircleIndicator) findViewById(R.id.indicator_default);


		// A new adapter on each call rebinds the pager to the rebuilt eventInfos after a deletion.
		this.pagerAdapter = new EventPagerAdapter(getSupportFragmentManager());


		defaultViewPager.setAdapter(pagerAdapter);
		defaultIndicator.setViewPager(defaultViewPager);
		defaultViewPager.setCurrentItem(this.selectedIndex);
	}

	private void refreshPager() {
		if (this.pagerAdapter != null) {
			this.pagerAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * PagerAdapter for the pager
	 *
	 *
	 */
	public final class EventPagerAdapter extends FragmentStatePagerAdapter {

		public EventPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public final Fragment getItem(int position) {

			// Reads the current eventInfos, which loadEventInfos replaces.
			return EventPageFragment.newInstance(eventInfos.get(position));
		}

		@Override
		public final int getCount() {
			return eventInfos.size();
		}
	}

	/**
	 * Comparator for the event date
	 *
	 */
	public final class DateComparator implements Comparator<ApiEventInfo> {

		/**
		 * Compares two ApiEventInfo objects
		 * @param first The first event info
		 * @param second The second event info
		 * @return As required by the interface
		 */
		@Override
		public final int compare(final ApiEventInfo first, final ApiEventInfo second) {
			// Ordering is by the raw date string.
			return first.getDate().compareTo(second.getDate());
		}
			
	}

	/**
	 * A callback method invoked when the user clicks on a page
	 * @param eventInfo The event info of the clicked page
	 */
	@Override
	public final void onPageClick(ApiEventInfo eventInfo) {
		
		Log.d("EventosActivity", "onPageClick");
		
		// Rebuilds the Event key. Moderator ids get MODERATOR appended unchanged, while regular
		// ids lose their slashes.
		String descriptor = (eventInfo.isModerator() ? (eventInfo.getEventId()+"MODERATOR"):eventInfo.getEventId().replace("/", ""));
		
		// Se busca el descriptor en la tabla Event
		Event event = this.activityHelper.getEventDao().findByEventId(descriptor);
		
		if (event != null) {
			// Se selecciona como default el token, lo que implica si es moderador
			// asignando el usuario llamado moderator
			SharedPreferences prefs = getSharedPreferences("telnovo", Context.MODE_PRIVATE);
			// currentEventId is set for both moderator and regular passes, before branching.
			prefs.edit().putString("currentEventId", descriptor).commit();
			
			if (event.isModerator()) {
				// Se ha encontrado el descriptor y se sabe que es moderador
				
				Intent intent = new Intent(this, AdminWebviewActivity.class);
				intent.addFlags(
						Intent.FLAG_ACTIVITY_CLEAR_TOP); 
				// AdminWebviewActivity finishes immediately if this URL is empty.
				intent.putExtra("adminUrl", event.getModeratorUrl());
				startActivity(intent);
				
			} else {
				// Se ha encontrado el descriptor y se sabe que NO es moderador
				
				// Set as default
	
				DatabaseHelper.getInstance(this).setSession(event.getToken(), new ApiUser());
	
				Intent intent = new Intent(this, HomeActivity.class);
				intent.addFlags(
						Intent.FLAG_ACTIVITY_CLEAR_TOP); 
				
				intent.putExtra("API_EVENT_INFO", eventInfo);
	
				SharedPreferences prefs2 = EventosActivity.this
						.getSharedPreferences("telnovo", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs2.edit();
				// commit is synchronous, so the token is stored before startActivity.
				editor.putString("PREF_EVENT_TOKEN", event.getToken());
				editor.commit();
	
				startActivity(intent);
			}
			
		} else {
			Toast.makeText(EventosActivity.this, "Evento no disponible", Toast.LENGTH_SHORT).show();
		}
		
	}

	@Override
	public final void onPageLongClick(final ApiEventInfo eventInfo) {
		
		Log.d("EventosActivity", "onPageLongClick");
		
		// Same key construction as in onPageClick.
		String descriptor = (eventInfo.isModerator() ? (eventInfo.getEventId()+"MODERATOR"):eventInfo.getEventId().replace("/", ""));
		
		final Event event = this.activityHelper.getEventDao().findByEventId(descriptor);
		
        if (event != null){
			new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
            .setTitleText("¿Eliminar el pase?")
            .setCancelText("Cancelar")
            .setConfirmText("Eliminar")
            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
    			@Override
    			public void onClick(SweetAlertDialog sDialog) {
    				
        		EventDao ed = EventosActivity.this.activityHelper.getEventDao();
        		try {
        			// Persistimos
        			ed.dao.createOrUpdate(event);

    				// Eliminamos				
    				ed.dao.delete(event);
        		} catch (Exception exception) {
        			Log.e("EventManager", "Error al eliminar una event.", exception);
        			throw new DatabaseException("Database exception: " + ExceptionUtils.getMessage(exception), exception);
        		}

                // The list is reloaded and the pager rebound so the deleted pass disappears.
                loadEventInfos();
                setupViewPager();
        		refreshPager();
                sDialog.setTitleText("Pase eliminado");
                sDialog.setConfirmText("Aceptar");
                sDialog.showCancelButton(false);
                sDialog.setContentText("");
                // The listener is cleared so a second confirm does not run the deletion again.
                sDialog.setConfirmClickListener(null);
                sDialog.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
    			}
    		}).show();
    }else{
    	Toast.makeText(EventosActivity.this, "Evento no disponible", Toast.LENGTH_SHORT).show();
    }
	}
}
