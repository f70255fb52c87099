/*
 * Feeds a grid with one ImageView per Foto, loading the image from the Foto's url. The list is
 * held by reference, and item ids are positions.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.telnovo.android.R;
import com.telnovo.api.model.Foto;

import java.util.List;

/**
 * One image cell per Foto, loaded from its url.
 */
public class PhotoGridAdapter extends BaseAdapter {

	private final Context context;
	private final List<Foto> fotos;

	public PhotoGridAdapter(Context context, List<Foto> fotos) {
		this.context = context;
		this.fotos = fotos;
	}

	@Override
	public int getCount() {
		return fotos.size();
	}

	@Override
	public Object getItem(int position) {
		return fotos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The root of item_foto must itself be an ImageView, and convertView must come from this
		// adapter, or the cast throws.
		ImageView imageView = (ImageView) (convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.item_foto, parent, false));
		ImageLoader.getInstance().displayImage(fotos.get(position).getUrl(), imageView);
		return imageView;
	}
}
