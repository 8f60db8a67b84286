/*
 * Shows dock messages (`DBGameMessage`) in a list, laying out each row from `type`. Type 1 is a
 * rounded summary only, and type 2 is a rounded image only. Type 4 is a card of title and date,
 * image, summary and a read-more section, each with its own middle or bottom background. Tapping a
 * type 4 row opens its detail page, tapping a type 2 row opens the image viewer, and a long press
 * on any row forwards the view and position to the optional `IonLongClickLinstener`. Binding runs
 * inside a try block that catches errors, so a failed bind still returns the row view.
 */
package com.briveno.qiekenao.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.info.DockDetailPageActivity;
import com.briveno.qiekenao.activity.tribe.ShowImageActivity;
import com.briveno.qiekenao.util.StringUtil;

import common.cache.bitmap.display.BitmapLoader;
import common.database.xmpp.game.DBGameMessage;
import common.support.widget.ArrayAdapter;

import java.util.Date;

/**
 * @description 码头数据适配器
 */
public class DockMsgListAdapter extends ArrayAdapter<DBGameMessage>{

	private static final String TAG = "DockMsgListAdapter";
	private Context context = null;
	/**
	 * Optional. It may be `null`, in which case long presses do nothing beyond returning `false`.
	 */
	private IonLongClickLinstener onLongClickLinstener = null;
	
	public DockMsgListAdapter(Context context,IonLongClickLinstener longClickLinstener) {
		super(context, 0);
		this.context = context;
		this.onLongClickLinstener = longClickLinstener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = (LinearLayout) inflater.inflate(R.layout.activity_dock_list_item, null);
			holder.msgTitle = (TextView) convertView.findViewById(R.id.tv_msg_title);
			holder.msgImage = (ImageView) convertView.findViewById(R.id.iv_msg_image);
			holder.magTime = (TextView) convertView.findViewById(R.id.tv_msg_time);
			holder.msgContent = (TextView) convertView.findViewById(R.id.tv_msg_content);
			
			holder.layoutReadMore = (LinearLayout) convertView.findViewById(R.id.layout_read_more);
			holder.iconContent = (LinearLayout) convertView.findViewById(R.id.layout_icon_content);
			holder.layoutTitle = (LinearLayout) convertView.findViewById(R.id.layout_msg_title);
			holder.layoutContent = (LinearLayout) convertView.findViewById(R.id.layout_msg_content);
			holder.layoutDockImage = (LinearLayout) convertView.findViewById(R.id.layout_dock_image);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The try covers binding and listener setup. An `OutOfMemoryError` from image loading or
		// any other exception is only printed, and the partly bound row is still returned.
		try {
			DBGameMessage message = getItem(position);
			if(message != null){
				if(message.type==1){
					holder.layoutTitle.setVisibility(View.GONE);
					holder.layoutDockImage.setVisibility(View.GONE);
					holder.layoutReadMore.setVisibility(View.GONE);
					// An empty `summary` hides the content block, so a type 1 row can end up with
					// all sections hidden.
					if(TextUtils.isEmpty(message.summary))
						holder.layoutContent.setVisibility(View.GONE);
					else{
						holder.layoutContent.setVisibility(View.VISIBLE);
						holder.msgContent.setText(Html.fromHtml(message.summary));
						// Rounded background because the summary stands alone in this layout,
						// while type 4 uses middle and bottom pieces.
						holder.layoutContent.setBackgroundResource(R.drawable.bg_round_selector);
					}
				}else if(message.type==2){
					holder.layoutTitle.setVisibility(View.GONE);
					holder.layoutContent.setVisibility(View.GONE);
					holder.layoutReadMore.setVisibility(View.GONE);
					holder.layoutDockImage.setVisibility(View.VISIBLE);
					holder.layoutDockImage.setBackgroundResource(R.drawable.bg_round_selector);
					
					holder.msgImage.setVisibility(View.VISIBLE);
					
					// Type 2 shows only the image section, loading `cover` with `default_image` as
					// both the loading and the error picture.
					BitmapLoader.load(message.cover, holder.msgImage,R.drawable.default_image, R.drawable.default_image);
				}else if(message.type==3){
					
				}else if(message.type==4){
					holder.layoutTitle.setVisibility(View.VISIBLE);
					holder.layoutDockImage.setVisibility(View.VISIBLE);
					holder.layoutContent.setVisibility(View.VISIBLE);
					holder.layoutReadMore.setVisibility(View.VISIBLE);
					// The image and content sections get middle backgrounds and read-more gets the
					// bottom one, so the four sections form one card under the title.
					holder.layoutDockImage.setBackgroundResource(R.drawable.bg_middle_selector);
					holder.layoutContent.setBackgroundResource(R.drawable.bg_middle_selector);
					holder.layoutReadMore.setBackgroundResource(R.drawable.bg_bottom_selector);
					holder.msgTitle.setText(message.title);
					// The timestamp is shown as a date only (`yyyy-MM-dd`), without the time of
					// day.
					holder.magTime.setText(StringUtil.getFormattTime("yyyy-MM-dd",new Date(message.timestamp)));
					holder.msgContent.setText(Html.fromHtml(message.summary));
					
					// Here the error picture is the default user icon, unlike type 2 where both
					// pictures are `default_image`.
					BitmapLoader.load(message.cover, holder.msgImage,R.drawable.default_image, R.drawable.default_user_icon);
				}
				
			}
			
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only types 4 and 2 react to a tap. Type 4 passes the message `id` and
					// `nickname` to the detail page, and type 2 passes `cover` to the image
					// viewer.
					if(message.type == 4 ){
						DockDetailPageActivity.actionLaunch(context, message.id, message.nickname, 0);
					}else if(message.type == 2){
						ShowImageActivity.actionLaunch(context, message.cover, "", false, "no");
					}
				}
			});
			
			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View arg0) {
					if(onLongClickLinstener != null){
						// The adapter position is passed, so the listener can look up the item
						// itself. Returning `false` leaves the long press unconsumed.
						onLongClickLinstener.onLongClick(arg0, position);
					}
					return false;
				}
			});
			
		} catch (OutOfMemoryError er) {
			 // Asks the runtime to collect garbage after an out-of-memory error during binding,
			 // then prints the error and returns the row as it stands.
			 System.gc();  
			 er.printStackTrace();
		}catch (Exception e) {
			 e.printStackTrace();
		}
		
		return convertView;
	}

	/**
	 * Caches the row's sections and views. It is stored as the view tag so recycled rows skip
	 * `findViewById`.
	 */
	class ViewHolder {

		LinearLayout layoutTitle,layoutContent,layoutDockImage,layoutReadMore;
		LinearLayout iconContent;
		TextView msgTitle;
		ImageView msgImage;
		TextView magTime;
		TextView msgContent;
	}
	
	/**
	 * Receives the long-pressed view and the adapter position of its item.
	 */
	public interface IonLongClickLinstener{
		public void onLongClick(View v,int paramInt);
	}
}
