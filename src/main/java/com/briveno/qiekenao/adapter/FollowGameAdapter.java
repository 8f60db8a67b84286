package com.briveno.qiekenao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.widget.MessageToast;
import com.briveno.qknbasic.api.entity.Forum;
import com.briveno.qknbasic.bitmap.BitmapLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Forum picker grid, the Forum counterpart of DNAGameAdapter: eight forums a page plus a "换一组"
 * entry that asks the listener for the next page. Checks go to the listener, which keeps
 * selectList; at most MAX_SIZE forums can be checked.
 */
public class FollowGameAdapter extends BaseAdapter {

	private Context mContext;
	private List<Forum> mList;
	private List<Forum> tempList;
	private int currentSize;
	public static final int MAX_SIZE = 15;
	private int page = 1;
	private int totalPage;
	private int showCountSize;
	private IZOnSelectClick listener;
	private int selectSize; // 记录当前选中的条数
	private boolean isFirst;
	private List<Forum> selectList; // 已选中的集合

	public FollowGameAdapter(Context context, IZOnSelectClick listener, List<Forum> data,
			int currentSize, int page, int selectSize, List<Forum> selectList) {
		mContext = context;
		this.listener = listener;
		mList = data;
		this.currentSize = currentSize;
		this.selectSize = selectSize;
		this.page = page;
		showCountSize = 8;
		tempList = new ArrayList<Forum>();
		this.selectList = selectList;
		// The page count rounds up at 8 forums a page, so 17 forums give 3 pages and 16 give 2.
		if (mList.size() % showCountSize == 0) {
			this.totalPage = mList.size() / showCountSize;
		} else {
			this.totalPage = mList.size() / showCountSize + 1;
		}
		getTempList();
	}

	@Override
	public int getCount() {
		return tempList.size();
	}

	@Override
	public Object getItem(int position) {
		return tempList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private void getTempList() {
		tempList.clear();
		int allTotal = mList.size();
		// Takes the forums from index currentSize up to page*8 (exclusive), then the "换一组"
		// entry; currentSize is left at the next page's first index. A page past the last one, or
		// an empty list, adds nothing, not even the entry.
		if (page <= totalPage) {
			for (int i = currentSize; i < allTotal; i++) {
				if (i < page * showCountSize) {
					tempList.add(mList.get(i));
					if (i == allTotal - 1) {
						appendSuffix();
					}
				} else {
					currentSize = i;
					appendSuffix();
					break;
				}
			}
		}
	}

	class ViewHolder {
		public CheckBox check_item;
		public ImageView iv_image;
		public TextView tv_text;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.activity_follow_game_item, null);
			holder.check_item = (CheckBox) view.findViewById(R.id.check_item);
			holder.iv_image = (ImageView) view.findViewById(R.id.iv_image);
			holder.tv_text = (TextView) view.findViewById(R.id.tv_text);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		Forum forum = tempList.get(position);
		initHead(holder.check_item, forum, position);
		initItems(forum, holder.check_item, holder.iv_image, holder.tv_text);
		return view;
	}

	/**
	 * The first forum of page 1 is checked once per adapter unless it is already selected; every
	 * other cell takes its check state from selectList, since a recycled view keeps its old one.
	 */
	private void initHead(CheckBox check_item, Forum forum, int position) {
		if (page == 1 && position == 0 && !isFirst) {// 在第一页时，默认将第一条选中
			isFirst = true;
			if (!selectList.contains(forum)) {
				selectSize++;
				check_item.setChecked(true);
				listener.onChecked(forum);
			} else {
				check_item.setChecked(true);
			}
		} else {
			check_item.setChecked(selectList.contains(forum));
		}
	}

	private void initItems(final Forum forum, final CheckBox check_item, ImageView image, TextView text) {
		final String finalName = forum.name;
		text.setText(finalName);
		BitmapLoader.getInstance(mContext, R.drawable.default_game_icon, R.drawable.default_game_icon)
				.loadImageView(image, forum.icon);
		// The "换一组" entry shows no icon and uses the blue text style.
		if ("换一组".equals(finalName)) {
			image.setVisibility(View.GONE);
			text.setTextAppearance(mContext, R.style.Text_Blue_General);
		} else {
			image.setVisibility(View.VISIBLE);
			text.setTextAppearance(mContext, R.style.Text_White_Slight);
		}

		check_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ("换一组".equals(finalName)) {
					// The last page wraps to page 1 from index 0; otherwise currentSize already
					// holds the next page's first index.
					if (page == totalPage) {
						page = 1;
						currentSize = 0;
					} else {
						page = page + 1;
					}
					listener.onSelectNext(page, currentSize, selectSize);
				} else {
					// The CheckBox has already toggled when onClick runs.
					if (check_item.isChecked()) {
						if (selectSize >= MAX_SIZE) {
							check_item.setChecked(false);
							MessageToast.showToast(mContext.getResources().getString(R.string.have_fifteen_tags), Toast.LENGTH_SHORT);
						} else {
							selectSize++;
							listener.onChecked(forum);
						}
					} else {
						selectSize--;
						listener.onUnChecked(forum);
					}
				}
			}
		});
	}

	/**
	 * Adds a placeholder forum with only its name set, which acts as the "换一组" button.
	 */
	private void appendSuffix() {
		Forum forum = new Forum();
		forum.name = "换一组";
		tempList.add(forum);
	}

	public interface IZOnSelectClick {
		public void onSelectNext(int page, int currentSize, int selectSize);

		public void onChecked(Forum forum);

		public void onUnChecked(Forum forum);
	}
}
