/*
 * Shows one guest's pass, received parceled in the intent, using the same layout filler as the
 * profile screen.
 */
package com.telnovo.activities;

import android.os.Bundle;

import com.telnovo.android.R;
import com.telnovo.api.model.ApiEventPass;

/**
 * One guest's pass ("INVITADO").
 */
public class InvitadoActivity extends RoboSpiceActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invitado);

		// The "INVITADO" extra must be present, or the following line throws.
		ApiEventPass pass = getIntent().getParcelableExtra("INVITADO");
		PerfilActivity.showPass(this, pass.getName(), pass.getNickname(), pass.getPhoto());
	}
}
