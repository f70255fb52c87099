/*
 * Feeds a grid with one cell per guest pass, showing the pass's name and photo. The list is held
 * by reference, so later changes to it show up only after the grid is told to redraw. Item ids are
 * simply positions.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.telnovo.android.R;
import com.telnovo.api.model.ApiEventPass;

import java.util.List;

/**
 * Photo and name of each guest pass.
 */
public class PassGridAdapter extends BaseAdapter {

	private final Context context;
	private final List<ApiEventPass> passes;

	public PassGridAdapter(Context context, List<ApiEventPass> passes) {
		this.context = context;
		this.passes = passes;
	}

	@Override
	public int getCount() {
		return passes.size();
	}

	@Override
	public Object getItem(int position) {
		return passes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell is reused as is. Only a null convertView inflates item_pass, attached to
		// the parent's layout params but not added to it.
		View view = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.item_pass, parent, false);
		ApiEventPass pass = passes.get(position);
		((TextView) view.findViewById(R.id.nombre)).setText(pass.getName());
		// The loader fetches the photo asynchronously into the reused ImageView, replacing
		// whatever image the recycled cell held.
		ImageLoader.getInstance().displayImage(pass.getPhoto(), (ImageView) view.findViewById(R.id.foto));
		return view;
	}
}
