/*
 * Feeds a selectable list of tags, games, circles or users. It shows the source list eight entries
 * at a time, followed by a placeholder row named 换一组. The constructor works out the page count and
 * copies the current page into tempList. getView binds each row and, through initHead or
 * initInstallGame, may check rows automatically and report them. Check-box clicks update
 * selectSize and selectFlag and call back IZOnSelectClick; tapping the placeholder moves page and
 * currentSize on and passes them to onSelectNext, without touching tempList.
 */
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

import com.briveno.qiekenao.QKNApp;
import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.widget.MessageToast;
import com.briveno.qiekenao.util.ClientUtil;
import com.briveno.qknbasic.api.entity.Circle;
import com.briveno.qknbasic.api.entity.Games;
import com.briveno.qknbasic.api.entity.Gtags;
import com.briveno.qknbasic.api.entity.User;
import com.briveno.qknbasic.bitmap.BitmapLoader;

import common.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DNAGameAdapter<T> extends BaseAdapter {

	private Context mContext;
	private List<T> mQuanList;
	private List<T> tempList;
	/**
	 * Index in mQuanList where the current page starts; getTempList moves it to the first entry
	 * past the page.
	 */
	private int currentSize;
	/**
	 * Cap on selected tags or games; the click handler's test selectSize > 14 enforces the same
	 * limit.
	 */
	public static final int MAX_SIZE = 15;
	private int page = 1;
	private int totalPage;
	private int showCountSize;
	private IZOnSelectClick listener;
	private int fromFlag; // 0为圈，1为game,2为部落,3好友,4粉丝
	public static final String TAG = DNAGameAdapter.class.getSimpleName();
	/**
	 * In edit mode for games it also includes the user's saved games, which the constructor adds.
	 */
	private int selectSize; // 记录当前选中的条数
	private int toFromFlag; // 0为选择tag界面，1修改dna

	/**
	 * Row positions checked through this adapter; keys are positions in tempList, not in
	 * mQuanList, so they only hold for the page shown.
	 */
	private HashMap<Integer, Boolean> selectFlag;
	private User mUser;
	/**
	 * Set once the first row of page 1 has been checked automatically, so rebinding that row does
	 * not count it again.
	 */
	private boolean isFirst;
	private List<T> selectList; // 已选中的集合

	public DNAGameAdapter(Context context, IZOnSelectClick<T> listener,
			List<T> data, int fromFlag, int currentSize, int page,
			int selectSizes, int toFromFlag,List<T> selectList) {
		mContext = context;
		this.listener = listener;
		this.fromFlag = fromFlag;
		mQuanList = data;
		this.currentSize = currentSize;
		this.selectSize = selectSizes;
		this.page = page;
		showCountSize = 8;
		this.toFromFlag = toFromFlag;
		selectFlag = new HashMap<Integer, Boolean>();
		tempList = new ArrayList<T>();
		this.selectList=new ArrayList<T>();
		// Only the passed list is kept; the adapter reads it with contains and never adds to it.
		this.selectList=selectList;
		// Ceiling of size / 8: 20 entries give 2 full pages plus 4 left, so totalPage is 3. An
		// empty list gives 0, and getTempList then adds nothing, not even the placeholder.
		if (mQuanList.size() % showCountSize == 0) {
			this.totalPage = mQuanList.size() / showCountSize;
		} else {
			this.totalPage = mQuanList.size() / showCountSize + 1;
		}

		// When editing the games DNA, saved games from the app's user data count toward the limit:
		// 3 passed in plus 4 saved games makes selectSize 7.
		if (toFromFlag == 1) {
			if (fromFlag == 1) {
				mUser = (User) QKNApp.INSTANCE.getData("data.user");
				if (mUser != null && mUser.games != null
						&& mUser.games.size() != 0) {
					selectSize=selectSizes+mUser.games.size();
				}
			}
		}

		getTempList();

	}

	@Override
	public int getCount() {
		return tempList != null ? tempList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return tempList != null ? tempList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The id is just the row position.
		return tempList != null ? position : 0;
	}

	/**
	 * Copies mQuanList entries from currentSize up to page * 8 - 1. With 20 entries, page 1 and
	 * currentSize 0, entries 0 to 7 are added; at i = 8 currentSize becomes 8 and the placeholder
	 * follows, giving 9 rows. On the last page the placeholder follows its final entry instead.
	 */
	private void getTempList() {
		tempList.clear();
		int allTotal = mQuanList.size();
		if (page <= totalPage) {
			for (int i = currentSize; i < allTotal; i++) {
				if (i < page * showCountSize) {
					tempList.add(mQuanList.get(i));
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

	/**
	 * Replaces the rows with the given tags plus the placeholder, leaving page, currentSize and
	 * selections as they are; nothing here calls notifyDataSetChanged.
	 */
	public void setData(List<Gtags> data) {
		tempList.clear();
		tempList.addAll((List<T>) data);
		appendSuffix();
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
			view = LayoutInflater.from(mContext).inflate(
					R.layout.activity_dna_game_view_item, null);
			holder.check_item = (CheckBox) view.findViewById(R.id.check_item);
			holder.iv_image = (ImageView) view.findViewById(R.id.iv_image);
			holder.tv_text = (TextView) view.findViewById(R.id.tv_text);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// Each branch casts the row to the type that fromFlag names, so the list passed in must
		// match that flag.
		switch (fromFlag) {
		case 0:
			Logger.d(TAG, "position------>" + position);
			final Gtags gtags = (Gtags) tempList.get(position);
			initHead(holder.check_item, (T) gtags, position);
			initItems((T) gtags, holder.check_item, holder.iv_image,
					holder.tv_text, gtags.tagicon, gtags.tagname, position);

			break;
		case 1:
			final Games game=(Games) tempList.get(position);
			boolean isInstall = ClientUtil.isInstallApp(mContext,
					game.url_scheme);
			// Below the limit, a row not yet in selectFlag goes through automatic selection: in
			// edit mode an installed game is forced on, otherwise initHead applies. At or over the
			// limit, or once the row is in selectFlag, the box only mirrors selectFlag or
			// selectList.
			if (selectSize<MAX_SIZE) {
				if (!selectFlag.containsKey(position)) {
					if (toFromFlag == 1&&isInstall) {
						initInstallGame(holder.check_item,(T)game,position);
					}else{
						initHead(holder.check_item, (T) game,position);
					}
				} else {
					holder.check_item.setChecked(selectFlag.containsKey(position) || selectList.contains(game));
				}
			} else {
				holder.check_item.setChecked(selectFlag.containsKey(position) || selectList.contains(game));
			}
			initItems((T) game, holder.check_item, holder.iv_image,
					holder.tv_text, game.gameicon, game.gamename, position);
			break;
		case 2:
			final Circle circle=(Circle)tempList.get(position);
			initHead(holder.check_item, (T) circle,position);
			initItems((T) circle, holder.check_item, holder.iv_image,
					holder.tv_text, circle.icon, circle.circlename, position);
			
			break;
		case 3:
			final User user=(User)tempList.get(position);
			initHead(holder.check_item, (T) user,position);
			initItems((T) user, holder.check_item, holder.iv_image,
					holder.tv_text, user.avatar, user.nickname, position);
			
			break;
		case 4:
			final User users=(User)tempList.get(position);
			initHead(holder.check_item, (T) users,position);
			initItems((T) users, holder.check_item, holder.iv_image,
					holder.tv_text, users.avatar, users.nickname, position);
			
			break;

		default:
			break;
		}
		return view;
	}

	
	/**
	 * 
	 * 若为编辑则初始化已选中标识
	 * @param check_item
	 * @param t
	 * @param position
	 */
	private void initHead(CheckBox check_item,T t,final int position){
		if (page == 1&&position == 0&&!isFirst) {// 在第一页时，默认将第一条选中
			isFirst = true;
			// A first row already in selectList is checked without being counted or reported
			// again.
			if (!selectList.contains(t)) {
				selectSize++;
				check_item.setChecked(true);
				selectFlag.put(position, true);
				listener.onChecked(t); // 此处属于回调
			} else {
				check_item.setChecked(true);
			}
		} else {
			// selectFlag is not consulted here, so on rebind a row's checked state comes from
			// selectList alone.
			if (selectList.contains(t)) {
				check_item.setChecked(true);
			}else{
				check_item.setChecked(false);
			}
		}
	}
	
	/**
	 * 当编辑dna时，game中有已安装的游戏，无论如何都必须选中
	 * @param check_item
	 * @param t
	 * @param position
	 */
	private void initInstallGame(CheckBox check_item, T t,final int position){
		// Counts the game and notifies the listener as a click would, but without the click
		// handler's limit toast. A game already selected is not counted or reported again; a saved
		// game is reported but not counted, since the constructor counts the saved games.
		if (selectList.contains(t)) {
			selectFlag.put(position, true);
			check_item.setChecked(true);
			return;
		}
		if (mUser == null || mUser.games == null || !mUser.games.contains(t)) {
			selectSize++;
		}
		selectFlag.put(position, true);
		check_item.setChecked(true);
		listener.onChecked(t); // 此处属于回调
	}


	private void initItems(final T t, final CheckBox check_item,
			ImageView image, TextView text, String icon, String name,
			final int position) {

		text.setText(name);
		final String finalName = name;
		int defaultId = 0;
		int errorId = 0;

		// Picks the placeholder icon by kind: tags, fans and circles share the tribe icon, while
		// games and friends get their own; other flags leave 0.
		if (fromFlag == 0 || fromFlag == 4) {
			defaultId = R.drawable.default_tribe_icon;
			errorId = R.drawable.default_tribe_icon;
		} else if (fromFlag == 1) { // game
			defaultId = R.drawable.default_game_icon;
			errorId = R.drawable.default_game_icon;
		} else if (fromFlag == 2) { // circle
			defaultId = R.drawable.default_tribe_icon;
			errorId = R.drawable.default_tribe_icon;
		} else if (fromFlag == 3) {
			defaultId = R.drawable.default_user_icon;
			errorId = R.drawable.default_user_icon;
		}
		BitmapLoader.getInstance(mContext, defaultId, errorId).loadImageView(
				image, icon);
		// The placeholder row shows text only, in the blue style.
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
				// For a placeholder tap, only page and currentSize change here; tempList is not
				// rebuilt.
				if ("换一组".equals(finalName)) {
					int size;
					// The constructor added saved games to selectSize, so they are taken out
					// before reporting: 7 with 4 saved games reports 3.
					if (fromFlag == 1 && mUser != null
							&& mUser.games != null) {
						size=selectSize - mUser.games.size(); //分页时减去已安装游戏集合的size
					}else{
						size=selectSize;
					}
					// After the last page it wraps to page 1 at offset 0; otherwise currentSize
					// keeps the offset that getTempList set for the next page.
					if (page == totalPage) {
						page = 1;
						currentSize = 0;
					} else {
						page = page + 1;
					}
					listener.onSelectNext(page, currentSize,size);
				} else {
					// A CheckBox toggles before onClick runs, so isChecked is already the new
					// state.
					if (check_item.isChecked()) {
						// Only tags and games are capped: with 15 already counted, the toggle is
						// undone and a toast is shown, so selectSize stays at 15.
						if ((fromFlag == 0 || fromFlag == 1)
								&& selectSize > 14) {
							check_item.setChecked(false);
							MessageToast.showToast(mContext.getResources()
									.getString(R.string.have_fifteen_tags), Toast.LENGTH_SHORT);
						} else {
							selectSize++;
							selectFlag.put(position, true);
							listener.onChecked(t); // 此处属于回调
						}
					} else {
						// Unchecking always decrements, including for the automatically checked
						// first row or a forced installed game.
						selectSize--;
						selectFlag.remove(position);
						listener.onUnChecked(t);
					}
				}

			}
		});

	}

	/**
	 * Adds a blank entry of the type that fromFlag names, with only its name set to 换一组. getView
	 * and initItems recognise the placeholder by that name, so a real item with that name is
	 * treated the same way. Unknown flags add nothing.
	 */
	private void appendSuffix() {
		switch (fromFlag) {
		case 0:
			Gtags gTags = new Gtags();
			gTags.tagname = "换一组";
			tempList.add((T) gTags);
			break;
		case 1:
			Games game = new Games();
			game.gamename = "换一组";
			tempList.add((T) game);
			break;
		case 2:
			Circle circle = new Circle();
			circle.circlename = "换一组";
			tempList.add((T) circle);
			break;
		case 3:
			User user = new User();
			user.nickname = "换一组";
			tempList.add((T) user);
			break;
		case 4:
			User users = new User();
			users.nickname = "换一组";
			tempList.add((T) users);
			break;
		default:
			break;
		}

	}

	/**
	 * Callbacks for selection changes and for the placeholder's page request; onSelectNext
	 * receives the new page, the start offset and the selection count.
	 */
	public interface IZOnSelectClick<T> {
		public void onSelectNext(int page, int currentSize, int selectSize);

		public void onChecked(T t);

		public void onUnChecked(T t);

	}

}
