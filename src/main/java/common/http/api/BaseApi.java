/*
 * Keeps one shared table that maps code strings to message text, and hands form posts, multipart
 * uploads and downloads to a LoopjRestClient owned by each instance. Each constructor call builds
 * its client from the given context, then replaces the static error_detail map with a new one and
 * fills it. The table is therefore null until the first instance exists, and it is rebuilt
 * whenever any subclass instance is created. Subclasses build a parameter map and a response Type,
 * then call Post, PostMult or PostDownload, which pass the work and the listener to the client
 * unchanged.
 */
package common.http.api;

import android.content.Context;

import common.http.IApiProCallback;
import common.http.LoopjRestClient;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;

public class BaseApi {
	protected final static String TAG = BaseApi.class.getSimpleName();
	/**
	 * Static, so all instances and subclasses share it. Each constructor swaps in a freshly filled
	 * map, so a reference saved before that keeps pointing to the old table.
	 */
	public static HashMap<String, String> error_detail = null;
	private LoopjRestClient mLoopjRestClient = null;
	protected Context mContext = null;
	
	public BaseApi(Context context){
		mContext = context;
		// Every request helper below goes through this client, so it has to be set before any of
		// them is called.
		mLoopjRestClient = new LoopjRestClient(context);
		// The map must exist before addErrorMsgToMap runs; put on a null map would throw
		// NullPointerException.
		error_detail = new HashMap<String, String>();
		addErrorMsgToMap();
	}
	
	/**
	 * Fills error_detail with fixed code-to-text pairs. HashMap.put replaces the value of an
	 * existing key, so a code entered twice keeps the later text; 20027 and 97014 are each put
	 * twice with identical text. A lookup with a code not listed here gets null from get.
	 */
	private void addErrorMsgToMap() {
		error_detail.put("99999", "服务器繁忙!");

		error_detail.put("10000", "缺少参数");
		error_detail.put("10001", "参数长度错误");
		error_detail.put("10002", "用户名或密码错误");
		error_detail.put("10003", "昵称已经存在");
		error_detail.put("10004", "参数错误");
		error_detail.put("10005", "参数错误");
		error_detail.put("10006", "拒绝访问");
		error_detail.put("10007", "不支持该操作");
		error_detail.put("10008", "参数错误");
		error_detail.put("10009", "参数错误");
		error_detail.put("10010", "参数错误");
		error_detail.put("10011", "参数错误");
		error_detail.put("10012", "参数错误");
		error_detail.put("10100", "参数错误");
		error_detail.put("10200", "参数错误");
		error_detail.put("10201", "参数错误");
		error_detail.put("10202", "访问令牌过期");

		error_detail.put("11001", "缺少参数");

		error_detail.put("20001", "参数错误");
		error_detail.put("20027", "短信数量超过限制 ");
		error_detail.put("20024", "手机格式不正确 ");
		error_detail.put("20013", "手机号不能为空 ");
		error_detail.put("20028", "类型不能为空 ");

		error_detail.put("21002", "昵称长度必须在4-30个字符");
		error_detail.put("21003", "账号格式不正确 ");
		error_detail.put("21004", "用户名或密码错误 ");
		error_detail.put("21005", "验证码错误");
		error_detail.put("21006", "发送失败 ");

		error_detail.put("22001", "用户ID和用户昵称只能传一个 ");
		error_detail.put("22002", "没有找到用户 ");
		error_detail.put("22003", "邮箱格式不正确 ");
		error_detail.put("22004", "昵称不能为纯数字 ");
		error_detail.put("22005", "昵称长度在4-30,并不能包含非法字符 ");
		error_detail.put("22006", "手机格式不正确 ");
		error_detail.put("22007", "账号格式不正确 ");
		error_detail.put("22008", "手机号已被绑定 ");
		error_detail.put("22009", "账号已经绑定了手机号 ");

		error_detail.put("22011", "昵称长度必须在4-30个字符");
		error_detail.put("22012", "昵称包含非法字符");
		error_detail.put("22013", "该昵称已存在");
		error_detail.put("22020", "密码不能为空");
		error_detail.put("22021", "密码长度必须是6-16位");
		error_detail.put("20027", "短信数量超过限制 ");

		error_detail.put("22030", "邮箱不能为空");
		error_detail.put("22031", "该邮箱已经存在");
		error_detail.put("22032", "邮箱格式不正确");
		error_detail.put("22033", "邮箱长度最多50位");
		error_detail.put("22040", "手机号不能为空");
		error_detail.put("22041", "该手机号已被注册");
		error_detail.put("22042", "手机号格式不正确");

		error_detail.put("22043", "验证码不能为空");

		error_detail.put("23001", "昵称或用户ID不能为空");
		error_detail.put("23002", "验证码错误");
		error_detail.put("23003", "简介长度不能大于100字 ");
		error_detail.put("23004", "验证码不能为空");
		error_detail.put("23006", "已经绑定过此类型的互联账号 ");
		error_detail.put("23007", "该账号已解除绑定 ");
		error_detail.put("23009", "类型 不存在 ");

		error_detail.put("24005", "最多添加15个游戏 ");

		// 图片没有上传;图片大小超过限制;文件只有部分被上传;没有文件被上传;未知错误，上传失败;图片保存失败;动态发表失败
		error_detail.put("40000", "未获取到上传图片!");
		error_detail.put("40001", "图片大小超过限制!");
		error_detail.put("40002", "文件只有部分被上传!");
		error_detail.put("40003", "没有文件被上传!");
		error_detail.put("40004", "未知错误，上传失败!");
		error_detail.put("40005", "图片保存失败!");
		error_detail.put("40006", "动态发表失败!");

		// 您无权删除该动态; 该动态不存在; 删除失败; 该动态已经删除; 该动态已经赞过; 该动态已经取消赞; 操作失败; 自己在动态发表者的黑名单中;
		// 动态发表者在自己的黑名单中; 被回复者在自己的黑名单中; 该评论不存在; 您无权删除该评论
		error_detail.put("40007", "您无权删除该动态!");
		error_detail.put("40008", "该动态不存在!");
		error_detail.put("40009", "删除失败!");
		error_detail.put("40010", "该动态已经删除!");
		error_detail.put("40011", "该动态已经赞过!");
		error_detail.put("40012", "该动态已经取消赞!");
		error_detail.put("40013", "操作失败!");
		error_detail.put("40014", "自己在动态发表者的黑名单中!");
		error_detail.put("40015", "动态发表者在自己的黑名单中!");
		error_detail.put("40016", "被回复者在自己的黑名单中!");
		error_detail.put("40017", "该评论不存在!");
		error_detail.put("40018", "您无权删除该评论!");

		error_detail.put("51001", "群组名称格式不正确!");
		error_detail.put("51002", "群组不存在!");
		error_detail.put("51007", "群组头像上传失败 ");
		error_detail.put("51010", "当前用户不能修改群组 ");
		error_detail.put("51015", "您不在该群组中 ");
		error_detail.put("51016", "您是创建者，不能退出，只能解散!");
		error_detail.put("51017", "您不是创建者，不能踢人 ");
		error_detail.put("51018", "自己不能踢自己 ");
		error_detail.put("51013", "已经是该群组成员 ");
		error_detail.put("51021", "您无权解散!");
		error_detail.put("51028", "群组成员过多!");
		error_detail.put("51029", "您创建的群组已达到上限! ");
		error_detail.put("51030", "该群组已满员!");
		error_detail.put("51031", "游戏标签名称不符合规则!");
		error_detail.put("51032", "pk正在进行中，不能解散群组!");
		error_detail.put("51033", "pk已结束，不能加入群组!");
		error_detail.put("51037", "对方不在该群组中!");
		
		error_detail.put("52003", "您已赞过!");
		error_detail.put("52004", "您已踩过!");
		error_detail.put("52005", "官方数据，不能取消关注! ");
		error_detail.put("52006", "转发码头公共帐号消息不存在 ");

		error_detail.put("53000", "自己不能赞自己 ");
		error_detail.put("53001", "您已经赞过 ");
		error_detail.put("53002", "赞失败，请重试!");
		error_detail.put("53003", "系统不存在该游戏 ");
		error_detail.put("53004", "无法定位游戏，请确认参数clientid");
		
		error_detail.put("60000", "不存在该用户 ");
		error_detail.put("60001", "对方不是您的好友 ");
		error_detail.put("60002", "对方已经是您的好友 ");
		error_detail.put("60003", "已经申请，正在等待对方同意 ");
		error_detail.put("60004", "不能加自己为好友 ");
		
		error_detail.put("61002", "对方已在您的黑名单中 ");
		
		error_detail.put("70002", "您无权处理该消息!");
		error_detail.put("70007", "该申请不存在!");
		error_detail.put("70008", "该申请已经被处理!");
		
		// 挑战正在进行中
		error_detail.put("97005", "挑战正在进行中!");
		// 已经发送过挑战，等待对方接受
		error_detail.put("97006", "已经发送过挑战，等待对方接受! ");
		error_detail.put("97008", "没有发起挑战！");
		error_detail.put("97010", "pk时间要大于零！");
		error_detail.put("97012", "只有被挑战者可以操作！");
		// 不可以对自己发起挑战
		error_detail.put("97014", "自己不可以向自己发挑战！ ");
		
		// pk没有在进行中
		error_detail.put("97015", "pk没有在进行中！");
		// 你已经加入了该群组，不可围观
		error_detail.put("97016", "你已经加入了该群组，不可围观！");
		// 你支持的人没在该pk中
		error_detail.put("97017", "你支持的人没在该pk中！ ");
		// 对方已经向你发起挑战，请先处理
		error_detail.put("97018", "对方已经向你发送挑战，请先处理!");

		// 不可以向自己发挑战
		error_detail.put("97014", "自己不可以向自己发挑战！ ");
		// 群组名字不能为空
		error_detail.put("50001", "群组名称不能为空 ");
		// 群组已经存在
		error_detail.put("51011", "群组已经存在 ");
		// 群组描述字数不符合要求
		error_detail.put("51012", "群组描述字数不符合要求 ");
		// 群组创建失败，群组名称不符合要求
		error_detail.put("51020", "群组创建失败，群组名称不符合要求! ");
		// 关键字不能为空
		error_detail.put("61001", "关键字不能为空");
		
		// id不能为空
		error_detail.put("90001", "ID不能为空");
		// 提交失败
		error_detail.put("90002", "提交失败");
		// 分数不合法
		error_detail.put("90003", "分数不合法");
		// 错误签名
		error_detail.put("90004", "错误签名");
		// 缺少参数
		error_detail.put("90005", "缺少参数");
		// 缺少参数
		error_detail.put("90006", "缺少参数");
		
		// 支付错误
		error_detail.put("99001", "支付错误");
		// 数量不够
		error_detail.put("99002", "数量不够");
		// 支付错误
		error_detail.put("99003", "支付错误");

	}

	/**
	 * Passes the path, form fields, reflected response Type and listener to the client unchanged.
	 * How the body is parsed and on which thread the listener runs are decided by LoopjRestClient.
	 */
	public <T> void Post(String url, HashMap<String, String> paramMap, Type type, IApiProCallback<T> listener) {
		mLoopjRestClient.Post(url, paramMap, type, listener);
	}
	
	/**
	 * Same as Post, but with one file sent alongside the fields as a multipart request.
	 */
	public <T> void PostMult(String url, File file, HashMap<String, String> paramMap, Type type, IApiProCallback<T> listener) {
		mLoopjRestClient.PostMult(url, file, paramMap, type, listener);
	}

	/**
	 * No form fields or response Type are passed here; the listener is typed to File, and the
	 * target path goes to the client's PostDownLoadFile.
	 */
	public <T> void PostDownload(String url, File filePath, IApiProCallback<File> listener) {
		mLoopjRestClient.PostDownLoadFile(url,filePath,listener);
	}
}
