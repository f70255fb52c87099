/*
 * Shows the viewer's own pass for the event saved as current in preferences. When no pass is
 * stored for that event, an empty one is shown: blank texts and the placeholder avatar. showPass
 * is shared with InvitadoActivity.
 */
package com.telnovo.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.telnovo.android.R;
import com.telnovo.api.model.UserPass;

/**
 * The viewer's own pass in the current event.
 */
public class PerfilActivity extends RoboSpiceActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_perfil);

		// Null when no event was ever saved as current; the lookup then simply matches no row.
		String eventId = getSharedPreferences("telnovo", Context.MODE_PRIVATE).getString("currentEventId", null);
		UserPass userPass = activityHelper.getUserPassDao().getByEventId(eventId);
		// An empty UserPass gives null name, nickname and photo, so the screen shows blanks and
		// the placeholder.
		if (userPass == null) {
			userPass = new UserPass();
		}
		showPass(this, userPass.getName(), userPass.getNickname(), userPass.getPhoto());
	}

	/**
	 * Fills a pass layout (activity_perfil, activity_invitado). With no photo the placeholder is
	 * shown.
	 */
	static void showPass(Activity activity, String name, String nickname, String photo) {
		((TextView) activity.findViewById(R.id.nombre)).setText(name);
		((TextView) activity.findViewById(R.id.pseudonimo)).setText(nickname);
		// The layout must contain nombre, pseudonimo and foto views, or the casts and calls throw.
		ImageView photoView = (ImageView) activity.findViewById(R.id.foto);
		// TextUtils.isEmpty is true for both null and "", so either shows the placeholder.
		if (TextUtils.isEmpty(photo)) {
			photoView.setImageResource(R.drawable.ic_avatar_no_foto);
		} else {
			ImageLoader.getInstance().displayImage(photo, photoView);
		}
	}
}
