/*
 * Shows a list of photos full screen, one per page, and opens at the requested position. The list
 * comes parceled in the intent, and each page is an ImageView built when the pager asks for it.
 */
package com.telnovo.activities;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.telnovo.android.R;
import com.telnovo.api.model.Foto;

import java.util.List;

/**
 * Full screen photos ("IMAGES"), opened at "IMAGE_POSITION".
 */
public class ImagePagerActivity extends RoboSpiceActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_pager);

		// Null when the extra is missing, and getCount would then throw.
		List<Foto> fotos = getIntent().getParcelableArrayListExtra("IMAGES");
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new ImagePagerAdapter(fotos));
		// Defaults to the first page. The pager clamps a position outside the list.
		pager.setCurrentItem(getIntent().getIntExtra("IMAGE_POSITION", 0));
	}

	/**
	 * A page's key object is its ImageView, which is why isViewFromObject compares by identity.
	 */
	private static final class ImagePagerAdapter extends PagerAdapter {

		private final List<Foto> fotos;

		ImagePagerAdapter(List<Foto> fotos) {
			this.fotos = fotos;
		}

		@Override
		public int getCount() {
			return fotos.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A new ImageView per page, filled asynchronously by the loader.
			ImageView imageView = new ImageView(container.getContext());
			ImageLoader.getInstance().displayImage(fotos.get(position).getUrl(), imageView);
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the view that instantiateItem added, so pages scrolled away do not pile up
			// in the container.
			container.removeView((View) object);
		}
	}
}
