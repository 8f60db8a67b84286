package common.support.widget;

import android.content.Context;

/**
 * The framework ArrayAdapter, plus contains(T), which the chat screens use to skip a message
 * the list already shows, and the context the chat adapters read.
 */
public class ArrayAdapter<T> extends android.widget.ArrayAdapter<T> {
	protected Context context;

	public ArrayAdapter(Context context, int resource) {
		super(context, resource);
		this.context = context;
	}

	public boolean contains(T item) {
		return getPosition(item) >= 0;
	}
}
