/*
 * Process-wide login and session state held in public static fields that any code can read and
 * write directly, with no locking except the ConcurrentHashMap used for callbacks. In the shown
 * code, login pages read isH5Login when the user leaves without logging in, and read
 * lastLoginAccount when history is edited. Loading the class also creates two Handlers:
 * mainHandler posts to the main thread, and workHandler posts to a background thread that this
 * class starts.
 */
package cn.brivovia.gamemanager.biz.account.model;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public class SessionState {

	/** 上下文对象 */
	public static Context appContext = null;

	/** 是否首次启动 */
	public static boolean isFirstLaunch = false;

	/** 是否打开了自动登录 */
	public static boolean isAutoLoginEnabled = false;

	/** 会话令牌 */
	public static String sessionToken = null;

	/** SDK是否初始化完成 */
	public static boolean isSdkReady = false;

	/** 通行证ID */
	public static int ucid = 0;

	/** 登录状态 */
	public static int loginStatus = 0;

	/** 是否已登录 */
	public static boolean loggedIn = false;

	/** 是否已注销 */
	public static boolean loggedOut = false;

	/** 登录账号名 */
	public static String userName = "";

	/** 待填充的UC账号 */
	public static String ucAccount = "";

	/** 平台（游戏）名 */
	public static String platformName = "";

	/** 是否记住了密码 */
	public static boolean passwordRemembered = false;

	/** 记住的密码 */
	public static String rememberedPassword = "";

	/** 调试模式 */
	public static boolean debug = false;

	/** 是否关闭校验 */
	public static boolean checkDisabled = false;

	/** 是否有本地配置 */
	public static boolean hasLocalConfig = true;

	/** 按服务前缀配置的服务器地址 */
	public static HashMap serviceHosts = new HashMap<>();

	/** 会话标识 */
	public static String sid = "";

	/** 用户昵称 */
	public static String nickname = "";

	/** 登录用户id */
	public static String userId = "";

	/** 是否被踢下线 */
	public static boolean isKicked = false;

	/** 设备唯一标识 */
	public static String deviceId = "";

	/** 渠道号 */
	public static String channel = "";

	/** 登录类型 */
	public static UserInfo loginType;

	/** 最近使用账号 */
	public static String lastAccount = "";

	/** 最近登录票据 */
	public static String lastTicket = "";

	/** 当前登录信息 */
	public static LoginInfo loginInfo = null;

	/** 是否手动点击登录 */
	public static boolean isManualLogin = false;

	/** 登录失败最大重试次数 */
	public static int maxRetry = 3;

	/** 验证码最大重试次数 */
	public static int maxCaptchaRetry = 3;

	/** 短信验证码最大重试次数 */
	public static int maxSmsRetry = 3;

	/** 账号历史记录最大保存条数 */
	public static int historyLimit = 5;

	/** 短信验证码倒计时（秒） */
	public static int smsIntervalSeconds = 60;

	/** 是否有待执行的回调 */
	public static boolean hasPendingCallback = false;

	/** 网页登录是否激活 */
	public static boolean isWebLoginActive = false;

	/** H5登录标志 */
	public static boolean isH5Login = false;

	/** UC登录是否进行中 */
	public static boolean isUcLoginPending = false;

	/** 是否票据登录 */
	public static boolean isTicketLogin = false;

	/** 账号功能是否可用 */
	public static boolean isAccountEnabled = true;

	/** 是否请求注销 */
	public static boolean isLogoutRequested = false;

	/** 最近登录的账号 */
	public static String lastLoginAccount = "";

	/** 待处理的登录参数 */
	public static HashMap pendingParams = new HashMap<>();

	/** 账号历史列表 */
	public static ArrayList historyList = new ArrayList<>();

	/** 待处理票据 */
	public static String pendingTicket = "";

	/** 是否新用户登录 */
	public static boolean isNewUser = false;

	/** 登录回调 */
	public static LoginCallback loginCallback = null;

	/** 异步回调映射（线程安全） */
	public static ConcurrentHashMap callbacks = new ConcurrentHashMap<>();

	/** 扩展数据 */
	public static HashMap extras = new HashMap<>();

	/** 工作线程Handler */
	public static Handler workHandler = null;

	/** 主线程Handler */
	public static Handler mainHandler = new Handler(Looper.getMainLooper());

	static {
		// Runs once at class load, after the field initialisers, so workHandler is set before any
		// other class can read it.
		HandlerThread thread = new HandlerThread("AsyncHandler");
		// The thread must be started before getLooper, which waits until the thread's looper is
		// ready.
		thread.start();
		// Tasks posted here run one at a time, in order, on the single background thread.
		workHandler = new Handler(thread.getLooper());
	}
}
