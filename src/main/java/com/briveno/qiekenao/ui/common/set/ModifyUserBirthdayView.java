/*
 * Builds a dialog body whose three wheels always hold a valid calendar date. The constructor shows
 * today, and setmTvBirthday may then move the wheels to the user's saved birthday. Wheel indices
 * map straight onto Calendar fields: the year is START_YEAR plus the index, the month index is
 * Calendar's 0-based month, and the day index is the day minus one. The caller puts getView() into
 * a Dialog and hands that Dialog to setmDialog, or neither cancel nor a successful save can close
 * it.
 */
package com.briveno.qiekenao.ui.common.set;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.qiekenao.QKNApp;
import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.widget.LoadingDialog;
import com.briveno.qiekenao.ui.widget.MessageToast;
import com.briveno.qiekenao.ui.widget.wheel.OnWheelChangedListener;
import com.briveno.qiekenao.ui.widget.wheel.WheelAdapter;
import com.briveno.qiekenao.ui.widget.wheel.WheelView;
import com.briveno.qiekenao.util.StringUtil;
import com.briveno.qiekenao.util.UserHelper;
import com.briveno.qknbasic.api.UserApi;
import com.briveno.qknbasic.api.entity.User;

import common.http.IApiProCallback;
import common.http.entry.Result;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 修改生日: year, month and day wheels for a dialog. OK saves the date as "yyyy-MM-dd" through
 * /user/edit; once the server has it, it is written into the birthday TextView, the edited User,
 * the cached user and UserHelper, and the dialog closes.
 */
public class ModifyUserBirthdayView implements View.OnClickListener {
	/**
	 * The year wheel's item 0 is this year, so index 90 stands for 1990.
	 */
	private static final int START_YEAR = 1900;

	private Context mContext;
	private View mView;
	private WheelView mYearWheel;
	private WheelView mMonthWheel;
	private WheelView mDayWheel;
	private Dialog mDialog;
	private TextView mTvBirthday;
	private User mUser;
	private LoadingDialog dialog;

	public ModifyUserBirthdayView(Context context) {
		mContext = context;
		mView = LayoutInflater.from(context).inflate(R.layout.modify_birthday_view, null);
		mYearWheel = (WheelView) mView.findViewById(R.id.year_wheel);
		mMonthWheel = (WheelView) mView.findViewById(R.id.month_wheel);
		mDayWheel = (WheelView) mView.findViewById(R.id.day_wheel);
		mView.findViewById(R.id.ok_btn).setOnClickListener(this);
		mView.findViewById(R.id.cancel_btn).setOnClickListener(this);

		Calendar today = Calendar.getInstance();
		// The range ends at the current year, so a future birth year can't be picked.
		mYearWheel.setAdapter(new NumericAdapter(START_YEAR, today.get(Calendar.YEAR), "%04d"));
		// Item i is Calendar month i (0 = January), which is why the index goes into Calendar
		// unchanged.
		mMonthWheel.setAdapter(new NumericAdapter(1, 12, "%02d"));
		// The day wheel follows the month's length: changing to a shorter month keeps the day
		// within it.
		OnWheelChangedListener monthListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays();
			}
		};
		// The year wheel needs the listener too, because February's length depends on the year:
		// the 29th of February 2000 becomes the 28th when the year moves to 2001.
		mYearWheel.addChangingListener(monthListener);
		mMonthWheel.addChangingListener(monthListener);
		// Until a user's birthday is given, the wheels start at today's date.
		setDate(today);
	}

	public View getView() {
		return mView;
	}

	public void setmDialog(Dialog dialog) {
		mDialog = dialog;
	}

	/** The wheels start at the user's birthday when it is a "yyyy-MM-dd" date. */
	public void setmTvBirthday(TextView tvBirthday, User user) {
		mTvBirthday = tvBirthday;
		mUser = user;
		if (user != null && !TextUtils.isEmpty(user.birthday)) {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
			// With lenient parsing off, "2001-02-30" throws ParseException instead of rolling over
			// into March.
			format.setLenient(false);
			try {
				Calendar birthday = Calendar.getInstance();
				birthday.setTime(format.parse(user.birthday));
				setDate(birthday);
			} catch (ParseException e) {
				// not a date: the wheels keep today
			}
		}
	}

	private void setDate(Calendar date) {
		mYearWheel.setCurrentItem(date.get(Calendar.YEAR) - START_YEAR);
		mMonthWheel.setCurrentItem(date.get(Calendar.MONTH));
		// The day adapter is resized for the new month before the day is chosen, so an index such
		// as 30 (the 31st) exists when the month has 31 days.
		updateDays();
		mDayWheel.setCurrentItem(date.get(Calendar.DAY_OF_MONTH) - 1);
	}

	private void updateDays() {
		Calendar month = Calendar.getInstance();
		// clear() drops the time fields from getInstance, so getActualMaximum sees only year,
		// month and day 1 and returns the month's length, such as 29 for February 2000.
		month.clear();
		month.set(START_YEAR + mYearWheel.getCurrentItem(), mMonthWheel.getCurrentItem(), 1);
		int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
		// The selected day is kept when the month has it; otherwise the last day is taken, so the
		// 31st (index 30) in April (30 days) becomes index 29, the 30th.
		int day = Math.min(mDayWheel.getCurrentItem(), days - 1);
		// A new adapter is needed because NumericAdapter's range is fixed when it is built.
		mDayWheel.setAdapter(new NumericAdapter(1, days, "%02d"));
		mDayWheel.setCurrentItem(day);
	}

	/** The date the wheels show, as "yyyy-MM-dd". */
	private String getBirthday() {
		Calendar date = Calendar.getInstance();
		date.clear();
		date.set(START_YEAR + mYearWheel.getCurrentItem(), mMonthWheel.getCurrentItem(),
				mDayWheel.getCurrentItem() + 1);
		return StringUtil.getFormattTime("yyyy-MM-dd", date.getTime());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok_btn:
			// The server is asked first; the local copies change only in onSuccess, so a failed
			// save leaves the shown birthday as it was.
			taskEditBirthday(getBirthday());
			break;
		case R.id.cancel_btn:
			if (mDialog != null) {
				mDialog.dismiss();
			}
			break;
		}
	}

	private void taskEditBirthday(final String birthday) {
		UserApi.ParamEdit param = new UserApi.ParamEdit();
		param.birthday = birthday;
		isShowDialog(true);
		UserApi.getInstance(mContext).edit(param, new IApiProCallback<User>() {

			@Override
			public void onSuccess(Result<User> obj) {
				isShowDialog(false);
				if (mTvBirthday != null) {
					mTvBirthday.setText(birthday);
				}
				if (mUser != null) {
					mUser.birthday = birthday;
				}
				UserHelper.getInstance(mContext).setBirthday(birthday);
				// The app-wide cached user is updated and put back under the same key, so later
				// readers of "data.user" see the new birthday.
				User data = (User) QKNApp.INSTANCE.getData("data.user");
				if (data != null) {
					data.birthday = birthday;
					QKNApp.INSTANCE.putData("data.user", data);
				}
				if (mDialog != null) {
					mDialog.dismiss();
				}
			}

			@Override
			public void onProgress(int progress, int total) {
			}

			@Override
			public void onError(Result<User> err) {
				isShowDialog(false);
				MessageToast.showToast("" + err.error_msg, Toast.LENGTH_SHORT);
			}
		});
	}

	private void isShowDialog(boolean isShow) {
		// The loading dialog is built on first use and reused for every later save.
		if (dialog == null) {
			dialog = new LoadingDialog(mContext, mContext.getString(R.string.main_loading_tips), false);
		}
		if (isShow) {
			dialog.show();
		} else {
			dialog.dismiss();
		}
	}

	/** The numbers from min to max, each written with format. */
	private static class NumericAdapter implements WheelAdapter {
		private final int min;
		private final int max;
		private final String format;

		NumericAdapter(int min, int max, String format) {
			this.min = min;
			this.max = max;
			this.format = format;
		}

		@Override
		public int getItemsCount() {
			// Both ends are counted, so 1 to 12 gives 12 items.
			return max - min + 1;
		}

		@Override
		public String getItem(int index) {
			// An index outside the range yields null; otherwise, for example, min 1900 and index 5
			// with "%04d" give "1905".
			return index < 0 || index >= getItemsCount() ? null
					: String.format(Locale.US, format, min + index);
		}

		@Override
		public int getMaximumLength() {
			// The widest label comes from max, for example "%02d" on 31 gives 2 characters.
			return String.format(Locale.US, format, max).length();
		}
	}
}
