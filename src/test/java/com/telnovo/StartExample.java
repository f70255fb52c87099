/*
 * Walks the first-run flow and prints each screen. Robolectric starts no activity by itself, so
 * each one is built by hand from the intent its predecessor started. waitFor bridges the
 * asynchronous app-token and ticket requests. The view printer walks the decor view depth first
 * and writes one line per visible view that has an id or text, indented two spaces per level.
 */
package com.telnovo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.telnovo.activities.CodigoActivity;
import com.telnovo.activities.EventosActivity;
import com.telnovo.activities.TicketActivity;
import com.telnovo.android.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The app run under Robolectric against the stand-in API server: from the launcher, the "+"
 * button, the code ANA2027 and "Añadir evento", then the event list screen is printed.
 * Run: mvn -B -q test -Dtest=StartExample
 */
public class StartExample extends AppTestCase {

	@Test
	public void run() {
		System.out.println("Servidor de la API (stand-in): " + server.baseUrl());
		EventosActivity launcher = Robolectric.buildActivity(EventosActivity.class).setup().get();
		print("Lista de eventos al empezar", launcher);

		launcher.findViewById(R.id.actionBarPlusButton).performClick();
		final CodigoActivity codigo = Robolectric.buildActivity(CodigoActivity.class,
				shadowOf(launcher).getNextStartedActivity()).setup().get();
		// The code is typed only after the app token is stored, the same wait that
		// CodigoActivityTest.start performs.
		waitFor(() -> prefs().getString("appToken", null) != null);
		((EditText) codigo.findViewById(R.id.codigo)).setText("ANA2027");
		codigo.findViewById(R.id.validar).performClick();
		// peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below still
		// returns it.
		waitFor(() -> shadowOf(codigo).peekNextStartedActivity() != null);

		final TicketActivity ticket = Robolectric.buildActivity(TicketActivity.class,
				shadowOf(codigo).getNextStartedActivity()).setup().get();
		// The event name stays empty until the ticket's event info has loaded.
		waitFor(() -> ((TextView) ticket.findViewById(R.id.nombreEvento)).length() > 0);
		print("Entrada", ticket);
		ticket.findViewById(R.id.anadirEvento).performClick();

		Intent list = shadowOf(ticket).getNextStartedActivity();
		print("Lista de eventos", Robolectric.buildActivity(EventosActivity.class, list).setup().get());
	}

	private static void print(String title, Activity activity) {
		System.out.println("== " + title + " (" + activity.getClass().getSimpleName() + ")");
		print(activity.getWindow().getDecorView(), "");
	}

	private static void print(View view, String indent) {
		// A hidden or gone view is skipped together with all of its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		// A view with neither an id nor text prints nothing, but its children are still visited at
		// the next indent.
		if (view.getId() != View.NO_ID || !text.isEmpty()) {
			// getResourceEntryName gives the bare id name, the same one used with R.id in
			// findViewById.
			String id = view.getId() != View.NO_ID ? view.getResources().getResourceEntryName(view.getId()) : "";
			System.out.println(indent + view.getClass().getSimpleName() + " " + id + text);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
