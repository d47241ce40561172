/*
 * Builds each server endpoint as a constant from one base host, which is read from the app.host
 * system property when the class loads. Each URL chooses a module, controller and action through
 * query parameters. HttpRequestHelper therefore appends further parameters with '&' when a URL
 * already holds '?'.
 */
package com.bririvio.personal.common;

/**
 * 接口地址。服务器根地址取系统属性 app.host（默认本机），其余地址均为
 * HOST_URL + "/index.php?m=..&c=..&a=.."。
 */
public class APIProtocol {

	/**
	 * This is read once when the class first loads; changing the property later does not alter
	 * these constants. With no property set, every URL points at the local default.
	 */
	public static final String HOST_URL = System.getProperty("app.host", "http://127.0.0.1:18080");
	/**
	 * The ad host is the same base, so both change together.
	 */
	public static final String AD_HOST_URL = HOST_URL;
	public static final String TimeUrl = HOST_URL + "/index.php?m=member&c=api&a=timetable";

	// 会员
	public static final String LOGIN_URL = HOST_URL + "/index.php?m=member&c=api&a=login";
	public static final String REGISTER_URL = HOST_URL + "/index.php?m=member&c=api&a=register";
	public static final String FORGOT_URL = HOST_URL + "/index.php?m=member&c=api&a=forgot_password";
	public static final String MODIFY_URL = HOST_URL + "/index.php?m=member&c=api&a=modify_password";
	public static final String GET_INFO_URL = HOST_URL + "/index.php?m=member&c=api&a=get_info";
	public static final String EDIT_INFO_URL = HOST_URL + "/index.php?m=member&c=api&a=edit_info";
	public static final String UPDATE_AVATAR_URL = HOST_URL + "/index.php?m=member&c=api&a=update_avatar";
	/**
	 * This is the only endpoint here that uses the linkage module; every other endpoint uses
	 * member, comment or message.
	 */
	public static final String GET_AREA_URL = HOST_URL + "/index.php?m=linkage&c=api&a=get_list";
	public static final String REMOVE_BIND_URL = HOST_URL + "/index.php?m=member&c=api&a=remove_bind";
	public static final String LOGIN_SINA_URL = HOST_URL + "/index.php?m=member&c=api&a=open_login";
	public static final String BING_URL = HOST_URL + "/index.php?m=member&c=api&a=bind";
	public static final String CALLBACK_URL = HOST_URL + "/index.php?m=member&c=api&a=callback";
	public static final String SHARE_URL = HOST_URL + "/index.php?m=member&c=api&a=share";

	// 评论
	public static final String COMMENT_LIST_URL = HOST_URL + "/index.php?m=comment&c=api&a=commentlist";

	// 优惠券
	public static final String CONSUME_LIST_URL = HOST_URL + "/index.php?m=member&c=api&a=consume_list";
	public static final String DELETE_CONSUME_URL = HOST_URL + "/index.php?m=member&c=api&a=delete_consume";

	// 积分
	public static final String GET_POINT_URL = HOST_URL + "/index.php?m=member&c=api&a=get_point";
	public static final String GET_POINT_DETAIL_URL = HOST_URL + "/index.php?m=member&c=api&a=get_point_detail";

	// 消息盒子、反馈
	public static final String FEEDBACK_GET_URL = HOST_URL + "/index.php?m=message&c=api&a=get_message";
	/**
	 * Feedback and message-box calls share the message module and differ only in their action.
	 */
	public static final String FEEDBACK_SEDN_URL = HOST_URL + "/index.php?m=message&c=api&a=send_message";
	public static final String NEWSBOX_PUSH_URL = HOST_URL + "/index.php?m=message&c=api&a=get_content";
	public static final String NEWSBOX_MSG_READED = HOST_URL + "/index.php?m=message&c=api&a=set_read";
	public static final String NEWSBOX_MSG_DELETE = HOST_URL + "/index.php?m=message&c=api&a=delete";
	public static final String NEWSBOX_MSG_DELETE_ALL = HOST_URL + "/index.php?m=message&c=api&a=delete_all";
}
