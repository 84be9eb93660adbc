/*
 * Central table of server endpoint addresses kept as string constants, with no logic or state;
 * callers hand these strings to their own HTTP code. Each HB_ entry is built by appending a route
 * query of the form "?r=module/controller/action" to ROOT_URL, using the module segments login,
 * firstpage, publish, ucenter and contacts. The five entries at the top are spelled out in full
 * instead. Every field is a compile-time constant, so javac copies the value into each class that
 * reads it, and a change here only takes effect in classes that are recompiled.
 */
package com.obbero.helpbuild.config;

/**
 * A new endpoint follows the ROOT_URL + "?r=..." pattern. The appended part must begin with "?"
 * because ROOT_URL carries no query string of its own; a base that already had one would end up
 * with two question marks.
 */
public class UrlConfig {

	 /**
	  * This is the base for every HB_ constant. It ends at the script name, with no trailing slash
	  * or query, so the route strings start directly with "?r=". Changing the scheme or host here
	  * moves all HB_ endpoints, but none of the four literal constants that follow, because each
	  * of those repeats the host itself.
	  */
	 public static final String ROOT_URL = "http://main.service.example/index.php";
	 /**
	  * This one is written in full under a different script path rather than derived from
	  * ROOT_URL, so edits to ROOT_URL leave it untouched.
	  */
	 public static final String PATH = "http://main.service.example/test/newbz/index.php?r=index/nodejserr";
	 /**
	  * A full literal for the default/firstpage/newsList route. HB_NEWSLIST_URL, despite a similar
	  * label, resolves to the testnews route, so the two are different endpoints.
	  */
	 public static final String PX = "http://main.service.example/index.php?r=default/firstpage/newsList";
	 /**
	  * Same index/getinfo route that PersonTX calls, but on this host. PersonTX builds its own URL
	  * instead of reading this constant, so changing one leaves the other as it is.
	  */
	 public static final String GETPERSONALL = "http://main.service.example/index.php?r=index/getinfo";
	 /**
	  * This resolves to exactly the same string as HB_UNSETFRIEND_URL (ROOT_URL plus
	  * "?r=default/firstpage/unSetFriend"). The two are still separate declarations, so a route
	  * change has to be made in both by hand.
	  */
	 public static final String DELETEFRIENDALL ="http://main.service.example/index.php?r=default/firstpage/unSetFriend";

	/*******************************************************************
	 * 
	 * 手机，密码登陆
	 * 
	 */
	public static final String HB_DOLOGIN_URL = ROOT_URL + "?r=default/login/doLogin";

	/*******************************************************************
	 * 
	 * 注册
	 * 
	 */
	public static final String HB_REGISTER_URL = ROOT_URL + "?r=default/login/register";
	/*******************************************************************
	 * 
	 * 获取验证码
	 * 
	 */
	public static final String HB_GETCODE_URL = ROOT_URL + "?r=default/login/getCode";

	/*******************************************************************
	 * 
	 * 验证码检测
	 * 
	 */
	public static final String HB_CHECKCODE_URL = ROOT_URL + "?r=default/login/checkCode";

	/*******************************************************************
	 * 
	 * 设置推送设备号
	 * 
	 */
	public static final String HB_SETDEVICETOKEN_URL = ROOT_URL + "?r=default/login/setDeviceToken";

	/*******************************************************************
	 * 
	 * 获取密码修改验证码
	 * 
	 */
	public static final String HB_GETPWDCODE_URL = ROOT_URL + "?r=default/login/getPwdCode";

	/*******************************************************************
	 * 
	 * 设置新密码
	 * 
	 */
	public static final String HB_GETNEWPWD_URL = ROOT_URL + "?r=default/login/getNewPwd";

	/*******************************************************************
	 * 
	 * 获取声明
	 * 
	 */
	public static final String HB_GETSTATEMENT_URL = ROOT_URL + "?r=default/firstpage/getStatement";

	/*******************************************************************
	 * 
	 * 获取资讯列表
	 * 
	 */
	public static final String HB_NEWSLIST_URL = ROOT_URL + "?r=default/firstpage/testnews";
	/*******************************************************************
	 * 
	 * 项目提交资讯
	 */
	public static final String HB_SETNEWS_URL = ROOT_URL + "?r=default/publish/setNews";
	/*******************************************************************
	 * 
	 * 获取资讯列表
	 * 
	 */
	public static final String HB_CLASSNEWSLIST_URL = ROOT_URL + "?r=default/firstpage/classNewsList";
	/*******************************************************************
	 * 
	 * 收藏
	 * 
	 */
	public static final String HB_SETENSHRINE_URL = ROOT_URL + "?r=default/firstpage/setEnshrine";
	/*******************************************************************
	 * 
	 * 取消收藏
	 * 
	 */
	public static final String HB_UNSETENSHRINE_URL = ROOT_URL + "?r=default/firstpage/unSetEnshrine";
	/*******************************************************************
	 * 
	 * 获取告诉评论人
	 * 
	 */
	public static final String HB_COMMENTLIST_URL = ROOT_URL + "?r=default/firstpage/commentList";
	/*******************************************************************
	 * 
	 * 设置评论
	 * 
	 */
	public static final String HB_SETCOMMENT_URL = ROOT_URL + "?r=default/firstpage/setComment";
	/*******************************************************************
	 * 
	 * 删除评论
	 * 
	 */
	public static final String HB_UNSETCOMMENT_URL = ROOT_URL + "?r=default/firstpage/unSetComment";
	/*******************************************************************
	 * 
	 * 分享资讯
	 * 
	 */
	public static final String HB_SHARENEWS_URL = ROOT_URL + "?r=default/firstpage/shareNews";
	/*******************************************************************
	 * 
	 * 获取用户信息
	 * 
	 */
	public static final String HB_USERINFO_URL = ROOT_URL + "?r=default/ucenter/userInfo";
	/*******************************************************************
	 * 
	 * 构建拉取
	 * 
	 */
	public static final String HB_ADDRESSBOOK_URL = ROOT_URL + "?r=default/contacts/addressBook";
	/*******************************************************************
	 * 
	 * 好友列表
	 * 
	 */
	public static final String HB_FRIENDLIST_URL = ROOT_URL + "?r=default/contacts/friendList";
	/*******************************************************************
	 * 
	 * 添加好友
	 * 
	 */
	public static final String HB_SETFRIEND_URL = ROOT_URL + "?r=default/firstpage/setFriend";
	
	/*******************************************************************
	 * 
	 * 删除好友全部
	 * 
	 */
	public static final String HB_UNSETFRIEND_URL = ROOT_URL + "?r=default/firstpage/unSetFriend";
	/*******************************************************************
	 * 
	 * 新的朋友
	 * 
	 */
	public static final String HB_NEWFRIENDS_URL = ROOT_URL + "?r=default/contacts/newFriends";
	/*******************************************************************
	 * 
	 * 获取组
	 * 
	 */
	public static final String HB_GROUPNAME_URL = ROOT_URL + "?r=default/contacts/groupName";
	/*******************************************************************
	 * 
	 * 加入组
	 * 
	 */
	public static final String HB_ADDGROUP_URL = ROOT_URL + "?r=default/contacts/addGroup";
	/*******************************************************************
	 * 
	 * 通讯录资讯列表
	 * 
	 */
	public static final String HB_CONSTACTS_NEWSLIST_URL = ROOT_URL + "?r=default/contacts/newsList";
	/*******************************************************************
	 * 
	 * 获取资讯详情
	 * 
	 */
	public static final String HB_NEWSDETAIL_URL = ROOT_URL + "?r=default/firstpage/newsDetail";
	/*******************************************************************
	 * 
	 * 创建分组
	 * 
	 */
	public static final String HB_CREATEGROUP_URL = ROOT_URL + "?r=default/contacts/createGroup";

	/*******************************************************************
	 * 
	 * 通过验证
	 * 
	 */
	public static final String HB_BEVERIFY_URL = ROOT_URL + "?r=default/contacts/beVerify";
	/*******************************************************************
	 * 
	 * 拒绝验证
	 * 
	 */
	public static final String HB_DELVERIFY_URL = ROOT_URL + "?r=default/contacts/delVerify";

	/*******************************************************************
	 * 
	 * 获取vip
	 * 
	 */
	public static final String HB_GETBIZB_URL = ROOT_URL + "?r=default/firstpage/getBIZB";

	/*******************************************************************
	 * 
	 * 用户信息修改
	 * 
	 */
	public static final String HB_CHANGEINFO_URL = ROOT_URL + "?r=default/ucenter/changeInfo";

	/*******************************************************************
	 * 
	 * 获取其他用户信息
	 * 
	 */
	public static final String HB_OTHERINFO_URL = ROOT_URL + "?r=default/ucenter/otherInfo";

	/*******************************************************************
	 * 
	 * 更多资讯信息（热门、关键词）
	 * 
	 */

	public static final String HB_NEWSINFO_URL = ROOT_URL + "?r=default/ucenter/newsInfo";

	/*******************************************************************
	 * 
	 * 搜索
	 * 
	 */

	public static final String HB_SEARCHUSER_URL = ROOT_URL + "?r=default/firstpage/searchUser";
	/*******************************************************************
	 * 
	 * 我的评论
	 * 
	 */

	public static final String HB_ICOMMENTS_URL = ROOT_URL + "?r=default/ucenter/IComments";
	/*******************************************************************
	 * 
	 * 我的收藏
	 * 
	 */

	public static final String HB_IENSHRINE_URL = ROOT_URL + "?r=default/ucenter/IEnshrine";
	/*******************************************************************
	 * 
	 * 我的发布
	 * 
	 */

	public static final String HB_IRELEASE_URL = ROOT_URL + "?r=default/ucenter/IRelease";

	/*******************************************************************
	 * 
	 * 热门搜索
	 * 
	 */

	public static final String HB_KEYLIST_URL = ROOT_URL + "?r=default/firstpage/keyList";

	/*******************************************************************
	 * 
	 * 搜索好友
	 * 
	 */

	public static final String HB_SEARCHLIST_URL = ROOT_URL + "?r=default/firstpage/searchList";

	/*******************************************************************
	 * 
	 * 获取他人信息列表
	 * 
	 */

	public static final String HB_OTHERNEWSLIST_URL = ROOT_URL + "?r=default/ucenter/otherNewsList";

	/*******************************************************************
	 * 
	 * 删除资讯
	 * 
	 */
	public static final String HB_DELETENEWS_URL = ROOT_URL + "?r=default/firstpage/deleteNews";

	/*******************************************************************
	 * 
	 * 退出群
	 * 
	 */
	public static final String HB_EXITGROUP_URL = ROOT_URL + "?r=default/contacts/exitGroup";

	/*******************************************************************
	 * 
	 * 版本更新
	 * 
	 */
	public static final String HB_ANDROIDVERSION_URL = ROOT_URL + "?r=default/ucenter/androidVersion";

	/*******************************************************************
	 * 
	 * vip支付
	 * 
	 */
	public static final String HB_SETVIP_URL = ROOT_URL + "?r=default/ucenter/setVip";

	/*******************************************************************
	 * 
	 * 查看群信息
	 * 
	 */
	public static final String HB_GETGROUPUSERS_URL = ROOT_URL + "?r=default/contacts/getGroupUsers";

	/*******************************************************************
	 * 
	 * 新朋友列表、评论、系统新消息提示
	 * 
	 */
	public static final String HB_GETNOREADINFO_URL = ROOT_URL + "?r=default/login/getNoReadInfo";

	/*******************************************************************
	 * 
	 * 开机内容
	 * 
	 */
	public static final String HB_STARTPIC_URL = ROOT_URL + "?r=default/firstpage/startPic";

	/*******************************************************************
	 * 
	 * 发布修改资讯
	 * 
	 */
	public static final String HB_PUBLISH_SETUPLOAD_URL = ROOT_URL + "?r=default/publish/setUpload";

	/*******************************************************************
	 * 
	 * 意见反馈
	 * 
	 */
	public static final String HB_ADDHELP_URL = ROOT_URL + "?r=default/contacts/addHelp";
}
