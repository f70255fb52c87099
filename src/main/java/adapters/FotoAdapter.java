/*
 * A PhotoGridAdapter under another name; it adds no behaviour of its own.
 */
package adapters;

import android.content.Context;

import com.telnovo.api.model.Foto;

import java.util.List;

public class FotoAdapter extends PhotoGridAdapter {

	public FotoAdapter(Context context, List<Foto> fotos) {
		super(context, fotos);
	}
}
