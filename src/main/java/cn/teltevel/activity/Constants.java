/*
 * Static configuration for social sharing and payment. It holds the title, text, image address and
 * link used when sharing, and two notice strings pointing users to an SDK guide. It also holds the
 * account id, merchant id, secret and key values, and the Bundle keys used to pass a message to a
 * display screen.
 */
package cn.teltevel.activity;

/**
 * 友盟社会化组件(SDK)相关配置静态常量值
 */
public class Constants {


	/**
	 * 分享内容用到的常量值(title,message,Image等)
	 */
	public static final String SOCIAL_TITLE = "友盟社会化组件帮助应用快速整合分享功能"; // 分享的标题
	public static final String SOCIAL_CONTENT = "友盟社会化组件（SDK）让移动应用快速整合社交分享功能，我们简化了社交平台的接入，为开发者提供坚实的基础服务："
			+ "（一）支持各大主流社交平台，（二）支持图片、文字、gif动图、音频、视频；@好友，关注官方微博等功能（三）提供详尽的后台用户社交行为分析。"
			+ "http://www.umeng.com/social"; // 分享的内容
	public static final String SOCIAL_IMAGE = "http://www.umeng.com/images/pic/banner_module_social.png"; // 展示图片的URL
	public static final String SOCIAL_LINK = "http://www.umeng.com/social"; // 内容链接

	/**
	 * Both notices wrap a web address in the same "请移步官方网站" prefix and "查看相关说明" suffix.
	 */
	public static final String TENCENT_OPEN_URL = "请移步官方网站 http://wiki.connect.qq.com/android_sdk使用说明"
			+ ", 查看相关说明."; // TencentOpen SDK url
	public static final String PERMISSION_URL = "请移步官方网站 " + "http://wiki.connect.qq.com/openapi权限申请"
			+ ", 查看相关说明.";

	public static final String DESCRIPTOR = "com.umeng.share";

	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
	
	public static final String MCH_ID = "YOUR_MCH_ID";
	
	public static final String APP_SECRET = "YOUR_APP_SECRET";
	
	public static final String API_KEY = "YOUR_API_KEY";

	/**
	 * 分享信息用的Bundle键
	 */
	public static class ShowMsgActivity {
		/**
		 * Keys for the title, message text and thumbnail bytes of a shared message in a Bundle.
		 */
		public static final String STitle = "showmsg_title";
		public static final String SMessage = "showmsg_message";
		public static final String BAThumbData = "showmsg_thumb_data";
	}

	private static final String TIPS = "请移步官方网站 ";
	private static final String END_TIPS = ", 查看相关说明.";

	

}
