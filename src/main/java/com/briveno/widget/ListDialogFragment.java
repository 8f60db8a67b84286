package com.briveno.widget;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class ListDialogFragment extends DialogFragment {
	public interface IListDialogCreater {
		Dialog onCreateDialog(Bundle savedInstanceState);
	}

	private IListDialogCreater mDialogCreater;

	public ListDialogFragment(IListDialogCreater dialogCreater) {
		mDialogCreater = dialogCreater;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// The dialog is built entirely by the supplied creater; a null creater throws here when
		// shown.
		return mDialogCreater.onCreateDialog(savedInstanceState);
	}

}
