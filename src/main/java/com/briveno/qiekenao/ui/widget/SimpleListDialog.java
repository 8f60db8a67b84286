/*
 * List dialog over plain strings, given either directly or as string resource ids, with an
 * optional title taken from text or a resource. Each constructor builds the adapter, passes it to
 * ListDialog, then sets the title when one is given and installs the click listener.
 */
package com.briveno.qiekenao.ui.widget;

import android.content.Context;
import android.content.res.Resources;

public class SimpleListDialog extends ListDialog {
	public SimpleListDialog(Context context, String[] items, IOnListItemClickListener listener) {
		super(context, new SimpleListDialogAdapter(context, items));
		setOnListItemClickListener(listener);
	}
	public SimpleListDialog(Context context, String title, String[] items, IOnListItemClickListener listener) {
		super(context, new SimpleListDialogAdapter(context, items));
		getTitleView().setText(title);
		setOnListItemClickListener(listener);
	}
	public SimpleListDialog(Context context, int titleId, String[] items, IOnListItemClickListener listener) {
		super(context, new SimpleListDialogAdapter(context, items));
		getTitleView().setText(titleId);
		setOnListItemClickListener(listener);
	}

	/**
	 * Resource-id items are turned into strings inside the adapter before the list is shown.
	 */
	public SimpleListDialog(Context context, int titleId, int[] items, IOnListItemClickListener listener) {
		super(context, new SimpleListDialogAdapter(context, items));
		getTitleView().setText(titleId);
		setOnListItemClickListener(listener);
	}
	public SimpleListDialog(Context context, int[] items, IOnListItemClickListener listener) {
		super(context, new SimpleListDialogAdapter(context, items));
		setOnListItemClickListener(listener);
	}

	/**
	 * It must be static because it is instantiated in the argument to super(), before any
	 * enclosing instance exists.
	 */
	static private class SimpleListDialogAdapter extends ListDialogAdapter<String> {
		public SimpleListDialogAdapter(Context context, String [] items) {
			super(context);
			
			addAll(items);
		}

		public SimpleListDialogAdapter(Context context, int [] items) {
			super(context);
			
			Resources res = context.getResources();
			// Strings are resolved in order, so list position i matches items[i]. An unknown id
			// makes getString throw Resources.NotFoundException.
			String[] strArr = new String[items.length];
			for (int i = 0; i < strArr.length; i++) {
				strArr[i] = res.getString(items[i]);
			}
			addAll(strArr);
		}
	}
}
