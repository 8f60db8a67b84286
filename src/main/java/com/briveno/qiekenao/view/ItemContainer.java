package com.briveno.qiekenao.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.briveno.qiekenao.R;

/**
 * One picture cell of a post being written (layout item_container: the picture iv_image, which
 * shows the add-picture art until a picture is set, and the upload percentage tv_progress). The
 * caller adds getView() to its row and hears taps and long presses on the cell.
 */
public class ItemContainer {

	public interface IOnClickLintener {
		void onClick(View v);
	}

	public interface IOnLongClickListener {
		void onLongClick(View v);
	}

	private View mView;

	public ItemContainer(Context context) {
		mView = LayoutInflater.from(context).inflate(R.layout.item_container, null);
	}

	public View getView() {
		return mView;
	}

	public void setOnClickListener(final IOnClickLintener listener) {
		mView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(v);
			}
		});
	}

	public void setOnLongClickListener(final IOnLongClickListener listener) {
		mView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				listener.onLongClick(v);
				return true;
			}
		});
	}
}
