/*
 * Renders one event as a page: the event's details travel in the fragment arguments, are read back
 * when the view is created to fill name, date and title image, and taps or long taps hand the same
 * event to the host activity, which must implement OnEventPageListener.
 */
package fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.image.ImageUrlBuilder;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.telnovo.android.R;
import com.telnovo.api.model.ApiEventInfo;

/**
 * One event of the event list: name, date and title image. Clicks go to the host's
 * OnEventPageListener.
 */
public final class EventPageFragment extends Fragment {

	public interface OnEventPageListener {
		void onPageClick(ApiEventInfo eventInfo);

		void onPageLongClick(ApiEventInfo eventInfo);
	}

	public static EventPageFragment newInstance(ApiEventInfo eventInfo) {
		EventPageFragment fragment = new EventPageFragment();
		Bundle args = new Bundle();
		// Kept in the arguments Bundle, which the framework restores with the fragment, so
		// ApiEventInfo has to be Serializable.
		args.putSerializable("EVENT_INFO", eventInfo);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final ApiEventInfo eventInfo = (ApiEventInfo) getArguments().getSerializable("EVENT_INFO");
		View view = inflater.inflate(R.layout.fragment_event_page, container, false);
		((TextView) view.findViewById(R.id.nombreEvento)).setText(eventInfo.getName());
		((TextView) view.findViewById(R.id.fechaEvento)).setText(eventInfo.getDate());
		// The image URL is built for size t3 from the event's title image.
		ImageLoader.getInstance().displayImage(
				ImageUrlBuilder.build(eventInfo.getTitleImage(), ImageUrlBuilder.ImageSize.t3),
				(ImageView) view.findViewById(R.id.tituloEvento));
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((OnEventPageListener) getActivity()).onPageClick(eventInfo);
			}
		});
		view.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				((OnEventPageListener) getActivity()).onPageLongClick(eventInfo);
				// Returning true consumes the long press, so it is not followed by a normal click.
				return true;
			}
		});
		return view;
	}
}
