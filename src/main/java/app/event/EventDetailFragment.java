/*
 * Shows one event's header (background and title images, place, date, time and the user's avatar)
 * above a three-tab pager of photo, own-photo and guest fragments. The event id comes from shared
 * preferences. onCreate reads the cached event info and user pass from the database, then starts
 * API calls whose callbacks write back to the database and rebind the header. The event info
 * callback then requests event stats, so stats are fetched only after info succeeds. The click
 * handlers, applyExpandedState and bindEventInfo share the expanded flag and imageLoadPending, and
 * header images reload only while imageLoadPending is true.
 */
package app.event;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.telnovo.activities.HomeActivity;
import com.telnovo.activities.PerfilActivity;
import com.telnovo.android.R;
import com.telnovo.api.ApiCallback;
import com.telnovo.api.model.ApiEventInfo;
import com.telnovo.api.model.ApiEventStats;
import com.telnovo.api.model.ApiPassInfo;
import com.telnovo.api.model.EventContent;
import com.telnovo.api.model.Foto;
import com.telnovo.api.model.UserPass;

import java.util.ArrayList;
import java.util.List;

import data.EventInfoDao;
import app.dao.UserPassDao;
import storage.DatabaseHelper;
import app.image.ImageCacheFactory;
import app.image.ImageUrlBuilder;
import requests.EventInfoRequest;
import requests.EventStatsRequest;
import requests.UserPassRequest;
import org.apache.commons.lang3.StringUtils;

import roboguice.inject.InjectView;

public final class EventDetailFragment extends BaseFragment {

	@InjectView(R.id.pager)
	public ViewPager pager;

	@InjectView(R.id.avatar)
	ImageView avatar;
	@InjectView(R.id.nombresNovios)
	ImageView namesImage;
	@InjectView(R.id.desplegarDetalle)
	ImageView toggleButton;
	@InjectView(R.id.datosLayout)
	LinearLayout detailsLayout;
	@InjectView(R.id.fondoImagen)
	ImageView backgroundImage;
	@InjectView(R.id.lugar)
	TextView locationText;
	@InjectView(R.id.fecha)
	TextView dateText;
	@InjectView(R.id.hora)
	TextView timeText;

	/**
	 * One shared loader serves the background, title and avatar images.
	 */
	ImageLoader imageLoader;

	private UserPassDao userPassDao;
	private UserPass userPass;

	private String eventId;
	private DatabaseHelper dbHelper;
	private ApiEventInfo eventInfo;

	/**
	 * Page index read back from the saved state in onCreate and passed to setCurrentItem in
	 * onViewCreated; it defaults to the first tab.
	 */
	private int currentPosition = 0;

	/**
	 * True while the header fills the parent and the details row is visible; both the background
	 * image and the arrow button flip it.
	 */
	boolean expanded = false;
	/**
	 * Set whenever header images should be fetched again; bindEventInfo clears it after starting
	 * the loads, so rebinding only the text does not reload images.
	 */
	boolean imageLoadPending = true;

	TabsAdapter tabsAdapter;

	private List<Fragment> fragments;

	/**
	 * The arguments bundle stays empty because the fragment reads its event id from shared
	 * preferences.
	 */
	public static EventDetailFragment newInstance() {
		final EventDetailFragment fragment = new EventDetailFragment();
		final Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Titles are indexed by pager position, in the same order the child fragments are added in
	 * onViewCreated.
	 */
	private String[] tabTitles = { "EVENTO", "MIS FOTOS", "INVITADOS" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			currentPosition = savedInstanceState.getInt("current_position");
		}

		dbHelper = DatabaseHelper.getInstance(getActivity());

		SharedPreferences prefs = getActivity().getSharedPreferences(
				"telnovo", Context.MODE_PRIVATE);
		// Null when no event has been selected; every lookup and request below uses this id.
		eventId = prefs.getString("currentEventId", null);

		imageLoader = ImageLoader.getInstance();

		// Cached info lets the header show before the API answers; on a first visit it may be
		// null, and bindEventInfo then does nothing until the callback supplies data.
		eventInfo = daoFactory.getEventInfoDao().findByEventId(eventId);

		userPassDao = daoFactory.getUserPassDao();
		userPass = userPassDao.getByEventId(eventId);

		// The callback stores the result, rebinds the header and then requests stats.
		EventInfoRequest request = new EventInfoRequest(eventId);
		apiClient.execute(request,
				new EventInfoCallback(getActivity()));

		fetchUserPass();
	}

	/**
	 * Take the user pass from DB and fetch updates from API
	 */
	private void fetchUserPass() {
		// Re-read from the database so PassCallback edits the latest stored row; the request
		// carries that row's pass id.
		userPass = userPassDao.getByEventId(eventId);

		UserPassRequest request = new UserPassRequest(eventId,
				userPass.getId());
		apiClient.execute(request, new PassCallback(getActivity()));
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {

		final View view = inflater.inflate(R.layout.fragment_evento_detalle,
				container, false);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		avatar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent perfilActivity = new Intent(getActivity(),
						PerfilActivity.class);
				// Request code 230 is matched in onActivityResult to refetch the pass and possibly
				// reload the avatar.
				startActivityForResult(perfilActivity, 230);
			}
		});

		backgroundImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (expanded) {
					expanded = false;
				} else {
					expanded = true;
				}
				// This only marks the images for reload; applyExpandedState does not load them, so
				// they are fetched on the next bindEventInfo call.
				imageLoadPending = true;
				applyExpandedState();
			}
		});

		// Performs the same toggle as the background image, so either view expands or collapses
		// the header.
		toggleButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (expanded) {
					expanded = false;
				} else {
					expanded = true;
				}
				imageLoadPending = true;
				applyExpandedState();
			}
		});

		/** Defining Fragment List **/
		fragments = new ArrayList<Fragment>();

		EventPhotosFragment eventPhoto = new EventPhotosFragment();
		Bundle bundle1 = new Bundle();
		eventPhoto.setArguments(bundle1);

		fragments.add(eventPhoto);

		EventPhotosFragment2 eventPhoto2 = new EventPhotosFragment2();
		Bundle bundle2 = new Bundle();
		eventPhoto2.setArguments(bundle2);

		fragments.add(eventPhoto2);

		EventGuestsFragment eventGuests = new EventGuestsFragment();
		Bundle bundle3 = new Bundle();
		eventGuests.setArguments(bundle3);

		fragments.add(eventGuests);

		// After a restore the child fragment manager already holds the tabs, under the adapter's
		// tags, and getItem is not called for them; the list takes those instances.
		for (int i = 0; i < fragments.size(); i++) {
			Fragment restored = getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i);
			if (restored != null) {
				fragments.set(i, restored);
			}
		}

		// Built after the list is final, so getItem hands out either the restored instances or the
		// new ones.
		tabsAdapter = new TabsAdapter(this.getChildFragmentManager());

		pager.setAdapter(tabsAdapter);

		// Restores the tab from currentPosition; it must follow setAdapter, or the pager has no
		// pages to select.
		pager.setCurrentItem(currentPosition);

		final PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) this.getView()
				.findViewById(R.id.tabs);

		// The strip takes its tab labels from TabsAdapter.getPageTitle.
		tabs.setViewPager(pager);

		// The avatar uses the pass cached in onCreate. applyExpandedState runs before binding so
		// the header height matches the current expanded flag.
		loadAvatar();
		applyExpandedState();
		// Forces the images to load on this bind even if an earlier view already cleared the flag.
		imageLoadPending = true;
		bindEventInfo();

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt("current_position", currentPosition);
		super.onSaveInstanceState(outState);
	}

	private void bindEventInfo() {
		if (eventInfo != null) {
			if (imageLoadPending) {
				// Background and title share one option set: cached on disk, scaled exactly to the
				// view and decoded as RGB_565, which takes two bytes per pixel instead of four for
				// ARGB_8888.
				DisplayImageOptions.Builder optsBuilder = new DisplayImageOptions.Builder();
				optsBuilder.resetViewBeforeLoading(true);
				optsBuilder.cacheOnDisk(true);
				optsBuilder.imageScaleType(ImageScaleType.EXACTLY);
				optsBuilder.bitmapConfig(Bitmap.Config.RGB_565);
				optsBuilder.considerExifParams(true);
				optsBuilder.displayer(new SimpleBitmapDisplayer());
				DisplayImageOptions opts = optsBuilder.build();
				// Only the event's first image is used as the background, at the t3 size.
				imageLoader.displayImage(
						ImageUrlBuilder.build(eventInfo.getImages().get(0),
								ImageUrlBuilder.ImageSize.t3), backgroundImage, opts);
				String titleImage = eventInfo.getTitleImage();
				imageLoader
						.displayImage(ImageUrlBuilder.build(titleImage,
								ImageUrlBuilder.ImageSize.t3),
								namesImage, opts);

				imageLoadPending = false;
			}

			// When the location is missing or its description empty, the previous location text stays.
			if (eventInfo.getLocation() != null) {
				if (!StringUtils.isEmpty(eventInfo.getLocation().getDesc())) {
					locationText.setText(eventInfo.getLocation().getDesc());
				}
			}

			// A value with exactly one space is split into a date part and a time part. With no
			// space or several spaces, the whole string goes into the date field and the time
			// field keeps its old text.
			String dateTextString = eventInfo.getDate();
			if (!TextUtils.isEmpty(dateTextString)) {
				String[] datetext = dateTextString.split(" ");
				if (datetext.length == 2) {
					dateText.setText(datetext[0]);
					timeText.setText(datetext[1]);
				} else {
					dateText.setText(dateTextString);
				}
			}
		}
	}

	/**
	 * Expanded hides the HomeActivity menu bar and stretches the background to the parent height.
	 * Collapsed shows the menu bar and sets the background to 210 dp, which at a density of 2.0 is
	 * 420 pixels.
	 */
	final void applyExpandedState() {
		if (expanded) {
			toggleButton.setImageResource(R.drawable.ios_arrow_left);
			if (getActivity() instanceof HomeActivity) {
				((HomeActivity) getActivity()).menuBar.setVisibility(View.GONE);
			}
			backgroundImage.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
			// Changing the LayoutParams height alone does not re-measure the view, so
			// requestLayout must follow.
			backgroundImage.requestLayout();
			detailsLayout.setVisibility(View.VISIBLE);
		} else {
			toggleButton.setImageResource(R.drawable.ic_arrow_down);
			detailsLayout.setVisibility(View.GONE);
			if (getActivity() instanceof HomeActivity) {
				((HomeActivity) getActivity()).menuBar.setVisibility(View.VISIBLE);
			}

			backgroundImage.getLayoutParams().height = (int) TypedValue
					.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 210,
							getResources().getDisplayMetrics());
			backgroundImage.requestLayout();
		}
	}

	/**
	 * Loads the user's photo as a rounded avatar, with a placeholder while loading or for an empty
	 * URI. With no pass or an empty photo, the placeholder is set directly.
	 */
	private void loadAvatar() {
		// With a single argument, isNoneEmpty is true only for a non-null, non-empty string.
		if (userPass != null && StringUtils.isNoneEmpty(userPass.getPhoto())) {
			String imageUrl = userPass.getPhoto();
			DisplayImageOptions.Builder optsBuilder = new DisplayImageOptions.Builder();
			optsBuilder.resetViewBeforeLoading(true);
			optsBuilder.imageScaleType(ImageScaleType.EXACTLY);
			optsBuilder.bitmapConfig(Bitmap.Config.RGB_565);
			optsBuilder.considerExifParams(true);
			optsBuilder.displayer(new RoundedBitmapDisplayer(ImageCacheFactory.get(getActivity())));
			optsBuilder.showImageForEmptyUri(R.drawable.ic_avatar_no_foto);
			optsBuilder.showImageOnLoading(R.drawable.ic_avatar_no_foto);
			DisplayImageOptions opts = optsBuilder.build();
			imageLoader.displayImage(ImageUrlBuilder.build(imageUrl, ImageUrlBuilder.ImageSize.t3),
					avatar, opts);
		} else {
			avatar.setImageResource(R.drawable.ic_avatar_no_foto);
		}
	}

	/**
	 * Reloads the preview lists of the child fragments.
	 */
	public void refreshPreviews() {
		Log.d("BaseFragment", "EventoDetalleFragment - actualizarPreviewFragments");
		// For the first photo tab, the stored content count is compared with the shown list; when
		// they differ, the list is rebuilt from the first ten stored items, so 14 stored items
		// give 10 photos. The second photo tab always reloads.
		if (fragments.size() > 0) {
			for (Fragment currentFragment : fragments) {
				if (currentFragment instanceof EventPhotosFragment) {
					EventPhotosFragment evFragment = (EventPhotosFragment) currentFragment;
					List<EventContent> ev = evFragment.daoFactory.getEventContentDao().findByEventId(
							evFragment.eventId);
					// The list holds at most ten entries, so with more than ten stored items the
					// sizes differ on every call and the list is rebuilt each time.
					if (ev.size() != evFragment.photos.size()) {
						evFragment.photos.clear();
						int i = 0;
						while (i < 10) {
							if (ev.size() > i) {
								evFragment.photos.add(new Foto("", ev.get(i)
										.getUrl()));
							}
							i++;
						}
						evFragment.updateUi();
					} else {
						Log.d("BaseFragment", "EventoFotosFragment - el total de fotos NO ha variado");
					}
				}
				if (currentFragment instanceof EventPhotosFragment2) {
					((EventPhotosFragment2) currentFragment).reloadData();
				}
			}
		}
	}

	/**
	 * Pages come from the shared fragments list, so the adapter and refreshPreviews work on the
	 * same instances.
	 */
	public final class TabsAdapter extends FragmentPagerAdapter {

		public TabsAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Positions beyond the three titles get an empty title.
			switch (position) {
			case 0:
				return tabTitles[0];
			case 1:
				return tabTitles[1];
			case 2:
				return tabTitles[2];
			}
			return "";
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Handle results coming from launched activities
	 */
	@Override
	public void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Matches the code used when the avatar opens the profile screen; the pass is refetched
		// whether or not the result carries data.
		case 230:
			fetchUserPass();

			if (data != null && data.getExtras() != null) {
				// getBoolean gives false when the extra is missing, so the avatar reloads here
				// only when the profile screen reports a new one; PassCallback may still reload it
				// if the fetched photo changed.
				Boolean hasNewAvatar = data.getExtras()
						.getBoolean("NEW_AVATAR");
				if (hasNewAvatar != null && hasNewAvatar) {
					loadAvatar();
				}
			}

			break;

		default:
			break;
		}
	}

	/**
	 * Upserts the fetched event info by event id, rebinds the header and then chains the stats
	 * request.
	 */
	private final class EventInfoCallback extends ApiCallback {

		@Override
		public void onSuccess(Object result) {
			final ApiEventInfo newInfo = (ApiEventInfo) result;
			EventInfoDao eventInfoDao = daoFactory.getEventInfoDao();
			ApiEventInfo existingApiEventInfo = eventInfoDao.findByEventId(newInfo
					.getEventId());
			// A first fetch inserts the row; otherwise each field below overwrites the stored
			// object, which is then updated instead of inserted again.
			if (existingApiEventInfo == null) {
				eventInfoDao.create(newInfo);
			} else {

				existingApiEventInfo.setCode(newInfo.getCode());
				existingApiEventInfo.setName(newInfo.getName());
				existingApiEventInfo.setMaxPhotoWidth(newInfo
						.getMaxPhotoWidth());
				existingApiEventInfo.setPerson2(newInfo.getPerson2());
				existingApiEventInfo.setPerson1(newInfo.getPerson1());
				existingApiEventInfo.setDate(newInfo.getDate());
				existingApiEventInfo.setTheme(newInfo.getTheme());
				existingApiEventInfo.setLocation(newInfo.getLocation());
				existingApiEventInfo.setPass(newInfo.getPass());
				existingApiEventInfo.setImages(newInfo.getImages());
				existingApiEventInfo.setTicket(newInfo.getTicket());
				existingApiEventInfo.setTitleImage(newInfo.getTitleImage());
				existingApiEventInfo.setLiveshow(newInfo.getLiveshow());
				existingApiEventInfo.setActive(newInfo.isActive());

				eventInfoDao.update(existingApiEventInfo);
			}

			// Only a change in the first image URL marks images pending, so an unchanged
			// background is not reloaded on every fetch. With no cached info the flag keeps its
			// current value.
			if (eventInfo != null) {
				if (!eventInfo.getImages().get(0).equals(newInfo.getImages().get(0))) {
					imageLoadPending = true;
				}
			}

			// The field now holds the API object, not the stored row updated above.
			eventInfo = newInfo;

			bindEventInfo();

			// Stats are requested only after event info succeeds, because StatsCallback finds the
			// stored row through eventInfo.
			EventStatsRequest statsRequest = new EventStatsRequest(eventId);
			apiClient.execute(
					statsRequest, new StatsCallback(EventDetailFragment.this.getActivity()));
		}

		public EventInfoCallback(Activity activity) {
			super(activity, true);
		}
	}

	/**
	 * Attaches fetched stats to the stored event info row; if no row exists, the stats are
	 * dropped.
	 */
	private final class StatsCallback extends ApiCallback {

		@Override
		public void onSuccess(Object result) {
			final ApiEventStats apiEventStats = (ApiEventStats) result;

			if (apiEventStats != null) {
				EventInfoDao eventInfoDao = daoFactory.getEventInfoDao();
				// Slashes are removed from the id before the lookup, so an id "/abc" looks up the
				// row stored under "abc".
				ApiEventInfo existingApiEventInfo = eventInfoDao
						.findByEventId(eventInfo.getEventId()
								.replace("/", ""));

				if (existingApiEventInfo != null) {
					existingApiEventInfo.setApiEventStats(apiEventStats);
					eventInfoDao.update(existingApiEventInfo);
				}
			}

		}

		public StatsCallback(Activity activity) {
			super(activity, true);
		}

	}

	/**
	 * Copies name, nickname and photo from the API onto the cached pass and saves it.
	 */
	private final class PassCallback extends ApiCallback {
		@Override
		public void onSuccess(Object result) {
			final ApiPassInfo newUserPassInfo = (ApiPassInfo) result;

			// Kept so a photo change can be detected after the update below.
			String prevPhoto = userPass.getPhoto();

			userPass.setName(newUserPassInfo.getName());
			userPass.setNickname(newUserPassInfo.getNickname());
			userPass.setPhoto(newUserPassInfo.getPhoto());

			userPassDao.update(userPass);

			// The net effect is a reload only when the new photo is non-empty and differs from the
			// previous one. A null photo short-circuits on the first operand before equals runs,
			// then fails the last check.
			if ((!StringUtils.isNoneEmpty(userPass.getPhoto())
					|| userPass.getPhoto().equals(prevPhoto) == false)
					&& StringUtils.isNoneEmpty(userPass.getPhoto())) {
				loadAvatar();
				// Rebinding also repaints the header images if imageLoadPending is still set.
				bindEventInfo();
			}
		}

		public PassCallback(Activity activity) {
			super(activity, true);
		}
	}
}
