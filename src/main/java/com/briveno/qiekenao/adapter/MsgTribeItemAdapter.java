/*
 * Shows message notices as list rows in one of two styles, chosen by the flag string given at
 * construction. With "1", rows are plain notices with a time; with "2", rows are requests with
 * agree and ignore buttons. getView reuses rows through a ViewHolder kept in the view's tag and
 * fills it from the Notice at that position. Button clicks go to the MessageListener with the
 * notice id, typeid and row position. The list is held by reference: removeItem and removeAllItem
 * change it in place and then refresh the view, while setListData swaps it without refreshing.
 */
package com.briveno.qiekenao.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.util.StringUtil;
import com.briveno.qknbasic.api.entity.Circle;
import com.briveno.qknbasic.api.entity.Notice;
import com.briveno.qknbasic.bitmap.BitmapLoader;

import java.util.ArrayList;
import java.util.List;

public class MsgTribeItemAdapter extends BaseAdapter {

	private List<Notice> list = new ArrayList<Notice>();
	private Context mContext;
	/**
	 * Compared with "1" and "2" on every bind, so it must not be null; any other value leaves a
	 * recycled row's contents unchanged.
	 */
	private String flag;
	private MessageListener mListener;

	public MsgTribeItemAdapter(Context context, List<Notice> mlist,
			MessageListener listener, String type) {
		super();
		this.list = mlist;
		this.mContext = context;
		this.flag = type;
		this.mListener = listener;
	}

	/**
	 * Does not call notifyDataSetChanged; the caller must do so for the new list to show.
	 */
	public void setListData(List<Notice> mlist) {
		this.list = mlist;
	}

	/**
	 * 删除指定位置的数据
	 * 
	 * @param idx
	 *            位置
	 */
	public void removeItem(int idx) {
		// Removes by index, so rows after idx shift up by one. Rebinding then gives their click
		// listeners the new positions.
		list.remove(idx);
		notifyDataSetChanged();
	}

	public void removeAllItem() {
		list.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertview, ViewGroup arg2) {
		ViewHolder holder;
		// The inflater is fetched from the context on every call, even when a recycled row makes
		// it unneeded.
		final LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (convertview == null) {
			holder = new ViewHolder();
			convertview = (LinearLayout) inflater.inflate(
					R.layout.activity_msg_tribe_item, null);
			holder.tribeIcon = (ImageView) convertview
					.findViewById(R.id.iv_avatar);
			holder.tribeName = (TextView) convertview
					.findViewById(R.id.tv_tribe_Name);
			holder.inviteContent = (TextView) convertview
					.findViewById(R.id.tv_invite_content);
			holder.btnTime = (TextView) convertview
					.findViewById(R.id.invite_time);
			holder.btnAgree = (TextView) convertview
					.findViewById(R.id.invite_join);
			holder.btnIgnore = (TextView) convertview
					.findViewById(R.id.btn_ignore);
			convertview.setTag(holder);
		} else {
			holder = (ViewHolder) convertview.getTag();
		}

		final Notice notice = list.get(position);
		if (flag.equals("1")) {
			// typeid "17" or "18" uses the built-in logo and lets the name wrap. This branch clears
			// inviteContent and hides btnTime.
			if (notice.typeid.equals("17") || notice.typeid.equals("18")) {
				holder.inviteContent.setText("");
				holder.btnTime.setVisibility(View.GONE);
				holder.tribeIcon.setImageResource(R.drawable.share_logo);
				holder.tribeName.setText(notice.typedata);
				holder.tribeName.setSingleLine(false);
			} else {
				holder.tribeName.setSingleLine(true);
				holder.tribeName.setText(notice.from_userinfo.nickname);
				holder.inviteContent.setText(notice.typedata);
				// This rewrites the Notice itself, so the change persists across binds. For
				// example, "a_small.jpg" becomes "a_big.jpg", and a later bind finds no "small"
				// and leaves it as it is.
				if (!TextUtils.isEmpty(notice.from_userinfo.avatar)
						&& notice.from_userinfo.avatar.contains("small")) {
					notice.from_userinfo.avatar = notice.from_userinfo.avatar
							.replaceFirst("small", "big");
				}
				BitmapLoader imgLoader = BitmapLoader.getInstance(mContext,
						R.drawable.default_user_icon,
						R.drawable.default_user_icon);
				imgLoader.loadImageView(holder.tribeIcon,
						notice.from_userinfo.avatar);
				holder.btnTime.setVisibility(View.VISIBLE);
				// raw_add_time is turned into a string before StringUtil.fixTimeFormateFromYMD
				// formats it for display.
				holder.btnTime.setText(StringUtil
						.fixTimeFormateFromYMD(notice.raw_add_time + ""));
			}

			// Applied to both notice kinds under flag "1", along with hiding the two buttons,
			// because a recycled row may come from a request row.
			holder.tribeName.setTextColor(mContext.getResources().getColor(
					R.color.SMALL_GRAY));
			holder.btnAgree.setVisibility(View.GONE);
			holder.btnIgnore.setVisibility(View.GONE);
		} else if (flag.equals("2")) {
			// Request rows show both buttons and no time, the reverse of the flag "1" layout.
			holder.btnTime.setVisibility(View.GONE);
			holder.btnIgnore.setVisibility(View.VISIBLE);
			holder.btnAgree.setVisibility(View.VISIBLE);

			// Same in-place rewrite of the avatar address as in the notice branch.
			if (!TextUtils.isEmpty(notice.from_userinfo.avatar)
					&& notice.from_userinfo.avatar.contains("small")) {
				notice.from_userinfo.avatar = notice.from_userinfo.avatar
						.replaceFirst("small", "big");
			}
			BitmapLoader imgLoader = BitmapLoader.getInstance(mContext,
					R.drawable.default_user_icon, R.drawable.default_user_icon);
			imgLoader.loadImageView(holder.tribeIcon,
					notice.from_userinfo.avatar);
			holder.tribeName.setText(notice.from_userinfo.nickname);
			// typeid "1" uses a fixed friend-request text, "2" shows memo, and "3" shows the tribe
			// name in brackets when circle_info is present. Other types show an empty
			// content.
			holder.inviteContent.setText("");
			if ("1".equals(notice.typeid)) {
				holder.inviteContent.setText(mContext.getResources().getString(
						R.string.apply_add_friend));
			} else if ("2".equals(notice.typeid)) {
				holder.inviteContent.setText(notice.memo);
			} else if ("3".equals(notice.typeid)) {
				Circle circle = notice.circle_info;
				// Without circle_info, the content stays empty as set above.
				if (circle != null) {
					holder.inviteContent.setText(mContext.getResources()
							.getString(R.string.apply_join_tribe)
							+ "["
							+ notice.circle_info.circlename + "]");
				}
			}
		}

		// Listeners are replaced on each bind so a recycled row reports the notice and position it
		// now shows. Under flag "1" the buttons are gone, so they take clicks only on request
		// rows.
		holder.btnAgree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onAgreeMessage(notice.id, notice.typeid, position);
			}
		});
		holder.btnIgnore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onIgnoreMessage(notice.id, notice.typeid, position);
			}
		});

		return convertview;
	}

	/**
	 * Gets the notice id, its typeid and the row position, which the receiver can pass to
	 * removeItem.
	 */
	public interface MessageListener {
		void onAgreeMessage(String mid, String type, int pos);

		void onIgnoreMessage(String mid, String type, int pos);
	}

	class ViewHolder {
		ImageView tribeIcon;
		TextView tribeName;
		TextView inviteContent;
		TextView btnTime;
		TextView btnAgree;
		TextView btnIgnore;
	}
}
