/*
 * Bridges RoboSpice request listeners to the app. A blocking callback shows a non-cancelable
 * progress dialog from construction until the reply. Success closes the dialog and hands the
 * result to onSuccess. Failure goes to onFailure, which by default closes the dialog, logs the
 * error and shows an error dialog.
 */
package com.telnovo.api;

import android.app.Activity;
import android.util.Log;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

/**
 * Listener of an API request. A blocking one shows a progress dialog until the reply.
 */
public abstract class ApiCallback implements RequestListener {

	private final Activity activity;

	/**
	 * Null when the callback is not blocking or the dialog has already been dismissed.
	 */
	private SweetAlertDialog progress;

	/**
	 * A blocking callback shows its dialog during construction, so it must be built on the UI
	 * thread with a live activity.
	 */
	public ApiCallback(Activity activity, boolean blocking) {
		this.activity = activity;
		if (blocking) {
			progress = new SweetAlertDialog(activity, SweetAlertDialog.PROGRESS_TYPE).setTitleText("Cargando...");
			progress.setCancelable(false);
			progress.show();
		}
	}

	public abstract void onSuccess(Object result);

	/**
	 * Subclasses that override this method and do not call super leave a blocking dialog open.
	 */
	public void onFailure(SpiceException spiceException) {
		closeProgress();
		Log.e("ApiCallback", "Error al conectar con el servidor", spiceException);
		new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE)
				.setTitleText("Error")
				.setContentText("Error al conectar con el servidor")
				.setConfirmText("Aceptar")
				.show();
	}

	@Override
	public final void onRequestSuccess(Object result) {
		closeProgress();
		onSuccess(result);
	}

	@Override
	public final void onRequestFailure(SpiceException spiceException) {
		onFailure(spiceException);
	}

	private void closeProgress() {
		if (progress != null) {
			progress.dismiss();
			// Clearing the field makes a second close do nothing.
			progress = null;
		}
	}
}
