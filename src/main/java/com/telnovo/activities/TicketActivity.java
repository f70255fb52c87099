/*
 * Shows the event behind a ticket from the intent and stores it when the user taps the add button.
 * The event info request starts in onCreate with a blocking dialog. The callback keeps the reply
 * and fills the texts, and only then does the button act. Adding stores an Event, a UserPass and
 * the event info, saves the event as current and returns to EventosActivity.
 */
package com.telnovo.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telnovo.android.R;
import com.telnovo.api.ApiCallback;
import com.telnovo.api.model.ApiEventInfo;
import com.telnovo.api.model.ApiTicket;
import com.telnovo.api.model.Event;
import com.telnovo.api.model.UserPass;

import data.EventInfoDao;

import requests.EventInfoRequest;

/**
 * Shows the event of a guest ticket that is not stored yet, and stores it on "Añadir evento".
 */
public class TicketActivity extends RoboSpiceActionBarActivity {

	/**
	 * Read from the "API_TICKET" serializable extra. It must be present, since onCreate uses it at
	 * once.
	 */
	private ApiTicket ticket;

	/**
	 * Null until EventInfoCallback has the reply; the button does nothing before that.
	 */
	private ApiEventInfo eventInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ticket);

		// The extra must be an ApiTicket, or the cast throws.
		this.ticket = (ApiTicket) getIntent().getSerializableExtra("API_TICKET");

		findViewById(R.id.anadirEvento).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps before the reply arrives are ignored.
				if (eventInfo != null) {
					addEvent();
				}
			}
		});

		// The blocking callback shows its dialog here, before the request is queued.
		requestManager.execute(new EventInfoRequest(ticket.getEventId()), new EventInfoCallback(this));
	}

	private void addEvent() {
		// Every slash is removed to form the stored key, for example "/ev1/" becomes "ev1".
		String eventId = ticket.getEventId().replace("/", "");

		Event event = new Event();
		event.setEventId(eventId);
		event.setToken(ticket.getTicketToken());
		// A pass added from a ticket is stored as non-moderator.
		event.setModerator(false);
		activityHelper.getEventDao().save(event);

		UserPass userPass = new UserPass();
		// The ticket token also serves as the UserPass id, so saving the same ticket again
		// overwrites that row.
		userPass.setId(ticket.getTicketToken());
		userPass.setEventId(eventId);
		activityHelper.getUserPassDao().save(userPass);

		// A row stored by a moderator ticket keeps its moderator flag, and the stats stay.
		EventInfoDao eventInfoDao = activityHelper.getEventInfoDao();
		// The lookup uses the id from the reply, not the slash-stripped one built above.
		ApiEventInfo storedInfo = eventInfoDao.findByEventId(eventInfo.getEventId());
		if (storedInfo == null) {
			eventInfoDao.create(eventInfo);
		} else {
			eventInfo.setModerator(storedInfo.isModerator());
			eventInfo.setApiEventStats(storedInfo.getApiEventStats());
			eventInfoDao.update(eventInfo);
		}

		// commit writes synchronously, so the value is already stored when the next activity reads
		// it.
		getSharedPreferences("telnovo", Context.MODE_PRIVATE).edit().putString("currentEventId", eventId).commit();

		Intent intent = new Intent(this, EventosActivity.class);
		intent.putExtra("API_EVENT_INFO", eventId);
		// CLEAR_TOP finishes the activities above an existing EventosActivity instead of stacking
		// a new one.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	/**
	 * Created with blocking=true, so a progress dialog covers the screen until the reply.
	 */
	private final class EventInfoCallback extends ApiCallback {

		public EventInfoCallback(Activity activity) {
			super(activity, true);
		}

		@Override
		public void onSuccess(Object result) {
			// Stored before the texts are set, which enables the add button.
			eventInfo = (ApiEventInfo) result;
			((TextView) findViewById(R.id.nombreEvento)).setText(eventInfo.getName());
			((TextView) findViewById(R.id.fechaEvento)).setText(eventInfo.getDate());
			// The location is optional; without one, lugarEvento keeps its layout text.
			if (eventInfo.getLocation() != null) {
				((TextView) findViewById(R.id.lugarEvento)).setText(eventInfo.getLocation().getDesc());
			}
		}
	}
}
