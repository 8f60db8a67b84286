/*
 * Turns comment, reply and feed-title strings into styled SpannableStringBuilder text for Android
 * text views. Every builder except textChangeNumColor scans its text with the same bracket pattern
 * and looks each match up in the shared static facesMap, replacing known tokens with shrunk
 * ImageSpans and leaving unknown bracketed text as typed. The comment builders first append fixed
 * suffixes (spaces, a formatted time, a "[删除]" token). They then place color spans and
 * NoLineClickSpan callbacks at offsets computed from those suffix lengths and from nickname
 * lengths, so callers must pass text laid out to match. Taps are forwarded to the DynamicListener
 * each caller supplies.
 */
package com.briveno.qiekenao.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;

import com.briveno.qiekenao.R;
import com.briveno.qknbasic.api.entity.Comment;
import com.briveno.qknbasic.api.entity.Feed;
import com.briveno.qknbasic.api.entity.User;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Description 加载表情的工具类 */
public class FaceUtil {

    /**
     * Maps a full bracketed token, brackets included, to a drawable resource ID; a regex match is
     * looked up exactly as found, so a token missing here is shown as plain text.
     */
    public static Map<String, Integer> facesMap = new HashMap<String, Integer>();

    /** 往facesMap存储表情数据 */
    static {
        // Filled once when the class loads, before any builder can run, so every method sees the
        // complete table.
        facesMap.put("[哈哈]", R.drawable.face1);
        facesMap.put("[微笑]", R.drawable.face2);
        facesMap.put("[可爱]", R.drawable.face3);
        facesMap.put("[调皮]", R.drawable.face4);
        facesMap.put("[闭嘴]", R.drawable.face5);
        facesMap.put("[汗]", R.drawable.face6);
        facesMap.put("[难过]", R.drawable.face7);
        facesMap.put("[偷笑]", R.drawable.face8);
        facesMap.put("[吐]", R.drawable.face9);
        facesMap.put("[亲]", R.drawable.face10);
        facesMap.put("[发呆]", R.drawable.face11);
        facesMap.put("[酷]", R.drawable.face12);
        facesMap.put("[可怜]", R.drawable.face13);
        facesMap.put("[哭]", R.drawable.face14);
        facesMap.put("[右哼哼]", R.drawable.face15);
        facesMap.put("[左哼哼]", R.drawable.face16);
        facesMap.put("[PM2.5]", R.drawable.face17);
        facesMap.put("[鼓掌]", R.drawable.face18);
        facesMap.put("[惊讶]", R.drawable.face19);
        facesMap.put("[大叔]", R.drawable.face20);
        facesMap.put("[吻]", R.drawable.face21);
        facesMap.put("[戴眼镜]", R.drawable.face22);
        facesMap.put("[狠狠的]", R.drawable.face23);
        facesMap.put("[色]", R.drawable.face24);
        facesMap.put("[流鼻血]", R.drawable.face25);
        facesMap.put("[困]", R.drawable.face26);
        facesMap.put("[包]", R.drawable.face27);
        facesMap.put("[扮鬼脸]", R.drawable.face28);
        facesMap.put("[发财]", R.drawable.face29);
        facesMap.put("[馋嘴]", R.drawable.face30);
        facesMap.put("[阴险]", R.drawable.face31);
        facesMap.put("[晕]", R.drawable.face32);
        facesMap.put("[抠鼻]", R.drawable.face33);
        facesMap.put("[上吊]", R.drawable.face34);
        facesMap.put("[耶]", R.drawable.face35);
        facesMap.put("[赞]", R.drawable.face36);
        facesMap.put("[衰]", R.drawable.face37);
        facesMap.put("[浮云]", R.drawable.face38);
        facesMap.put("[玫瑰花]", R.drawable.face39);
        facesMap.put("[火]", R.drawable.face40);
        facesMap.put("[神马]", R.drawable.face41);
        facesMap.put("[心]", R.drawable.face42);
        facesMap.put("[心碎]", R.drawable.face43);
        facesMap.put("[雨伞]", R.drawable.face44);
        facesMap.put("[下雨]", R.drawable.face45);
        facesMap.put("[闪电]", R.drawable.face46);
        facesMap.put("[蜗牛]", R.drawable.face47);
        facesMap.put("[风扇]", R.drawable.face48);
        facesMap.put("[米饭]", R.drawable.face49);
        facesMap.put("[煎蛋]", R.drawable.face50);
        facesMap.put("[甜甜圈]", R.drawable.face51);
        facesMap.put("[生日蛋糕]", R.drawable.face52);
        facesMap.put("[苹果]", R.drawable.face53);
        facesMap.put("[鸭梨]", R.drawable.face54);
        facesMap.put("[冰激凌]", R.drawable.face55);
        facesMap.put("[棒棒糖]", R.drawable.face56);
        facesMap.put("[皇冠]", R.drawable.face57);
        facesMap.put("[灯泡]", R.drawable.face58);
        facesMap.put("[蜡烛]", R.drawable.face59);
        facesMap.put("[UFO]", R.drawable.face60);
        facesMap.put("[炸弹]", R.drawable.face61);
        facesMap.put("[刀]", R.drawable.face62);
        facesMap.put("[太阳]", R.drawable.face63);
        facesMap.put("[礼物]", R.drawable.face64);
        facesMap.put("[啤酒]", R.drawable.face65);
        facesMap.put("[药丸]", R.drawable.face66);
        facesMap.put("[西瓜]", R.drawable.face67);
        facesMap.put("[雪人]", R.drawable.face68);
        facesMap.put("[晚安]", R.drawable.face69);
        facesMap.put("[大便]", R.drawable.face70);
        // The delete token that the comment builders append, so the delete control renders as this
        // icon through the same lookup as emoji.
        facesMap.put("[删除]", R.drawable.delete_comm_or_reply);
        // Tag tokens that textAddFaceTitle inserts ahead of a feed title; they become images by
        // the same lookup as emoji.
        facesMap.put("[v2_raiders_icon]", R.drawable.v2_raiders_icon);
        facesMap.put("[v2_ask_icon]", R.drawable.v2_ask_icon);
        facesMap.put("[v2_irrigation_icon]", R.drawable.v2_irrigation_icon);
        facesMap.put("[v2_recommend_icon]", R.drawable.v2_recommend_icon);
        facesMap.put("[v2_good_icon]", R.drawable.v2_good_icon);
        facesMap.put("[v2_top_icon]", R.drawable.v2_top_icon);
    }

    /** 利用正则表达式把带转义字符的string与上drawable中的图片 */
    public static SpannableStringBuilder textAddFace(Context mContext, String content) {
        // An empty or null input yields an empty builder without touching the pattern or mContext,
        // and mContext's resources are only read when a known token is found.
        SpannableStringBuilder ss;
        if (TextUtils.isEmpty(content)) {
            ss = new SpannableStringBuilder("");
        } else {
            ss = new SpannableStringBuilder(content);
            // The pattern matches an opening '[' through the nearest following ']' on the same
            // line: the CJK-range part cannot consume ']' and the lazy '.*?' stops at the first
            // one. For "ok[哈哈]!" the single match is "[哈哈]" at 2..6, and "[PM2.5]" matches too
            // because '.' accepts any character.
            String regex = "(\\[[\u4E00-\u9FFF]*.*?\\])";
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(content);
            while (matcher.find()) {
                // Matches not in facesMap return null and are skipped, leaving ordinary bracketed
                // text untouched.
                Integer faceDrawableIds = facesMap.get(matcher.group());
                if (faceDrawableIds != null) {
                    Drawable d = mContext.getResources().getDrawable(faceDrawableIds);
                    // Each image is drawn 10 pixels narrower and 10 pixels shorter than its
                    // intrinsic size; a 48x48 drawable gets bounds 0,0,38,38.
                    d.setBounds(0, 0, d.getIntrinsicWidth() - 10,
                        d.getIntrinsicHeight() - 10);
                    // The image replaces the whole token's characters on screen, while the
                    // underlying string keeps the token text.
                    ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
                    // With exclusive-exclusive flags, text later inserted at either edge of the
                    // token is not absorbed into the image span.
                    ss.setSpan(span, matcher.start(), matcher.end(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return ss;
    }

    /** 新鲜事标题按类型加入表情和标签 */
    public static SpannableStringBuilder textAddFaceTitle(Context mContext, Feed mFeed) {
        // Builds a prefix from the feed's flags and type, appends the title, then renders tokens.
        // For sysid 2, good_flag 1, top_flag 2 and title "Hi" the text is "[v2_raiders_icon]
        // [v2_good_icon] [v2_top_icon]【攻略】Hi", with the three tokens shown as images.
        StringBuilder sb = new StringBuilder();
        // 判断类型加入表情
        switch (mFeed.sysid) {
        case 2:
            sb.append("[v2_raiders_icon]");
            break;
        case 3:
            sb.append("[v2_ask_icon]");
            break;
        case 4:
            sb.append("[v2_irrigation_icon]");
            break;
        case 5:
            sb.append("[v2_recommend_icon]");
            break;
        }
        // Only a value of exactly 1 adds the good icon, whereas any positive top_flag adds the top
        // icon.
        if (mFeed.good_flag == 1) {
            sb.append(" [v2_good_icon]");
        }
        if (mFeed.top_flag > 0) {
            sb.append(" [v2_top_icon]");
        }
        // 判断类型加入标题
        switch (mFeed.sysid) {
        case 2:
            // The labels use full-width 【】 brackets, which the ASCII '[' in the pattern never
            // matches, so they stay visible text.
            sb.append("【攻略】");
            break;
        case 3:
            sb.append("【问答】");
            break;
        case 4:
            sb.append("【灌水】");
            break;
        case 5:
            sb.append("【推荐】");
            break;
        }
        sb.append(mFeed.title);
        SpannableStringBuilder ss = new SpannableStringBuilder(sb);
        String regex = "(\\[[\u4E00-\u9FFF]*.*?\\])";
        Pattern pattern = Pattern.compile(regex);
        // Offsets found in sb line up with ss because ss was built from the same characters.
        Matcher matcher = pattern.matcher(sb);
        while (matcher.find()) {
            Integer faceDrawableIds = facesMap.get(matcher.group());
            if (faceDrawableIds != null) {
                Drawable d = mContext.getResources().getDrawable(faceDrawableIds);
                d.setBounds(0, 0, d.getIntrinsicWidth() - 10,
                    d.getIntrinsicHeight() - 10);
                ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
                ss.setSpan(span, matcher.start(), matcher.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return ss;
    }

    /**
     * commentReply:(评论内容加入表情，整段点击回复).<br/>
     */
    public static SpannableStringBuilder commentReply(final Context mContext,
            final String content, final int postPosition, final DynamicListener callBack) {
        // Renders emoji, then makes the entire text one tap target reporting postPosition.
        SpannableStringBuilder ss = new SpannableStringBuilder(content);
        String regex = "(\\[[\u4E00-\u9FFF]*.*?\\])";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(content);
        while (matcher.find()) {
            Integer faceDrawableIds = facesMap.get(matcher.group());
            if (faceDrawableIds != null) {
                Drawable d = mContext.getResources().getDrawable(faceDrawableIds);
                d.setBounds(0, 0, d.getIntrinsicWidth() - 10,
                    d.getIntrinsicHeight() - 10);
                ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
                ss.setSpan(span, matcher.start(), matcher.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        // The click span covers 0..content.length, so tapping an emoji image also triggers the
        // reply callback.
        ss.setSpan(new NoLineClickSpan(content) {

            @Override
            public void onClick(View widget) {
                callBack.commReplyClick(postPosition);
            }

        }, 0, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /**
     * commentAddDelPic:(评论内容加入表情和删除图标，内容点击回复，删除图标点击删除).<br/>
     */
    public static SpannableStringBuilder commentAddDelPic(final Context mContext,
            String body, final int postPosition, final DynamicListener callBack) {
        // The body gets two trailing spaces, then five more spaces and the delete token. For body
        // "hi", content is "hi  " (length 4) and delText is length 13, so taps on 0..4 reply and
        // taps on 4..13 delete. A null body becomes "null  " by string concatenation.
        String content = body + "  ";
        String delText = content + "     [删除]";
        SpannableStringBuilder ss = new SpannableStringBuilder(delText);
        String regex = "(\\[[\u4E00-\u9FFF]*.*?\\])";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(delText);
        while (matcher.find()) {
            Integer faceDrawableIds = facesMap.get(matcher.group());
            if (faceDrawableIds != null) {
                Drawable d = mContext.getResources().getDrawable(faceDrawableIds);
                d.setBounds(0, 0, d.getIntrinsicWidth() - 10,
                    d.getIntrinsicHeight() - 10);
                ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
                ss.setSpan(span, matcher.start(), matcher.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        // The reply span ends where content ends, so it never overlaps the delete region.
        ss.setSpan(new NoLineClickSpan(content) {

            @Override
            public void onClick(View widget) {
                callBack.commReplyClick(postPosition);
            }
        }, 0, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The delete span starts right after content and includes the five spaces before the icon,
        // widening the tap area.
        ss.setSpan(new NoLineClickSpan(delText) {

            @Override
            public void onClick(View widget) {
                callBack.commentDelClick(postPosition);
            }

        }, content.length(), delText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /** 给文本里面带转义字符的string与上drawable图片，昵称和回复的人高亮，正文另一种颜色 */
    public static SpannableStringBuilder textAddFaceLightColor(Context mContext,
            String content, int highLightColor, int generatorColor, int nickNameLong,
            int ReplyNameLong) {
        // Emoji are rendered first, then the first nickNameLong characters get highlightColor and
        // the rest generatorColor. Color resource IDs are resolved through mContext, and both
        // lengths must fit inside content or setSpan rejects the range.
        SpannableStringBuilder ss = new SpannableStringBuilder(content);
        // 正则表达式
        String regex = "(\\[[\u4E00-\u9FFF]*.*?\\])";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(content);
        // 匹配并加入图片
        while (matcher.find()) {
            Integer faceDrawableIds = facesMap.get(matcher.group());
            if (faceDrawableIds != null) {
                Drawable d = mContext.getResources().getDrawable(faceDrawableIds);
                d.setBounds(0, 0, d.getIntrinsicWidth() - 10,
                    d.getIntrinsicHeight() - 10);
                ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
                ss.setSpan(span, matcher.start(), matcher.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        // 处理颜色
        // 设置昵称颜色
        ForegroundColorSpan nickNameColorSpan = new ForegroundColorSpan(mContext
                .getResources().getColor(highLightColor));
        // Colors 0..nickNameLong; a value of 0 gives an empty span.
        ss.setSpan(nickNameColorSpan, 0, nickNameLong, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 设置正文颜色
        ForegroundColorSpan nickNameColorSpan2 = new ForegroundColorSpan(mContext
                .getResources().getColor(generatorColor));
        // Covers everything after the nickname; the reply-name branch below layers further color
        // spans over parts of this same range.
        ss.setSpan(nickNameColorSpan2, nickNameLong, content.length(),
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 设置回复的人的颜色
        if (ReplyNameLong != -1) {
            // 设置正文颜色
            ForegroundColorSpan nickNameColorSpan3 = new ForegroundColorSpan(mContext
                    .getResources().getColor(generatorColor));
            // A ReplyNameLong of -1 means there is no reply target. Otherwise the text is read as
            // nickname, two characters, reply name, body. For nickNameLong 3 and ReplyNameLong 4
            // this gives body color at 3..5, highlight at 5..9 and body color again from 9 to the
            // end.
            ss.setSpan(nickNameColorSpan3, nickNameLong, nickNameLong + 2,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // 设置昵称颜色
            ForegroundColorSpan replyNameColorSpan = new ForegroundColorSpan(mContext
                    .getResources().getColor(highLightColor));
            // Requires nickNameLong + 2 + ReplyNameLong to be no greater than content.length.
            ss.setSpan(replyNameColorSpan, nickNameLong + 2, nickNameLong + 2
                + ReplyNameLong, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // 设置正文颜色
            ForegroundColorSpan nickNameColorSpan4 = new ForegroundColorSpan(mContext
                    .getResources().getColor(generatorColor));
            ss.setSpan(nickNameColorSpan4, nickNameLong + 2 + ReplyNameLong,
                content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ss;
    }

    /**
     * textAddNickAndReplyDelClick:(水球评论回复显示且评论和回复都有人点击，回复删除点击).<br/>
     */
    public static SpannableStringBuilder textAddNickAndReplyDelClick(
            final Context mContext, final String content, final Comment comment,
            int highLightColor, final DynamicListener callBack, final String postid,
            final int postPosition, final int commPosition) {
        // content must begin with the commenter's nickname, followed two characters later by the
        // replied-to nickname. Two spaces and the formatted add time are appended, then five
        // spaces and the delete token. With content length 20 and a 5-character time, replyContent
        // is 27 and delText 36; the date is gray at 20..27, reply taps cover nickname end..27 and
        // delete taps cover 27..36.
        String replyContent = content + "  "
                + StringUtil.fixTimeFormateFromYMD(comment.raw_add_time);
        String delText = replyContent + "     [删除]";
        final User userinfo = comment.userinfo;
        final User replayuser = comment.replayuser;
        // comment.userinfo, comment.replayuser and both nicknames are dereferenced directly, so
        // all must be non-null.
        int nickNameLong = userinfo.nickname.length();
        SpannableStringBuilder ss = new SpannableStringBuilder(delText);
        String regex = "(\\[[\u4E00-\u9FFF]*.*?\\])";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(delText);
        while (matcher.find()) {
            Integer faceDrawableIds = facesMap.get(matcher.group());
            if (faceDrawableIds != null) {
                Drawable d = mContext.getResources().getDrawable(faceDrawableIds);
                d.setBounds(0, 0, d.getIntrinsicWidth() - 10,
                    d.getIntrinsicHeight() - 10);
                ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
                ss.setSpan(span, matcher.start(), matcher.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        // 处理颜色
        // 设置昵称颜色
        ForegroundColorSpan nickNameColorSpan = new ForegroundColorSpan(mContext
                .getResources().getColor(highLightColor));
        ss.setSpan(nickNameColorSpan, 0, nickNameLong, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 设置昵称点击
        ss.setSpan(new NoLineClickSpan(delText) {

            @Override
            public void onClick(View widget) {
                // The commenter's nickname is both highlighted and clickable, reporting that
                // user's id.
                callBack.comNickClick(userinfo.userid);
            }
        }, 0, nickNameLong, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 设置回复的人的颜色
        ForegroundColorSpan nickNameColorSpan2 = new ForegroundColorSpan(mContext
                .getResources().getColor(highLightColor));
        // Assumes the replied-to nickname starts exactly two characters after the commenter's
        // nickname.
        ss.setSpan(nickNameColorSpan2, nickNameLong + 2, nickNameLong + 2
                + replayuser.nickname.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 设置回复的人的点击
        ss.setSpan(new NoLineClickSpan(delText) {

            @Override
            public void onClick(View widget) {
                // Tapping the replied-to name reports replayuser's id rather than the commenter's.
                callBack.comReplNickClick(replayuser.userid);
            }
        }, nickNameLong + 2, nickNameLong + 2 + replayuser.nickname.length(),
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 设置回复点击事件
        ss.setSpan(new NoLineClickSpan(content) {

            @Override
            public void onClick(View widget) {
                // This span runs from the end of the commenter's nickname through the date, so it
                // overlaps the replied-to name range. It passes the commenter's nickname and ids
                // so a new reply targets this comment.
                callBack.replyToReplyClick(postPosition, userinfo.nickname, postid,
                    comment.id, userinfo.userid);
            }
        }, nickNameLong, replyContent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 设置日期颜色
        ss.setSpan(
            new ForegroundColorSpan(mContext.getResources().getColor(R.color.gray)),
            content.length(), replyContent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 设置删除点击事件
        ss.setSpan(new NoLineClickSpan(delText) {

            @Override
            public void onClick(View widget) {
                // Delete taps cover the five spaces and the delete icon after the date and report
                // the comment id with both list positions.
                callBack.replyToReplyDel(comment.id, postPosition, commPosition);
            }
        }, replyContent.length(), delText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /**
     * textAddNickDelClick:(加入昵称，日期显示，删除按钮显示，删除点击，评论昵称点击).<br/>
     */
    public static SpannableStringBuilder textAddNickDelClick(final Context mContext,
            final String content, final Comment comment, int highLightColor,
            final DynamicListener callBack, final String postid,
            final int postPosition, final int commPosition) {
        // Same layout as textAddNickAndReplyDelClick, but with four spaces before the time and no
        // replied-to user. For content "Ann: ok" (7) with nickname "Ann" and a 6-character time,
        // replyContent is 17 and delText 26: highlight at 0..3, reply at 3..17, gray at 7..17 and
        // delete at 17..26.
        String replyContent = content + "    "
                + StringUtil.fixTimeFormateFromYMD(comment.raw_add_time);
        String delText = replyContent + "     [删除]";
        final User userinfo = comment.userinfo;
        // comment.userinfo and its nickname must be non-null, and content must start with that
        // nickname for the highlight to land on it.
        int nickNameLong = userinfo.nickname.length();
        SpannableStringBuilder ss = new SpannableStringBuilder(delText);
        String regex = "(\\[[\u4E00-\u9FFF]*.*?\\])";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(delText);
        while (matcher.find()) {
            Integer faceDrawableIds = facesMap.get(matcher.group());
            if (faceDrawableIds != null) {
                Drawable d = mContext.getResources().getDrawable(faceDrawableIds);
                d.setBounds(0, 0, d.getIntrinsicWidth() - 10,
                    d.getIntrinsicHeight() - 10);
                ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
                ss.setSpan(span, matcher.start(), matcher.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        // 处理颜色
        // 设置昵称颜色
        ForegroundColorSpan nickNameColorSpan = new ForegroundColorSpan(mContext
                .getResources().getColor(highLightColor));
        ss.setSpan(nickNameColorSpan, 0, nickNameLong, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 设置昵称点击
        ss.setSpan(new NoLineClickSpan(delText) {

            @Override
            public void onClick(View widget) {
                // The highlighted nickname range is also the profile tap target, reporting the
                // commenter's id.
                callBack.comNickClick(userinfo.userid);
            }
        }, 0, nickNameLong, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 设置回复点击事件
        ss.setSpan(new NoLineClickSpan(content) {

            @Override
            public void onClick(View widget) {
                // Starts at the end of the nickname, so nickname taps and reply taps never share
                // characters.
                callBack.replyToReplyClick(postPosition, userinfo.nickname, postid,
                    comment.id, userinfo.userid);
            }
        }, nickNameLong, replyContent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 设置日期颜色
        ss.setSpan(
            new ForegroundColorSpan(mContext.getResources().getColor(R.color.gray)),
            content.length(), replyContent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 设置删除点击事件
        ss.setSpan(new NoLineClickSpan(delText) {

            @Override
            public void onClick(View widget) {
                // Delete taps cover everything after the date, including the five padding spaces.
                callBack.replyToReplyDel(comment.id, postPosition, commPosition);
            }
        }, replyContent.length(), delText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /** textAddNickClick:(加入昵称，日期显示，回复点击，点击昵称).<br/> */
    public static SpannableStringBuilder textAddNickClick(final Context mContext,
            final String content, final Comment comment, int highLightColor,
            final DynamicListener callBack, final String postid,
            final int postPosition, final int commPosition) {
        // Like textAddNickDelClick without the delete suffix: four spaces and the formatted time
        // are appended, and the pattern runs over that longer string.
        String replyContent = content + "    "
                + StringUtil.fixTimeFormateFromYMD(comment.raw_add_time);
        final User userinfo = comment.userinfo;
        // The nickname length sets both the highlight end and the start of the reply tap region.
        int nickNameLong = userinfo.nickname.length();
        SpannableStringBuilder ss = new SpannableStringBuilder(replyContent);
        String regex = "(\\[[\u4E00-\u9FFF]*.*?\\])";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(replyContent);
        while (matcher.find()) {
            Integer faceDrawableIds = facesMap.get(matcher.group());
            if (faceDrawableIds != null) {
                Drawable d = mContext.getResources().getDrawable(faceDrawableIds);
                d.setBounds(0, 0, d.getIntrinsicWidth() - 10,
                    d.getIntrinsicHeight() - 10);
                ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
                ss.setSpan(span, matcher.start(), matcher.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        // 处理颜色
        // 设置昵称颜色
        ForegroundColorSpan nickNameColorSpan = new ForegroundColorSpan(mContext
                .getResources().getColor(highLightColor));
        ss.setSpan(nickNameColorSpan, 0, nickNameLong, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 设置昵称点击
        ss.setSpan(new NoLineClickSpan(replyContent) {

            @Override
            public void onClick(View widget) {
                // Nickname taps report the commenter's user id.
                callBack.comNickClick(userinfo.userid);
            }
        }, 0, nickNameLong, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 设置日期颜色
        ss.setSpan(
            new ForegroundColorSpan(mContext.getResources().getColor(R.color.gray)),
            content.length(), replyContent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 设置回复点击事件
        ss.setSpan(new NoLineClickSpan(replyContent) {

            @Override
            public void onClick(View widget) {
                // The reply tap region runs from the end of the nickname through the date to the
                // end of the text.
                callBack.replyToReplyClick(postPosition, userinfo.nickname, postid,
                    comment.id, userinfo.userid);
            }
        }, nickNameLong, replyContent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /**
     * textAddNickAndReplyClick:(水球的评论的评论昵称点击，评论昵称点击).<br/>
     */
    public static SpannableStringBuilder textAddNickAndReplyClick(
            final Context mContext, final String content, final Comment comment,
            int highLightColor, final DynamicListener callBack, final String postid,
            final int postPosition) {
        // Reply-to-reply display without a delete control: four spaces and the formatted time
        // follow content, which must start with the commenter's nickname and hold the replied-to
        // nickname two characters later.
        String replyContent = content + "    "
                + StringUtil.fixTimeFormateFromYMD(comment.raw_add_time);
        final User userinfo = comment.userinfo;
        final User replayuser = comment.replayuser;
        int nickNameLong = userinfo.nickname.length();
        // Both users and both nicknames must be non-null because their lengths are read here.
        int replyNicknameLong = replayuser.nickname.length();
        SpannableStringBuilder ss = new SpannableStringBuilder(replyContent);
        String regex = "(\\[[\u4E00-\u9FFF]*.*?\\])";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(replyContent);
        while (matcher.find()) {
            Integer faceDrawableIds = facesMap.get(matcher.group());
            if (faceDrawableIds != null) {
                Drawable d = mContext.getResources().getDrawable(faceDrawableIds);
                d.setBounds(0, 0, d.getIntrinsicWidth() - 10,
                    d.getIntrinsicHeight() - 10);
                ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
                ss.setSpan(span, matcher.start(), matcher.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        // 处理颜色
        // 设置昵称颜色
        ForegroundColorSpan nickNameColorSpan = new ForegroundColorSpan(mContext
                .getResources().getColor(highLightColor));
        ss.setSpan(nickNameColorSpan, 0, nickNameLong, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 设置昵称点击
        ss.setSpan(new NoLineClickSpan(replyContent) {

            @Override
            public void onClick(View widget) {
                callBack.comNickClick(userinfo.userid);
            }
        }, 0, nickNameLong, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 设置回复的人的颜色
        ForegroundColorSpan nickNameColorSpan2 = new ForegroundColorSpan(mContext
                .getResources().getColor(highLightColor));
        // For a commenter nickname of 3 characters and a replied-to nickname of 4, this colors
        // 5..9.
        ss.setSpan(nickNameColorSpan2, nickNameLong + 2, nickNameLong + 2
                + replyNicknameLong, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 设置回复的人的点击
        ss.setSpan(new NoLineClickSpan(replyContent) {

            @Override
            public void onClick(View widget) {
                // The replied-to name sits inside the reply tap range set below, so a tap there
                // lands in two clickable spans.
                callBack.comReplNickClick(replayuser.userid);
            }
        }, nickNameLong + 2, nickNameLong + 2 + replyNicknameLong,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 设置日期颜色
        ss.setSpan(
            new ForegroundColorSpan(mContext.getResources().getColor(R.color.gray)),
            content.length(), replyContent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 设置回复点击事件
        ss.setSpan(new NoLineClickSpan(replyContent) {

            @Override
            public void onClick(View widget) {
                // Reply taps pass the commenter's nickname and ids together with postid and this
                // comment's id.
                callBack.replyToReplyClick(postPosition, userinfo.nickname, postid,
                    comment.id, userinfo.userid);
            }
        }, nickNameLong, replyContent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /** 数字颜色不同，有格式化字符串 **/
    public static SpannableStringBuilder textChangeNumColor(Context mContext,
            int highLightColor, String content, int num) {
        // content is a format string taking one integer. For "共%d条" and 12 the result is "共12条",
        // "12" is found at 1, and 1..3 is highlighted.
        content = String.format(content, num);
        final int[] index = new int[1];
        String txt = num + "";
        int txtLength = String.valueOf(txt).length();
        // Only the first occurrence of the digits is colored, so digits earlier in the text that
        // equal the number take the color instead. If the formatted text lacks the plain decimal
        // form, indexOf returns -1 and the span range falls outside the text.
        index[0] = content.indexOf(txt);
        SpannableStringBuilder style = new SpannableStringBuilder(content);
        // The length counts every character of the decimal form, so -5 colors two characters.
        style.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(
                highLightColor)), index[0], index[0] + txtLength,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return style;
    }

    /**
     * ClickableSpan:(处理点击但是没有下划线显示原有颜色).<br/>
     */
    static class NoLineClickSpan extends ClickableSpan {
        /**
         * Holds the string each builder passes in; shown code only assigns it.
         */
        String text;

        /**
         * Every instance in this class is created as an anonymous subclass that overrides onClick.
         */
        public NoLineClickSpan(String text) {
            super();
            this.text = text;
        }

        /**
         * Does nothing by itself; the builders' anonymous subclasses supply the callback.
         */
        @Override
        public void onClick(View widget) {

        }

        /**
         * Does not call the ClickableSpan default, so the link color and underline are never
         * applied. The clickable text keeps the color from any ForegroundColorSpan or the view's
         * paint, with underline explicitly off.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
        }
    }
}
