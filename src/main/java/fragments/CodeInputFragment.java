/*
 * Shows a ticket code form: a tap on the validate button trims the typed code and sends it to the
 * server as a TicketRequest, and the ticket that comes back goes through onTicket to the host
 * activity. The link below the form asks the host to show the secondary form instead. The host
 * activity has to implement both listener interfaces, since each callback casts getActivity() to
 * them.
 */
package fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import app.event.BaseFragment;

import com.telnovo.android.R;
import com.telnovo.api.ApiCallback;
import com.telnovo.api.model.ApiTicket;

import requests.TicketRequest;

import roboguice.inject.InjectView;

/**
 * Ticket code form. A valid code's ticket goes to the host's TicketListener; the link asks the
 * host for the secondary form.
 */
public class CodeInputFragment extends BaseFragment {

	public interface TicketListener {
		void onTicketValidated(ApiTicket ticket);
	}

	public interface SecondaryRequestListener {
		void onShowSecondaryFragment();
	}

	@InjectView(R.id.codigo)
	EditText codeText;
	@InjectView(R.id.validar)
	Button validateButton;

	public static CodeInputFragment newInstance() {
		return new CodeInputFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_code_input, container, false);
		view.findViewById(R.id.otroCodigo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((SecondaryRequestListener) getActivity()).onShowSecondaryFragment();
			}
		});
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		validateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String code = codeText.getText().toString().trim();
				// A blank or whitespace-only code shows an error on the field and sends no
				// request.
				if (code.isEmpty()) {
					codeText.setError("Introduce el código");
					return;
				}
				apiClient.execute(new TicketRequest(code), new TicketCallback(getActivity()));
			}
		});
	}

	/**
	 * Package-private so a subclass can send the ticket to another listener; TicketCallback always
	 * calls this.
	 */
	void onTicket(ApiTicket ticket) {
		((TicketListener) getActivity()).onTicketValidated(ticket);
	}

	private final class TicketCallback extends ApiCallback {

		public TicketCallback(Activity activity) {
			super(activity, true);
		}

		@Override
		public void onSuccess(Object result) {
			onTicket((ApiTicket) result);
		}
	}
}
