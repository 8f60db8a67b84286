/*
 * Runs a chain of recommendation steps in one grid. Each step fetches a list from a server API
 * into tempList, and setAdapter copies it into list, records the step in fromFlag and clears
 * selectList. The adapter reports picks through IZOnSelect. The skip and next buttons call
 * nextJump, which reads fromFlag to choose the next request. Tag and game ids from the first two
 * steps are kept in gtagids and gameids and sent with the circle and friend requests. toFromFlag,
 * read from the launch intent, decides whether back is blocked and whether the main screen opens
 * at the end.
 */
package com.briveno.qiekenao.ui.common.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.briveno.qiekenao.QKNApp;
import com.briveno.qiekenao.R;
import com.briveno.qiekenao.adapter.DNAGameAdapter;
import com.briveno.qiekenao.ui.BaseFlingBackActivity;
import com.briveno.qiekenao.ui.MainActivity;
import com.briveno.qiekenao.ui.widget.MessageToast;
import com.briveno.qknbasic.api.CircleApi;
import com.briveno.qknbasic.api.CommonApi;
import com.briveno.qknbasic.api.FollowApi;
import com.briveno.qknbasic.api.GamesApi;
import com.briveno.qknbasic.api.PublicApi;
import com.briveno.qknbasic.api.UserApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.Circle;
import com.briveno.qknbasic.api.entity.Games;
import com.briveno.qknbasic.api.entity.Gtags;
import com.briveno.qknbasic.api.entity.Page;
import com.briveno.qknbasic.api.entity.User;

import common.http.entry.Result;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid screen that steps through a fixed chain: tags, games, then circles, friends and dock users.
 * T is the entity type of the current step, which fromFlag names; getIds and nextJump cast items by it.
 */
public class DNAGameActivity<T> extends BaseFlingBackActivity {

	/**
	 * Step codes stored in fromFlag and compared in nextJump and getIds. TAGS_FROM is also the
	 * default for toFromFlag and the mode it is checked against.
	 */
	private static final int TAGS_FROM = 0;
	private static final int GAMES_FROM = 1;
	private static final int CIRCLE_FROM = 2;
	private static final int FRIEND_FROM = 3;
	private static final int DOCK_FROM = 4;

	/**
	 * Filled by ButterKnife.inject in onCreate, so none of these views may be touched before that
	 * call.
	 */
	@InjectView(R.id.ll_main)
	LinearLayout ll_main;

	@InjectView(R.id.mGridView)
	GridView mGridView;

	@InjectView(R.id.tv_title)
	TextView tv_title;

	@InjectView(R.id.tv_content)
	TextView tv_content;

	@InjectView(R.id.btn_next)
	TextView btn_next;
	
	@InjectView(R.id.tv_jump)
	TextView tv_jump;

	private User user;
	/**
	 * Items the grid shows for the current step. setAdapter copies them from tempList, so clearing
	 * tempList for the next fetch leaves the grid's data intact.
	 */
	private List<T> list;
	/**
	 * Items picked in the current step. The same object goes to every adapter and is edited by
	 * IZOnSelect, and setAdapter clears it.
	 */
	private List<T> selectList;
	/**
	 * Raw list that each fetch callback clears and refills with its own entity type, then hands to
	 * setAdapter as List<T>.
	 */
	private List tempList;

	private IZOnSelect listener;
	private DNAGameAdapter dnaGameAdapter;

	/**
	 * Set back to 1 when a step starts and replaced by onSelectNext; each new adapter receives it.
	 */
	private int page = 1;
	/**
	 * Set only in setAdapter, so it stays 0 (TAGS_FROM) until the first fetch succeeds, and it is
	 * unchanged after a failed fetch.
	 */
	private int fromFlag;
	private int toFromFlag;
	public static final int MAX_SIZE = 15;

	/**
	 * Comma-joined ids from the tags step (gtagids) and the games step (gameids). Each is empty
	 * when that step was skipped or had no picks. Both are sent with circledna and userdna.
	 */
	private String gtagids;
	private String gameids;

	/**
	 * Passing TAGS_FROM (0) makes the screen swallow back and open MainActivity when the chain
	 * ends.
	 */
	public static void actionLaunch(Context context, int toFromFlag) {
		Intent i = new Intent(context, DNAGameActivity.class);
		i.putExtra("toFromFlag", toFromFlag);
		context.startActivity(i);
	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_dna_game_view);
		// Must run after setContentView so the views exist, and before initViews, which uses them.
		ButterKnife.inject(this);
		initViews();
	}

	/**
	 * 初始化
	 */
	void initViews() {
		// Called by hand so toFromFlag comes from the launch intent, since Android calls
		// onNewIntent only for later intents.
		onNewIntent(getIntent());
		user = (User) QKNApp.INSTANCE.getData("data.user");

		ll_main.setBackgroundResource(R.drawable.v2_slid_bg_icon);

		list = new ArrayList<T>();
		selectList = new ArrayList<T>();
		tempList = new ArrayList<T>();
		// One listener is created here and handed to every adapter built later.
		listener = this.new IZOnSelect();
		mGridView.setNumColumns(3);

		// This dialog is closed by whichever getGtags callback fires.
		isShowDialog(true);
		getGtags();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		toFromFlag = intent.getIntExtra("toFromFlag", TAGS_FROM);
	}

	/**
	 * 获取标签
	 */
	private void getGtags() {
		tv_title.setText(getResources().getString(R.string.dna_game_start));
		tv_content.setText(getResources().getString(
				R.string.select_like_game_tags));
		// On success, including a null or empty page, the grid is rebuilt as the tags step,
		// possibly empty. On error only a toast is shown, and the screen keeps its state.
		CommonApi.getInstance(mContext).tagslist(
				new ResultCallback<Page<Gtags>>() {

					@Override
					public void onException(Result<Page<Gtags>> e) {
						isShowDialog(false);
						MessageToast.showToast(
								getResources().getString(R.string.network_error), Toast.LENGTH_SHORT);
					}

					@Override
					public void onEntitySuccess(Result<Page<Gtags>> entity) {
						isShowDialog(false);
						tempList.clear();
						if (entity.data != null && entity.data.list != null
								&& entity.data.list.size() != 0) {
							tempList.addAll(entity.data.list);

						} 
						setAdapter(tempList, TAGS_FROM);
					}

					@Override
					public void onEntityError(Result<Page<Gtags>> err) {
						isShowDialog(false);
						MessageToast.showToast(err.error_msg, Toast.LENGTH_SHORT);
					}
				});

	}

	/**
	 * 获取游戏
	 */
	private void getGame() {
		tv_title.setText(getResources().getString(R.string.dna_game_start));
		tv_content.setText(getResources()
				.getString(R.string.you_end_games));
		// Same callback pattern as getGtags; success moves fromFlag to GAMES_FROM.
		GamesApi.getInstance(mContext).recommend(0, 20,
				new ResultCallback<Page<Games>>() {

					@Override
					public void onEntitySuccess(Result<Page<Games>> entity) {
						isShowDialog(false);
						tempList.clear();
						if (entity.data != null && entity.data.list != null
								&& entity.data.list.size() != 0) {
							tempList.addAll(entity.data.list);
						} 
						setAdapter(tempList, GAMES_FROM);
					}

					@Override
					public void onEntityError(Result<Page<Games>> err) {
						isShowDialog(false);
						MessageToast.showToast(err.error_msg, Toast.LENGTH_SHORT);
					}

					@Override
					public void onException(Result<Page<Games>> e) {
						isShowDialog(false);
						MessageToast.showToast(
								getResources().getString(R.string.network_error), Toast.LENGTH_SHORT);
					}
				});
	}

	/**
	 * 获取推荐圈子
	 */
	private void getCircle() {
		// From this step on the background changes from the slide image to the DNA image, and it
		// stays that way for the later steps.
		ll_main.setBackgroundResource(R.drawable.v2_dna_bg);
		tv_title.setText(getResources().getString(
				R.string.dna_result_recommend));
		tv_content.setText(getResources().getString(
				R.string.you_like_circle));
		// Either id string may be empty here if the tags or games step was skipped.
		CircleApi.getInstance(mContext).circledna(gtagids, gameids,
				new ResultCallback<Page<Circle>>() {

					@Override
					public void onException(Result<Page<Circle>> e) {
						isShowDialog(false);
						MessageToast.showToast(
								getResources().getString(R.string.network_error), Toast.LENGTH_SHORT);
					}

					@Override
					public void onEntitySuccess(Result<Page<Circle>> entity) {
						isShowDialog(false);
						tempList.clear();
						if (entity.data != null && entity.data.list != null
								&& entity.data.list.size() != 0) {
							tempList.addAll(entity.data.list);
						} 
						setAdapter(tempList, CIRCLE_FROM);
					}

					@Override
					public void onEntityError(Result<Page<Circle>> err) {
						isShowDialog(false);
						MessageToast.showToast(err.error_msg, Toast.LENGTH_SHORT);
					}
				});
	}

	/**
	 * 获取好友
	 */
	private void getFriend() {
		tv_title.setText(getResources().getString(
				R.string.dna_result_recommend));
		tv_content.setText(getResources().getString(
				R.string.you_like_friend));
		UserApi.getInstance(mContext).userdna(gtagids, gameids,
				new ResultCallback<Page<User>>() {

					@Override
					public void onException(Result<Page<User>> e) {
						isShowDialog(false);
						MessageToast.showToast(getResources().getString(R.string.network_error), Toast.LENGTH_SHORT);
					}

					@Override
					public void onEntitySuccess(Result<Page<User>> entity) {
						isShowDialog(false);
						tempList.clear();
						if (entity.data != null && entity.data.list != null
								&& entity.data.list.size() != 0) {
							tempList.addAll(entity.data.list);
						} 
						setAdapter(tempList, FRIEND_FROM);
					}

					@Override
					public void onEntityError(Result<Page<User>> err) {
						isShowDialog(false);
						MessageToast.showToast(err.error_msg, Toast.LENGTH_SHORT);
					}
				});
	}

	/**
	 * 获取信息港优质用户
	 */
	private void getDock() {
		tv_title.setText(getResources().getString(R.string.dna_result_recommend));
		tv_content.setText(getResources().getString(
				R.string.dock_get_games));
		// Last step, so the next button is relabelled; nextJump on DOCK_FROM ends the screen.
		btn_next.setText(getResources().getString(R.string.button_complete_title));
		PublicApi.getInstance(mContext).recommendList(
				new ResultCallback<Page<User>>() {

					@Override
					public void onException(Result<Page<User>> e) {
						isShowDialog(false);
						MessageToast.showToast(
								getResources().getString(R.string.network_error), Toast.LENGTH_SHORT);
					}

					@Override
					public void onEntitySuccess(Result<Page<User>> entity) {
						isShowDialog(false);
						tempList.clear();
						if(entity.data != null && entity.data.list != null && entity.data.list.size() != 0) {
							tempList.addAll(entity.data.list);
						}
						setAdapter(tempList, DOCK_FROM);
					}

					@Override
					public void onEntityError(Result<Page<User>> err) {
						isShowDialog(false);
						MessageToast.showToast(err.error_msg, Toast.LENGTH_SHORT);
					}
				});
	}

	/**
	 * 给adpater赋值
	 * 
	 * @param trmpList
	 * @param flag
	 */
	private void setAdapter(List<T> trmpList, int flag) {
		// Every call starts a fresh step: page returns to 1, earlier picks are dropped, and a new
		// adapter gets the same list and selectList objects that the listener edits.
		page = 1;
		fromFlag = flag;
		list.clear();
		selectList.clear();
		if (trmpList != null && trmpList.size() != 0) {
			list.addAll(trmpList);
		}
		dnaGameAdapter = new DNAGameAdapter<T>(mContext, listener, list,
				fromFlag, 0, page, selectList.size(), toFromFlag, selectList);
		mGridView.setAdapter(dnaGameAdapter);
	}

	/**
	 *  跳过or下一步
	 *  tv_jump:0 btn_next:1
	 */
	@OnClick({R.id.btn_next, R.id.tv_jump})
	void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_jump:
			nextJump(0);
			break;
			
		case R.id.btn_next:
				nextJump(1);
			break;
		default:
			break;
		}
	}

	/**
	 *  0:跳过 1:下一步
	 * @param type
	 */
	private void nextJump(int type) {
		// The dialog is closed by the callbacks of whatever request runs next. On the tags and
		// games steps that is the fetch started by getGame or getCircle.
		isShowDialog(true);
		String id;
		switch (fromFlag) {
		case TAGS_FROM:// 标签: the picked tags (none when skipped) lead to the games step
			// Example: picked tags with ids 3 and 7 give "3,7", while skipping or picking nothing
			// gives "".
			gtagids = type == 0 || selectList.isEmpty() ? "" : getIds(selectList);
			getGame();
			break;
		case GAMES_FROM:// 游戏: tags and games pick the recommended circles
			gameids = type == 0 || selectList.isEmpty() ? "" : getIds(selectList);
			getCircle();
			break;
		case CIRCLE_FROM:// 圈子
			id = "";
			// Skip still sends an id: with circles A and B listed, skip joins A. Next sends
			// getIds(selectList), which is null when nothing is picked.
			if(type == 0 && list.size() != 0) {
				id = ((Circle) list.get(0)).circleid;
			} else if(type == 1) {
				id =  getIds(selectList);
			}
			
			CircleApi.getInstance(mContext).multijoin(id
			, new ResultCallback<Void>() {

				@Override
				public void onException(Result<Void> e) {
					isShowDialog(false);
					MessageToast.showToast(getResources().getString(R.string.network_error), Toast.LENGTH_SHORT);
				}

				@Override
				public void onEntitySuccess(Result<Void> entity) {
					// Join success goes straight to the friends fetch, whose callbacks close the
					// dialog.
					getFriend();
				}

				@Override
				public void onEntityError(Result<Void> err) {
					isShowDialog(false);
					MessageToast.showToast(err.error_msg, Toast.LENGTH_SHORT);
				}
			});
			break;

		case FRIEND_FROM:// 好友
			id = "";
			// Same choice as the circle step: skip follows the first listed user and next follows
			// the picks. On success the chain moves on to getDock.
			if(type == 0 && list.size() != 0) {
				id = ((User) list.get(0)).userid;
			} else if(type == 1) {
				id = getIds(selectList);
			}
			
			FollowApi.getInstance(mContext).multifollowl(id, new ResultCallback<Void>() {
				
				@Override
				public void onException(Result<Void> e) {
					isShowDialog(false);
					MessageToast.showToast(getResources().getString(R.string.network_error), Toast.LENGTH_SHORT);
				}
				
				@Override
				public void onEntitySuccess(Result<Void> entity) {
					getDock();
				}
				
				@Override
				public void onEntityError(Result<Void> err) {
					isShowDialog(false);
					MessageToast.showToast(err.error_msg, Toast.LENGTH_SHORT);
				}
			});
			break;
		case DOCK_FROM:// 信息港
			id = "";
			if(type == 0 && list.size() != 0) {
				id = ((User) list.get(0)).userid;
			} else if(type == 1) {
				id = getIds(selectList);
			}
			
			// TextUtils.isEmpty treats null and "" alike. So an empty list on skip, or no picks on
			// next, ends the screen without a request.
			if (TextUtils.isEmpty(id)) {
				// Only the TAGS_FROM mode opens MainActivity. Other modes just close and return to
				// whatever started this screen.
				if (toFromFlag == TAGS_FROM) {// 标签
					MainActivity.actionLaunch(mContext, 0);
				} 
				finish();
				break;
			}
			PublicApi.getInstance(mContext).follow(id, new ResultCallback<Void>() {

				@Override
				public void onException(Result<Void> e) {
					isShowDialog(false);
					MessageToast.showToast(getResources().getString(R.string.network_error), Toast.LENGTH_SHORT);
				}

				@Override
				public void onEntitySuccess(Result<Void> entity) {
					isShowDialog(false);
					// Same ending as the empty-id path, reached after the follow request succeeds.
					if (toFromFlag == TAGS_FROM) {// 标签
						MainActivity.actionLaunch(mContext, 0);
					} 
					finish();
				}

				@Override
				public void onEntityError(Result<Void> err) {
					isShowDialog(false);
					MessageToast.showToast(err.error_msg, Toast.LENGTH_SHORT);
				}
			});
			break;

		default:
			break;
		}
	}

	/**
	 * 以逗号拼接选中项的id
	 * 
	 * @param list
	 * @return 列表为空时返回null
	 */
	private String getIds(List<T> list) {
		// Appends each id followed by a comma, except after the last. The cast is chosen by
		// fromFlag, so it must match the type of the items passed in. Example: FRIEND_FROM with
		// userids u1 and u2 gives "u1,u2". A fromFlag outside the five steps gives "".
		String ids = "";
		if (list != null && list.size() != 0) {
			for (int i = 0; i < list.size(); i++) {
				if (fromFlag == TAGS_FROM) {// 标签
					if (i < list.size() - 1) {
						ids += ((Gtags) list.get(i)).id + ",";
					} else {
						ids += ((Gtags) list.get(i)).id;
					}
				} else if (fromFlag == GAMES_FROM) {// 游戏
					if (i < list.size() - 1) {
						ids += ((Games) list.get(i)).gameid + ",";
					} else {
						ids += ((Games) list.get(i)).gameid;
					}
				} else if (fromFlag == CIRCLE_FROM) {// 圈子
					if (i < list.size() - 1) {
						ids += ((Circle) list.get(i)).circleid + ",";
					} else {
						ids += ((Circle) list.get(i)).circleid;
					}
				} else if (fromFlag == FRIEND_FROM || fromFlag == DOCK_FROM) {// 好友 or 信息港

					if (i < list.size() - 1) {
						ids += ((User) list.get(i)).userid + ",";
					} else {
						ids += ((User) list.get(i)).userid;
					}
				}
			}
		} else {
			return null;
		}

		return ids;
	}

	/**
	 * Callback the adapter calls when items are tapped. It edits selectList, the same object every
	 * adapter receives.
	 */
	class IZOnSelect implements DNAGameAdapter.IZOnSelectClick<T> {

		@Override
		public void onChecked(T t) {
			selectList.add(t);
		}

		@Override
		public void onUnChecked(T t) {
			// List.remove(Object) drops the first element equal to t, so a duplicate pick would
			// leave one copy behind.
			selectList.remove(t);
		}

		@Override
		public void onSelectNext(int newPage, int currentSize, int selectSize) {
			// Swaps in a new adapter over the same list to show another page, passing the
			// adapter's own size values back in. Unlike setAdapter, this keeps selectList.
			page = newPage;

			dnaGameAdapter = new DNAGameAdapter<T>(mContext, listener,
					list, fromFlag, currentSize, page, selectSize, toFromFlag, selectList);
			mGridView.setAdapter(dnaGameAdapter);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// In TAGS_FROM mode back is consumed, so the chain can be left only through the
			// buttons.
			if (toFromFlag == TAGS_FROM) {
				return true;
			} else {
				return super.onKeyDown(keyCode, event);
			}
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes any dialog still open when the activity goes, such as after finish on the
		// empty-id dock path, where no callback closes it.
		isShowDialog(false);
	}

}
