/*
 * Reuses the validation of CodeInputFragment with its own layout and sends the validated ticket to
 * a host implementing Listener.
 */
package fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telnovo.android.R;
import com.telnovo.api.model.ApiTicket;

/**
 * The second code form: validated like CodeInputFragment, with the ticket going to the host's
 * Listener.
 */
public final class SecondaryCodeFragment extends CodeInputFragment {

	public interface Listener {
		void onTicketValidated(ApiTicket ticket);
	}

	public static SecondaryCodeFragment newInstance() {
		return new SecondaryCodeFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only the layout changes; the inherited onViewCreated still wires the codigo and validar
		// views, so this layout needs both ids.
		return inflater.inflate(R.layout.fragment_secondary_code, container, false);
	}

	@Override
	void onTicket(ApiTicket ticket) {
		((Listener) getActivity()).onTicketValidated(ticket);
	}
}
