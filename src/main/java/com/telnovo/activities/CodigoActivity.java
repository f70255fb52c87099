/*
 * Lets the user enter an access code, then routes by the validated ticket. A regular ticket whose
 * event id, without slashes, matches a stored Event becomes the current event and opens
 * EventosActivity; with no match, the ticket goes to TicketActivity. A moderator ticket runs a
 * chain: ModeratorEventRequest, then on success EventInfoRequest. That callback stores a UserPass,
 * an Event and the event info, sets a moderator session and opens EventosActivity. The ticket
 * field carries the ticket across these async callbacks, so it is set before the requests start.
 */
package com.telnovo.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import com.telnovo.android.R;
import com.telnovo.api.ApiCallback;
import com.telnovo.api.model.ApiAppToken;
import com.telnovo.api.model.ApiEventInfo;
import com.telnovo.api.model.ApiTicket;
import com.telnovo.api.model.ApiUser;
import com.telnovo.api.model.Event;
import com.telnovo.api.model.UserPass;

import data.EventInfoDao;

import fragments.CodeInputFragment;
import fragments.SecondaryCodeFragment;

import requests.AppTokenRequest;
import requests.EventInfoRequest;
import requests.ModeratorEventRequest;

import responses.AppTokenResponse;

import storage.DatabaseHelper;

public class CodigoActivity extends RoboSpiceActionBarActivity implements SecondaryCodeFragment.Listener, CodeInputFragment.TicketListener, CodeInputFragment.SecondaryRequestListener {
	
	private DatabaseHelper session;
	
	private ApiTicket ticket;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_codigo);
		
        // After a configuration change the fragment manager restores the existing fragment, so a
        // new one is added only on first creation.
        if (savedInstanceState == null) {
    		showInitialFragment();
        }

        
        SharedPreferences prefs = getSharedPreferences("telnovo", Context.MODE_PRIVATE);
		String apptoken = prefs.getString("appToken", null);
        
        // The app token is fetched only when none is stored, and AppTokenCallback saves it.
        if (apptoken == null) {
			AppTokenRequest appToken = new AppTokenRequest(new ApiAppToken());
			requestManager.execute(appToken, new AppTokenCallback());
        }
        
        this.session = DatabaseHelper.getInstance(this);
		
		
    }
	
	private void showInitialFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();

        fragmentManager.beginTransaction()
                .replace(R.id.container, CodeInputFragment.newInstance())
                .commit();
    }

	
	@Override
	public final void onTicketValidated(ApiTicket ticket) {
		// Every validated ticket first becomes the session with an empty user. A matching stored
		// event overwrites the token below.
		this.session.setSession(ticket.getTicketToken(), new ApiUser());
		
		// A null type counts as a regular ticket; only moderator, in any letter case, takes the
		// moderator path.
		if (ticket.getType() == null || !ticket.getType().equalsIgnoreCase("moderator")) {
		
			for (Event element : this.activityHelper.getEventDao().getAll()){
								String eventId = element.getEventId();
								
								// Slashes are removed before comparing, so a ticket event id such
								// as /abc/ matches a stored Event with id abc.
								String ticketEventId = ticket.getEventId()
								                               .replace("/", "");
								
								 if(ticketEventId.equals(eventId)){
									 // Set as default
									 this.getSharedPreferences("telnovo", Context.MODE_PRIVATE).edit().putString("currentEventId", element.getEventId()).commit();

									 // Set user & token
									 this.session.setSession(element.getToken(), this.session.currentSession.user);
									 
									 this.ticket = ticket;
									 // currentEventId was just committed, and openEventos puts it
									 // in the intent.
									 openEventos();
									 return;
								 }
							}	

			
			// Reached only when no stored event matches. The ticket travels as the API_TICKET
			// extra.
			Intent intent = new Intent(this, TicketActivity.class);
			intent.putExtra("API_TICKET",ticket);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else {
			// CASO MODERADOR

			this.ticket = ticket;
			
			// ticket is stored first because ModeratorEventCallback reads it to request the event
			// info.
			ModeratorEventRequest moderatorRequest = new ModeratorEventRequest(
					this.ticket.getEventId());
			requestManager.execute(moderatorRequest, new ModeratorEventCallback(this));
		}
	}

	@Override
	public final void onShowSecondaryFragment() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		
		// Added to the back stack so onBackPressed returns to the code input instead of finishing.
		fragmentManager.beginTransaction()
                .replace(R.id.container, SecondaryCodeFragment.newInstance())
                .addToBackStack("CodigoActivity")
                .commit();
	}
	
	/**
	 * Needs currentEventId to be stored. The extra carries that stored event id, so EventosActivity
	 * opens on the page of the event just chosen.
	 */
	private void openEventos() {

		Intent intent = new Intent(this, EventosActivity.class);
		// Clears activities above an existing EventosActivity, and finish then removes this one
		// from the stack.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("API_EVENT_INFO",getSharedPreferences("telnovo", Context.MODE_PRIVATE).getString("currentEventId", null));
		startActivity(intent);
		finish();
	}
	
	@Override
	public void onBackPressed() {
		// Only the secondary fragment is added to the back stack. While it is shown, back pops it;
		// otherwise back closes the activity.
		if (this.getSupportFragmentManager().getBackStackEntryCount() >= 1) {
			super.onBackPressed();
			
		} else {
			finish();
		}
	}
	
	private final class AppTokenCallback implements RequestListener {

        @Override
        public final void onRequestSuccess(Object response) {
            AppTokenResponse apiAppToken = (AppTokenResponse) response;
            Log.i("CodigoActivity", "AppToken recibido");
			// commit writes synchronously, so the token is stored before this returns.
			getSharedPreferences("telnovo", Context.MODE_PRIVATE).edit().putString("appToken", apiAppToken.getToken()).commit();
        }

        @Override
        public final void onRequestFailure(SpiceException spiceException) {
            Log.e("CodigoActivity", "Error al recibir apptoken");
            // The dialog only dismisses and no retry is made. A later onCreate with no stored
            // token requests one again.
            new SweetAlertDialog(CodigoActivity.this, SweetAlertDialog.ERROR_TYPE)
            .setTitleText("Error")
            .setContentText("Error al conectar con el servidor")
            .setConfirmText("Aceptar")
            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sDialog) {
                    sDialog.dismissWithAnimation();
                }
            })
            .show();
        }
    }
	
	private final class ModeratorEventCallback extends ApiCallback {

		@Override
		public final void onSuccess(Object response) {
			Log.d("CodigoActivity", "postModeratorEvent - OK");
			// Second step of the moderator chain: the response is ignored, and event info for the
			// same ticket event id is requested.
			EventInfoRequest eventInfoRequest = new EventInfoRequest(
					ticket.getEventId());
			requestManager.execute(eventInfoRequest, new EventInfoCallback(
					CodigoActivity.this));
		}

		public ModeratorEventCallback(Activity context) {
			super(context, true);
		}
	}

	private final class EventInfoCallback extends ApiCallback {

		@Override
		public final void onSuccess(Object response) {
			ApiEventInfo eventInfo = (ApiEventInfo) response;

	        // Cambia el evento por defecto (el id quitando las barras con el sufijo MODERATOR)
	        Log.d("CodigoActivity","guardarEventoModerador()");
			// Removes slashes, so /abc/ gives abc, and currentEventId becomes abcMODERATOR, which
			// openEventos then passes on.
			String descriptor = CodigoActivity.this.ticket.getEventId().replace("/", "");

			// Se establece el nombre del token como el eventid (eso lo puede identificar como moderador)
			CodigoActivity.this.getSharedPreferences("telnovo", Context.MODE_PRIVATE).edit().putString("currentEventId", descriptor + "MODERATOR").commit();
	        
			// Objeto para guardar el UserPass
			UserPass userpass=new UserPass();
			// Unlike descriptor, these keep the slashes: /abc/ gives id /abc/ and event id
			// /abc/MODERATOR.
			userpass.setId(CodigoActivity.this.ticket.getEventId());
			userpass.setEventId(CodigoActivity.this.ticket.getEventId()+"MODERATOR");
			CodigoActivity.this.activityHelper.getUserPassDao().save(userpass);

			// Objeto para ingresar el evento al recuento de eventos accedidos
			Event event = new Event();
			event.setToken(CodigoActivity.this.ticket.getTicketToken());
			// Uses the same abcMODERATOR key as currentEventId. EventosActivity strips MODERATOR
			// to find the event info.
			event.setEventId(descriptor + "MODERATOR");
			event.setModerator(true);
			event.setModeratorUrl(CodigoActivity.this.ticket.getAdmin_url());

			// Se guarda el evento
			CodigoActivity.this.activityHelper.getEventDao().save(event);          

			// Prepara objeto con nombre para marcar el inicio de una session tipo moderador
			ApiUser u=new ApiUser();
			u.setNombre("moderator");
			u.setPseudonimo("moderator");

			// Setea como default el user logeado (moderador)
			CodigoActivity.this.session.setSession(CodigoActivity.this.ticket.getTicketToken(), u);

	        // Guarda información del evento
	        Log.d("CodigoActivity","guardarInformacionEvento()");
			EventInfoDao eventInfoDao = CodigoActivity.this.activityHelper.getEventInfoDao();
			// Looks up by the id in the response, not the ticket, so an existing row is updated
			// instead of duplicated.
			ApiEventInfo originalEventInfo = eventInfoDao.findByEventId(eventInfo.getEventId());

			// New rows get the moderator flag and admin URL before create. Existing rows have
			// their fields copied from the response and are forced to moderator.
			if (originalEventInfo==null) {
				eventInfo.setModerator(true);
				eventInfo.setModeratorUrl(CodigoActivity.this.ticket.getAdmin_url());
				eventInfoDao.create(eventInfo);
			}
			else {
				originalEventInfo.setCode(eventInfo.getCode());
				originalEventInfo.setName(eventInfo.getName());
				originalEventInfo.setMaxPhotoWidth(eventInfo.getMaxPhotoWidth());
				originalEventInfo.setPerson2(eventInfo.getPerson2());
				originalEventInfo.setPerson1(eventInfo.getPerson1());
				originalEventInfo.setDate(eventInfo.getDate());
				originalEventInfo.setTheme(eventInfo.getTheme());
				originalEventInfo.setLocation(eventInfo.getLocation());
				originalEventInfo.setPass(eventInfo.getPass());
				originalEventInfo.setImages(eventInfo.getImages());
				originalEventInfo.setTicket(eventInfo.getTicket());
				originalEventInfo.setTitleImage(eventInfo.getTitleImage());
				originalEventInfo.setLiveshow(eventInfo.getLiveshow());
				originalEventInfo.setModerator(true);
				originalEventInfo.setModeratorUrl(CodigoActivity.this.ticket.getAdmin_url());

				eventInfoDao.update(originalEventInfo);
			}
			
	       
			// Runs only after all the saves above, so EventosActivity sees the new event.
			openEventos();

		}

		public EventInfoCallback(Activity context) {
			super(context, true);
		}
	}
}
