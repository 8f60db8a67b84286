package com.briveno.widget;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class ListDialogFragment extends DialogFragment {
	public interface IListDialogCreater {
		Dialog onCreateDialog(Bundle savedInstanceState);
	}

	private IListDialogCreater mDialogCreater;

	/** For the system, which recreates a shown fragment with no arguments. */
	public ListDialogFragment() {
	}

	public ListDialogFragment(IListDialogCreater dialogCreater) {
		mDialogCreater = dialogCreater;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fragment the system recreated has lost its creater and can't build the dialog again,
		// so it closes instead.
		if (mDialogCreater == null) {
			setShowsDialog(false);
			dismissAllowingStateLoss();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// The dialog is built entirely by the supplied creater.
		return mDialogCreater.onCreateDialog(savedInstanceState);
	}

}
