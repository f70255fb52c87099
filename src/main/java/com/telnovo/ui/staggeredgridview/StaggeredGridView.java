/*
 * A GridView whose click callback passes only the item position, wrapping the caller's listener in
 * the standard AdapterView one.
 */
package com.telnovo.ui.staggeredgridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * Grid that reports item clicks by position only.
 */
public class StaggeredGridView extends GridView {

	public interface OnItemClickListener {
		void onItemClick(int position);
	}

	public StaggeredGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnItemClickListener(final OnItemClickListener listener) {
		super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The parent, clicked view and row id are dropped; only the position reaches the
				// caller's listener.
				listener.onItemClick(position);
			}
		});
	}
}
