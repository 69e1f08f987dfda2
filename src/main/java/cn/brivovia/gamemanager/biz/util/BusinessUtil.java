/*
 * Static helpers for the client that cache device and app identifiers in static fields on first
 * use: version name, IMEI, IMSI, session id, channel id and template version. Channel strings are
 * decoded with Base64 and StreamCipher under decodeLock, and the channel lookup runs under
 * channelLock. Other helpers configure WebViews with a composite user agent, resolve storage
 * directories with internal fallbacks, and load game icons from the shared BitmapCache, then disk,
 * then the network. URL helpers parse and build query strings, and switchToPage uses them to turn
 * a page type and URL into a SWITCH_PAGE or SWITCH_INDEX message on the application's message
 * pump.
 */
package cn.brivovia.gamemanager.biz.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RadioButton;

import cn.brivovia.gamemanager.biz.account.a.h.crypto.StreamCipher;
import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.constant.PageId;
import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.api.network.NetClient;
import cn.brivovia.gamemanager.biz.base.browser.AppWebChromeClient;
import cn.brivovia.gamemanager.biz.base.browser.BrowserTab;
import cn.brivovia.gamemanager.biz.base.browser.UrlRouterWebViewClient;
import cn.brivovia.gamemanager.biz.base.ui.RecyclableBitmapDrawable;
import cn.brivovia.gamemanager.biz.n.StatBuilder;
import cn.brivovia.gamemanager.biz.n.StatReporter;
import cn.brivovia.gamemanager.lib.network.NetworkState;
import cn.brivovia.gamemanager.lib.network.NetworkStateHelper;
import cn.brivovia.gamemanager.lib.task.TaskExecutor;
import cn.brivovia.gamemanager.lib.util.BitmapLoader;
import cn.brivovia.gamemanager.lib.util.JsonUtils;
import cn.brivovia.gamemanager.module.cache.BitmapCache;
import cn.brivovia.gamemanager.module.logging.Logger;
import cn.brivovia.gamemanager.module.message.IndexSwitchData;
import cn.brivovia.gamemanager.module.message.MessagePair;
import cn.brivovia.gamemanager.module.message.MessageType;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URI;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 9GameClient中，与业务相关的帮助方法统一放在这里
 *
 */
public class BusinessUtil {

	/**
	 * Process-wide caches filled lazily by the getters below. Apart from setTemplateVersion,
	 * nothing in this class resets them, so a value that has been read stays for the life of the
	 * process.
	 */
	private static String versionName;
	/**
	 * Starts as the empty string rather than null because getImei tests for "" to decide whether
	 * to read. If getDeviceId returns null, the field becomes null, "" no longer matches, and that
	 * null is returned on every later call.
	 */
	private static String imei = "";
	private static String imsi;
	private static String encodedImei;
	private static String sessionId;
	private static String channelId;
	private static String templateVersion;

	/**
	 * Directory handles cached after the first call. Each getter still calls mkdirs on every call,
	 * so a directory deleted at runtime is created again.
	 */
	private static File apksDir;
	private static File imagesDir;
	private static File commonImagesDir;
	private static File packetImagesDir;
	private static File favImagesDir;
	private static File giftImagesDir;
	private static File webImagesDir;
	private static File upgradeDir;

	
	/**
	 * @param version 模板资源版本号
	 */
	public static void setTemplateVersion(String version) {
		// Only the in-memory value changes. The preference pref_template_version keeps its old
		// value, so after a process restart getTemplateVersion reads the stored value again.
		templateVersion = version;
	}

	/**
	 * Resolves in order: the in-memory value, then the preference pref_template_version, then the
	 * file html/version under the app files dir, which is parsed by JsonUtils.readValue and
	 * written back to the preference. If none gives a value, the result is the empty string, and
	 * the whole lookup runs again on the next call.
	 */
	public static String getTemplateVersion(Context context) {
		if(templateVersion == null || "".equals(templateVersion)) {
			BrivoViaClientApplication app = BrivoViaClientApplication.instance();
			templateVersion = app.getPreferences().getString("pref_template_version", "");
			if(templateVersion.length() == 0) {
				FileInputStream fis = null;
				try {
					File file = new File(context.getFilesDir(), "html/version");
					if(file.exists()) {
						fis = new FileInputStream(file);
						templateVersion = String.valueOf(JsonUtils.readValue(fis));
						app.getPreferences().edit().putString("pref_template_version", templateVersion).commit();
					}
				} catch (FileNotFoundException e) {
					// Only FileNotFoundException is handled here; the stream is closed in the
					// finally block on every path.
					e.printStackTrace();
				} finally {
					JsonUtils.closeQuietly(fis);
				}
			}
		}
		
		return templateVersion;
	}

	/**
	 * 缓存并返回应用的sessionId
	 */
	public static String getSessionId(Context context) {
		// The application UUID is read once and reused; the context argument is not used.
		if(sessionId == null) {
			BrivoViaClientApplication app = BrivoViaClientApplication.instance();
			sessionId = app.getOrCreateUuid();
		}
		return sessionId;
	}

	public static String getVersionName(Context context) {
		// A failed package lookup returns "unknown version" without caching it, so the next call
		// tries PackageManager again.
		if(versionName == null) {
			PackageManager pm = context.getPackageManager();
			PackageInfo packageInfo;
			try {
				packageInfo = pm.getPackageInfo(context.getPackageName(),
						PackageManager.GET_CONFIGURATIONS);
				versionName = packageInfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				return "unknown version";
			}
		}
		return versionName;
	}

	public static String getImei(Context context) {
		try {
			if("".equals(imei)) {
				imei = ( (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE) ).getDeviceId();
			}
		} catch (SecurityException e) {
			// getDeviceId throws SecurityException when the phone-state permission is missing. The
			// failure is counted in stats and the current cached value is returned unchanged.
			StatReporter.getInstance().countStat("getDeviceIMEI SecurityException`" + imei + "``");
		}


		return imei;
	}

	public static String getMacAddress2(Context cxt) {
		// Returns "" when the Wi-Fi service or its connection info is unavailable; otherwise
		// returns whatever WifiInfo reports.
		WifiManager wifi = (WifiManager) cxt.getSystemService(Context.WIFI_SERVICE); // 获取本机信息
		String macAddress = "";
		if(wifi != null && wifi.getConnectionInfo() != null) {
			WifiInfo info = wifi.getConnectionInfo(); // 获取MAC地址
			macAddress = info.getMacAddress();
		}
		return macAddress;
	}

	public static String getImsi(Context context) {
		try {
			// Reads through the application instance rather than the passed context. Null means
			// both "not read yet" and "no subscriber id", so the lookup repeats while the result
			// stays null.
			if(imsi == null) {
				TelephonyManager telephonyManager = ( (TelephonyManager) BrivoViaClientApplication.instance()
						.getSystemService(Context.TELEPHONY_SERVICE) );
				imsi = telephonyManager.getSubscriberId();
			}
		} catch (SecurityException e) {
			StatReporter.getInstance().countStat("getDeviceIMSI SecurityException`" + imsi + "``");
		}

		return imsi;
	}

	/**
	 * imei字段编码后的设备编号,base64编码
	 */
	public static String getEncodedImei(Context context) {
		// Steps: IMEI as UTF-8 bytes, encrypted by encrypt, Base64-encoded with DEFAULT flags,
		// then line breaks stripped. A missing or empty IMEI caches "". If encryption throws, the
		// field stays null and the next call retries.
		if(encodedImei == null) {
			String imei = getImei(context);
			if(imei == null || imei.length() == 0) {
				encodedImei = "";
				return encodedImei;
			}
			try {
				byte[] bs = imei.getBytes("utf-8");
				bs = encrypt(bs);
				encodedImei = new String(Base64.encode(bs, Base64.DEFAULT), "utf-8");
				// Base64.DEFAULT wraps output every 76 characters and ends it with a newline;
				// removing every CR/LF run gives a single-line token for headers or URLs.
				encodedImei = encodedImei.replaceAll("(\r?\n)+", "");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return encodedImei;
	}

	public static String getChannelId(Context context) {
		// Held under channelLock so concurrent first calls read the asset only once. Lookup order:
		// the in-memory field, then the preference pref_channel_id, then the first line of the
		// config asset.
		synchronized (channelLock) {
			if(null == channelId) {
				BrivoViaClientApplication app = BrivoViaClientApplication.instance();
				channelId = app.getPreferences().getString("pref_channel_id", null);
				if (null == channelId) {
					BufferedReader reader = null;
					try {
						AssetManager assetManager = context.getAssets();
						reader = new BufferedReader(new InputStreamReader(assetManager.open("UCGameConfig.ini")));
						String temp = reader.readLine();
						if(null != temp) {
							int[] offset;
							synchronized (decodeLock) {
								// The asset line is Base64-decoded and decrypted in place. Bytes
								// from offset 8 with length total-10 are then read, dropping 8
								// leading and 2 trailing bytes: 30 decoded bytes give bytes 8 to
								// 27. The text after the first '=' is the channel.
								byte[] bs = Base64.decode(temp, Base64.DEFAULT);
								StreamCipher.decrypt(bs, xorKey);
								offset = new int[] { 8, bs.length - 10 };
								// If the window has no '=', split returns one element and index 1
								// throws. The catch below handles it, leaving channelId null.
								channelId = new String(bs, offset[0], offset[1]).split("=")[1];
							}
							app.getPreferences().edit().putString("pref_channel_id", channelId).commit();
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						try {
							if(reader != null) {
								reader.close();
							}
						} catch (Exception e2) {}
					}
					// "unknown" is cached only in memory, not in preferences, so the next process
					// start tries the asset again.
					if(channelId == null) {
						channelId = "unknown";
					}
				}
			}
		}
		return channelId;
	}

	/**
	 * 
	 * @param file 应用apk文件
	 * @return 返回其落地文件短渠道号,若是没基本无法获取
	 */
	public static String readChannelFromApk(File file) {
		// Reads the channel of another APK. It creates a fresh AssetManager, points it at the file
		// through reflection on addAssetPath, opens the config asset, and decodes its first line
		// with the same Base64, decrypt and trim steps as getChannelId.
		String apkPath = file.getAbsolutePath();
		if (!file.exists() && !apkPath.toLowerCase().endsWith(".apk")) {
			return "";
		}
		InputStream inputStream = null;
		InputStreamReader reader = null;
		BufferedReader bufferedReader = null;
		Object assetMag = null;
		try {
			// addAssetPath is not part of the public SDK, so the AssetManager is created and
			// filled by reflection rather than through an API call.
			Class<?> assetMagCls = Class.forName("android.content.res.AssetManager");  
			assetMag = assetMagCls.newInstance();  
			Method assetMag_addAssetPathMtd = assetMagCls.getDeclaredMethod("addAssetPath",String.class);  
			assetMag_addAssetPathMtd.invoke(assetMag,apkPath); 
			inputStream = ( (AssetManager)assetMag ).open("UCGameConfig.ini");
			reader = new InputStreamReader(inputStream);
			bufferedReader = new BufferedReader(reader);
			String temp = bufferedReader.readLine();
			if(null != temp) {
				int[] offset;
				synchronized (decodeLock) {
					byte[] bs = Base64.decode(temp, Base64.DEFAULT);
					StreamCipher.decrypt(bs, xorKey);
					offset = new int[] { 8, bs.length - 10 };
					String channel = new String(bs, offset[0], offset[1]).split("=")[1];
					return channel;
				}
			}
		} catch (Exception e) {
			// Any failure lands here and yields "": a missing asset, a reflection error, or a line
			// without '='.
			Logger.info("app " + file + " have no UCGameConfig.ini");
			return "";
		}finally {
			JsonUtils.closeQuietly(bufferedReader);
			JsonUtils.closeQuietly(reader);
			JsonUtils.closeQuietly(inputStream);
			// The temporary AssetManager is closed in finally, so its resources are released on
			// every path, including the return from inside the try.
			if (assetMag != null) {
				((AssetManager) assetMag).close();
			}
			System.gc();
		}
		return "";
	}

	// Cipher key for channel data; the value here is a placeholder.
	static int[] xorKey = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
	/**
	 * Guards the one-time channel lookup in getChannelId.
	 */
	private static final Object channelLock = new Object();
	/**
	 * Serializes the Base64-decrypt-trim sequence shared by getChannelId, readChannelFromApk and
	 * decryptFromBase64.
	 */
	private static final Object decodeLock = new Object();

	/**
	 * Returns raw cipher bytes; callers apply Base64 themselves. The 5 is passed to StreamCipher
	 * unchanged.
	 */
	public static byte[] encrypt(byte[] src) {
		return StreamCipher.encrypt(5, src, xorKey);
	}

	/**
	 * Decrypts src in place and returns {start, length} for the payload window, for example {8,
	 * 22} for 32 bytes.
	 */
	public static synchronized int[] decodeOffsets(byte[] src) {
		StreamCipher.decrypt(src, xorKey);
		return new int[] { 8, src.length - 10 };
	}

	/**
	 * 判断当前的渠道号是否加密过。
	 */
	public static boolean isEncodedChannel(String channelId) {
		// Null or empty gives false; any other id is judged only by its fixed prefix.
		return !TextUtils.isEmpty(channelId) && channelId.startsWith("bTkwB");
	}

	public static String encryptToBase64(String src) {
		// Uses the platform default charset and Base64.DEFAULT, so unlike getEncodedImei the
		// result can contain line breaks. Null or empty input gives null.
		return !TextUtils.isEmpty(src) ? Base64.encodeToString(encrypt(src.getBytes()), Base64.DEFAULT) : null;
	}

	/**
	 * Null or empty input returns null. Otherwise the result is the decrypted window from byte 8
	 * up to two bytes before the end. Input that decodes to fewer than 10 bytes gives a negative
	 * length, and the call throws.
	 */
	public static String decryptFromBase64(String src) {
		if(TextUtils.isEmpty(src)) {
			return null;
		}
		int[] offset;
		synchronized (decodeLock) {
			byte[] bs = Base64.decode(src, Base64.DEFAULT);
			StreamCipher.decrypt(bs, xorKey);
			offset = new int[] { 8, bs.length - 10 };
			src = new String(bs, offset[0], offset[1]);
		}
		return src;
	}

	/**
	 * Appends space-separated tokens, for example "BrivoViaClient/android ve/<version> si/<uuid>
	 * ch/<channel> ss/<size> nt/<network>". Through getChannelId, the first call may read and
	 * decode the asset.
	 */
	public static void appendUserAgent(Context context, StringBuilder sb) {
		sb.append("BrivoViaClient/android");
		sb.append(" ve/").append(InstalledPackageUtil.getVersionName(context));
		sb.append(" si/").append(BrivoViaClientApplication.instance().getOrCreateUuid());
		sb.append(" ch/").append(getChannelId(context));
		sb.append(" ss/").append(JsonUtils.getScreenSize(context));
		sb.append(" nt/").append(NetworkStateHelper.getNetworkState().getTypeName());
	}

	/**
	 * Uses the application's stored default user agent, or UserAgentUtils when that is empty, and
	 * joins it to the client tokens with "; ".
	 */
	private static void setUserAgent(WebSettings settings) {

		Context context = BrivoViaClientApplication.instance();
		String defaultUa = BrivoViaClientApplication.instance().getDefaultUserAgent();
		if(TextUtils.isEmpty(defaultUa)){
			defaultUa = cn.brivovia.gamemanager.lib.datadroid.d.UserAgentUtils.get(BrivoViaClientApplication.instance());
		}
		StringBuilder sb = new StringBuilder(defaultUa).append("; ");
		appendUserAgent(context, sb);

		settings.setUserAgentString(sb.toString());
	}

	@SuppressLint("SetJavaScriptEnabled")
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static void configureWebView(WebView webView) {
		WebSettings settings = webView.getSettings();
		setUserAgent(settings);
		// Enabling JavaScript is wrapped so an exception from the setter does not stop the rest of
		// the configuration.
		if (!settings.getJavaScriptEnabled()) {
			try {
				settings.setJavaScriptEnabled(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(false);
		settings.setBuiltInZoomControls(false);
		settings.setSupportZoom(false);
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		// Cached resources are used even when expired; the network is used only on a cache miss.
		settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		settings.setAppCachePath(webView.getContext().getFilesDir() + "/webcache");
		settings.setAppCacheEnabled(true);
		//***网页是否显示图片***
		settings.setLoadsImagesAutomatically(true);

		settings.setLightTouchEnabled(false);
		//***开启本地DOM存储***
		settings.setDomStorageEnabled(true);
		settings.setDatabaseEnabled(true);
		String localstoragePath = webView.getContext().getFilesDir() + "/localstorage";
		settings.setDatabasePath(localstoragePath);

		//使用file:协议的js不能跨源访问，网络请求走XMLHttpRequest桥
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
		    settings.setAllowUniversalAccessFromFileURLs(false);
		}

		settings.setSavePassword(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setScrollbarFadingEnabled(true);
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		// setLayerType exists from API 11; below that this step is skipped.
		if(android.os.Build.VERSION.SDK_INT >= 11) {
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	/**
	 * Download arguments as DownloadTasks takes them: {"gameInfo": obj's gameInfo} with stat
	 * attached.
	 */
	public static JSONObject buildDownloadArgs(JSONObject obj, Object stat) throws JSONException {
		// Throws JSONException when obj has no "gameInfo" object, before any stat is attached.
		JSONObject args = new JSONObject();
		args.put("gameInfo", obj.getJSONObject("gameInfo"));
		StatBuilder.setStatInfo(args, stat);
		return args;
	}

	/** The client's UUID. */
	public static String getUuid(Context context) {
		// Casts the application context, so it only works when the app class is
		// BrivoViaClientApplication.
		return ((BrivoViaClientApplication) context.getApplicationContext()).getOrCreateUuid();
	}

	/** The app's external files directory (internal files directory without external storage). */
	public static File getStorageDir(Context context) {
		// getExternalFilesDir returns null when external storage is unavailable; internal files
		// storage is used then.
		File dir = context.getExternalFilesDir(null);
		return dir != null ? dir : context.getFilesDir();
	}

	/**
	 * Store APKs.
	 */
	public static File getApksDir(Context context) {
		// Unlike the other directory getters, there is no internal fallback. Without external
		// storage it returns null, and because null is not cached, the next call retries.
		if (apksDir == null) {
			File externalFilesDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
			if (externalFilesDir == null) {
				return null;
			}
			externalFilesDir.mkdirs();
			apksDir = new File(externalFilesDir, "apks");
		}
		apksDir.mkdirs();
		return apksDir;
	}

	/**
	 * Store game-images.
	 */
	public static File getImagesDir(Context context) {
		// The base is the external Downloads files dir, or files/cache internally. The choice is
		// fixed on the first call, even if external storage becomes available later.
		if (imagesDir == null) {
			File externalFilesDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
			if (externalFilesDir == null) {
				externalFilesDir = new File(context.getFilesDir(), "cache");
			}
			externalFilesDir.mkdirs();
			imagesDir = new File(externalFilesDir, "images");
		}

		imagesDir.mkdirs();
		return imagesDir;
	}
	
	/**
	 * Store game-images.
	 */
	public static File getCommonImagesDir(Context context) {
		// Destination for icons copied from the web cache or downloaded by loadIconBitmap, and the
		// only source read by getRoundedGameIcon.
		if (commonImagesDir == null) {
			File externalFilesDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
			if (externalFilesDir == null) {
				externalFilesDir = new File(context.getFilesDir(), "cache");
			}
			externalFilesDir.mkdirs();
			commonImagesDir = new File(externalFilesDir, "commongameimages");
		}

		commonImagesDir.mkdirs();
		return commonImagesDir;
	}

	/**
	 * Store packet images.
	 */
	public static File getPacketImagesDir(Context context) {
		// Same base and fallback rule as getImagesDir, with the subfolder packetimages.
		if (packetImagesDir == null) {
			File externalFilesDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
			if (externalFilesDir == null) {
				externalFilesDir = new File(context.getFilesDir(), "cache");
			}
			externalFilesDir.mkdirs();
			packetImagesDir = new File(externalFilesDir, "packetimages");
		}

		packetImagesDir.mkdirs();
		return packetImagesDir;
	}

	
	public static File getFavImagesDir(Context context) {
		// Same base and fallback rule as getImagesDir, with the subfolder fav_images.
		if (favImagesDir == null) {
			File externalFilesDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
			if (externalFilesDir == null) {
				externalFilesDir = new File(context.getFilesDir(), "cache");
			}
			externalFilesDir.mkdirs();
			favImagesDir = new File(externalFilesDir, "fav_images");
		}

		favImagesDir.mkdirs();
		return favImagesDir;
	}
	
	/**
	 * Store gift images.
	 */
	public static File getGiftImagesDir(Context context) {
		// Destination that cacheWebImage copies WebView-cached images into.
		if (giftImagesDir == null) {
			File externalFilesDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
			if (externalFilesDir == null) {
				externalFilesDir = new File(context.getFilesDir(), "cache");
			}
			externalFilesDir.mkdirs();
			giftImagesDir = new File(externalFilesDir, "gift_images");
		}

		giftImagesDir.mkdirs();
		return giftImagesDir;
	}

	/**
	 * Store webview images.
	 */
	public static File getWebImagesDir(Context context) {
		// Based on the external cache dir rather than Downloads. cacheWebImage and loadIconBitmap
		// look here for images that were already fetched.
		if (webImagesDir == null) {
			File externalCacheDir = context.getExternalCacheDir();
			if (externalCacheDir == null) {
				externalCacheDir = new File(context.getFilesDir(), "cache");
			}
			externalCacheDir.mkdirs();
			webImagesDir = new File(externalCacheDir, "webimages");
		}

		webImagesDir.mkdirs();
		return webImagesDir;
	}
	
	/**
	 * Store upgrade files.
	 */
	public static File getUpgradeDir(Context context) {
		// Same base and fallback rule as getImagesDir, with the subfolder upgrade.
		if (upgradeDir == null) {
			File externalFilesDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
			if (externalFilesDir == null) {
				externalFilesDir = new File(context.getFilesDir(), "cache");
			}
			externalFilesDir.mkdirs();
			upgradeDir = new File(externalFilesDir, "upgrade");
		}

		upgradeDir.mkdirs();
		return upgradeDir;
	}
	

	public static File getCrashDir(Context context) {
		// Not cached: the cache dir is resolved and mkdirs is called on every call.
		File cacheDir = context.getExternalCacheDir();
		if (cacheDir == null) {
			cacheDir = new File(context.getFilesDir(), "cache");
		}
		File crashDir = new File(cacheDir, "crash");
		crashDir.mkdirs();
		return crashDir;
	}

	public static File getJniCrashDir(Context context) {
		// Resolved the same way as getCrashDir, with the subfolder jnicrash.
		File cacheDir = context.getExternalCacheDir();
		if (cacheDir == null) {
			cacheDir = new File(context.getFilesDir(), "cache");
		}
		File jniCrashDir = new File(cacheDir, "jnicrash");
		jniCrashDir.mkdirs();
		return jniCrashDir;
	}

	/**
	 * 拼接id，和key为一个字符串
	 */
	public static String combineIdAndKey(int id, String key) {
		// Plain concatenation with no separator, so (12, "3") and (1, "23") both give "123". The
		// 10 is only an initial capacity.
		return new StringBuilder(10).append(id).append(key).toString();
	}

	/**
	 * 根据礼包或者活动的icon地址，复制本地webView中的缓存数据到gift images目录中，
	 *
	 * @param webImageUrl
	 * @return 返回这个图片在本地的绝对路径
	 */
	public static String cacheWebImage(String webImageUrl) {
		BrivoViaClientApplication app = BrivoViaClientApplication.instance();
		String webImagesPath = getWebImagesDir(app).getAbsolutePath();
		String path = URI.create(webImageUrl).getPath();
		int index = path.lastIndexOf('/');
		if(-1 == index) {
			webImageUrl = "";
		} else {
			path = path.substring(index);
			String cachedPath = webImagesPath + path;
			if(NativeUtil.fileExists(cachedPath)) {
				webImageUrl = getGiftImagesDir(app) + path;
				JsonUtils.copyFile(cachedPath, webImageUrl);
			} else {
				if(path.indexOf('-') == -1) {	// webview中下载的名称和sd卡之中的名称不一样
					// Every '.' gets '_' before it, so "/a.b.png" becomes "/a_.b_.png".
					path = path.replace(".", "_.");
				} else {
					// Every '_' is removed, so "/x-1_2.png" becomes "/x-12.png".
					path = path.replace("_", "");
				}
				cachedPath = webImagesPath + path;
				if(NativeUtil.fileExists(cachedPath)) {
					webImageUrl = getGiftImagesDir(app) + path;
					JsonUtils.copyFile(cachedPath, webImageUrl);
				} else {
					webImageUrl = "";
				}
			}
		}
		return webImageUrl;
	}


	/**
	 * 根据游戏icon地址，获取游戏的icon图标(在native的bitmap形式)，
	 * 从common images 目录取出，再从web images目录中取出，最后尝试下载
	 */
	private static Bitmap loadIconBitmap(Context context, String iconUrl) {
		// Sources in order: the common images dir; the web images dir, copied into the common dir
		// first; a download into the common dir when the network state is not UNAVAILABLE. The
		// bitmap is decoded sampled to the icon dimension. Returns null for an empty URL, a path
		// with no '/', or when every source fails.
		Logger.debug("iconUrl: " + iconUrl);
		Bitmap icon = null;
		// The do/while(false) is a breakable block: each break skips the remaining sources and
		// goes straight to the return.
		do {
			if(!TextUtils.isEmpty(iconUrl)) {
				int iconWidthAndHeight = context.getResources().getDimensionPixelSize(R.dimen.game_icon_width_height);
				Logger.debug("mIconWidthAndHeight: " + iconWidthAndHeight);
				String path = URI.create(iconUrl).getPath();
				int index = path.lastIndexOf('/');
				if(index < 0)
					break;
				path = path.substring(index);
				String destPath = getCommonImagesDir(context) + path;
				
				Logger.debug("destPath: " + destPath);
				if(NativeUtil.fileExists(destPath)) {
					icon = BitmapLoader.decodeSampledBitmapFromFileName(destPath, iconWidthAndHeight, iconWidthAndHeight);
					Logger.debug("decodeSampledBitmapFromFileName: " + icon);
					break;
				}
				
				String webCachedIcon = getWebImagesDir(context).getAbsolutePath() + path;
				Logger.debug("webCachedIcon: " + webCachedIcon);
				if(NativeUtil.fileExists(webCachedIcon)) {
					JsonUtils.copyFile(webCachedIcon, destPath);
					icon = BitmapLoader.decodeSampledBitmapFromFileName(destPath, iconWidthAndHeight, iconWidthAndHeight);
					Logger.debug("copyFile decodeSampledBitmapFromFileName: " + icon);
				} else {
					if(NetworkStateHelper.getNetworkState() != NetworkState.UNAVAILABLE) {
						// The boolean result is checked immediately, so this method waits for the
						// download to finish.
						boolean success = NetClient.download(iconUrl, new File(destPath), null);
						Logger.debug("downloadFile success: " + success);
						if (success) {
							icon = BitmapLoader.decodeSampledBitmapFromFileName(destPath, iconWidthAndHeight, iconWidthAndHeight);
						}
					}
				}
			}
		} while(false);

		return icon;
	}
	
	/**
	 * The memory key is "gameIcon"+iconKey, shared by every caller that passes the same key. A
	 * recycled cached bitmap is evicted and reloaded through loadIconBitmap, and a new load is
	 * stored as a RecyclableBitmapDrawable. Any exception, or no bitmap found, gives the
	 * default_icon_9u bitmap.
	 */
	public static Bitmap getGameIconBitmap(Context context, String iconUrl, String iconKey) {
		Bitmap icon = null;
		try {
			// 首先从内存中取出icon (活动与礼包，相同的游戏，会相互共享内存中的icon)
			BitmapCache bitmapCache = BrivoViaClientApplication.instance().getBitmapCache();
			String memKey = "gameIcon" + iconKey;
			Logger.debug("key: " + memKey);
			BitmapDrawable iconDrawable = bitmapCache.get(memKey);
			Logger.debug("iconDrawable: " + iconDrawable);
			
			// 内存中是否已存在 
			if(iconDrawable == null || iconDrawable.getBitmap().isRecycled()) {
				// The recycled entry is removed first so a failed reload does not leave an
				// unusable drawable in the cache.
				if(iconDrawable != null)
					bitmapCache.remove(memKey);
				// 再从外存中取出icon
				icon = loadIconBitmap(context, iconUrl);
				Logger.debug("icon: " + icon);
				if(icon != null) {
					RecyclableBitmapDrawable d = new RecyclableBitmapDrawable(context.getResources(), icon);
					bitmapCache.put(memKey, d);
				}
			} else {
				icon = iconDrawable.getBitmap();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if(icon == null) {
			icon = ((BitmapDrawable)context.getResources().getDrawable(R.drawable.default_icon_9u)).getBitmap();
		}
		
		return icon;
	}
	
	/**
	 * The cache key is the resource id as decimal text, for example "2130837504". Unlike the icon
	 * methods, there is no default fallback: returns null when decoding fails or throws.
	 */
	public static Bitmap getResourceBitmap(Context context, int resId) {
		Bitmap icon = null;
		try {
			// 首先从内存中取出icon (活动与礼包，相同的游戏，会相互共享内存中的icon)
			BitmapCache bitmapCache = BrivoViaClientApplication.instance().getBitmapCache();
			String memKey = String.valueOf(resId);
			BitmapDrawable iconDrawable = bitmapCache.get(memKey);
			
			// 内存中是否已存在 
			if(iconDrawable == null || iconDrawable.getBitmap().isRecycled()) {
				if(iconDrawable != null)
					bitmapCache.remove(memKey);
				// 再从外存中取出icon
				Resources res = context.getResources();
				icon = BitmapFactory.decodeResource(res, resId);
				if(icon != null) {
					RecyclableBitmapDrawable d = new RecyclableBitmapDrawable(res,icon);
					bitmapCache.put(memKey, d);
				}
			} else {
				icon = iconDrawable.getBitmap();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return icon;
	}
	
	/**
	 * The argument is used as the cache key unchanged. Game icons are stored under "gameIcon"+key,
	 * plus "_round" for rounded ones, so callers must pass that full key.
	 */
	public static void removeCachedBitmap(String url) {
		BitmapCache cache = BrivoViaClientApplication.instance().getBitmapCache();
		cache.remove(url);
	}
	
	/**
	 *  获取游戏图标，可选圆角处理，并缓存到内存中
	 * 
	 * @param context
	 * @param iconUrl 图标url
	 * @param iconKey 图标key
	 * @param needRoundCorner 是否判断获取圆角图片
	 */
	public static Bitmap getRoundedGameIcon(Context context, String iconUrl, String iconKey, boolean needRoundCorner) {
		// Rounded and plain icons are cached under separate keys through the "_round" suffix. On a
		// miss, only the common images dir is read: there is no web-cache copy and no download.
		// The rounding radius comes from mygame_draw_round_rect.
		Bitmap roundedIcon = null;
		try {
			BitmapCache bitmapCache = BrivoViaClientApplication.instance().getBitmapCache();
			
			String memKey = "gameIcon" + iconKey + (needRoundCorner ? "_round" : "");
			Logger.debug("key: " + memKey);
			// 首先从内存中取出icon (活动与礼包，相同的游戏，会相互共享内存中的icon)
			BitmapDrawable iconDrawable = bitmapCache.get(memKey);
			Logger.debug("iconDrawable: " + iconDrawable);
			// 内存中是否已存在 
			if(iconDrawable != null && !iconDrawable.getBitmap().isRecycled()) {
				roundedIcon = iconDrawable.getBitmap();
			} else if(!TextUtils.isEmpty(iconUrl)) {
				// 再从外存中取出icon
				int iconWidthAndHeight = context.getResources().getDimensionPixelSize(R.dimen.game_icon_width_height);
				Logger.debug("mIconWidthAndHeight: " + iconWidthAndHeight);
				String path = URI.create(iconUrl).getPath();
				int index = path.lastIndexOf('/');
				// A path with no '/' makes substring(-1) throw; the catch below turns that into
				// the default icon.
				path = path.substring(index);
				String destPath = getCommonImagesDir(context) + path;
				Logger.debug("destPath: " + destPath);
				if(NativeUtil.fileExists(destPath)) {
					roundedIcon = BitmapLoader.decodeSampledBitmapFromFileName(destPath, iconWidthAndHeight, iconWidthAndHeight);
				}
				
				if(roundedIcon != null) {
					if(needRoundCorner) {
						roundedIcon = BitmapLoader.decodeSampledBitmapByCustomConfig(roundedIcon, context.getResources().getDimensionPixelSize(R.dimen.mygame_draw_round_rect), iconWidthAndHeight, iconWidthAndHeight, true);
					}
					Logger.debug("addToMemoryCache");
					RecyclableBitmapDrawable d = new RecyclableBitmapDrawable(context.getResources(), roundedIcon);
					bitmapCache.put(memKey, d);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if(roundedIcon == null) {
			roundedIcon = ((BitmapDrawable)context.getResources().getDrawable(R.drawable.default_icon_9u)).getBitmap();
		}
		
		return roundedIcon;
	}

	public static long getLastStartUpTime() {
		BrivoViaClientApplication app = BrivoViaClientApplication.instance();
		// A missing or zero preference returns the current time. That value is not stored, so each
		// call without a stored time returns a fresh one.
		long lastStartUpTime = app.getPreferences().getLong("pre_key_client_start_up_last_time", 0L);
		if(lastStartUpTime == 0L) {
			lastStartUpTime = new Date().getTime();
		}
		return lastStartUpTime;
	}

	/**
	 *  根据pageType切换到对应页面
	 */
	public static void switchToPage(String pageType, JSONObject pageTabs, String url) {
		// Known page types map to a PageId and sometimes a default HTML path (urlEx). An unknown
		// type leaves pageId null and sends SWITCH_INDEX instead. Example: "gift" with an empty
		// url and pageTabs {"a":"1"} sends SWITCH_PAGE with extraData <htmlRoot>/gift.html?a=1.
		Logger.debug(String.format("BusinessUtil.switchToPage pageType:%s, h5Params:%s, url:%s", pageType, pageTabs, url));
		if(null == pageType)
			pageType = getPageType(url, null, null);
		if(null == pageType)
			return;
		PageId pageId = null;
		String urlEx = null;
		Object extraData = null;
		if("game_detail".equals(pageType)) {
			pageId = PageId.PAGE_ID_GAME_DETAIL;
			urlEx = "/game/detail.html";
		} else if("game_article".equals(pageType)) {
			pageId = PageId.PAGE_ID_SPECIAL_DOWNLOAD;
		} else if("category_detail".equals(pageType)) {
			pageId = PageId.PAGE_ID_CATEGORY_DETAIL;
			urlEx = "/category/detail.html";
		} else if("collection_crack".equals(pageType)) {
			pageId = PageId.PAGE_ID_KEYWORDS_DETAIL;
			urlEx = "/collection/crack.html";
		} else if("search".equals(pageType)) {
			pageId = PageId.PAGE_ID_SEARCH_RESULT;
			urlEx = "/search.html";
		} else if("game_event".equals(pageType)) {
			pageId = PageId.PAGE_ID_GAME_CALENDAR_PAGE;
			urlEx = "/netgame/event.html";
		} else if("pkg_manager".equals(pageType)) {
			pageId = PageId.PAGE_ID_SPACE_MANAGER;
		} else if("mygift".equals(pageType)) {//我的礼包
			pageId = PageId.PAGE_ID_MY_GIFT;
			extraData = true;
		} else if("interested".equals(pageType)) {//我关注的游戏
			pageId = PageId.PAGE_ID_MY_INSTERESTED_GAME;
			extraData = true;
		} else if ("favorite".equals(pageType)) {
			pageId = PageId.PAGE_ID_FAVORITE;
		} else if ("feedback".equals(pageType)) {
			pageId = PageId.PAGE_ID_FEEDBACK;
		} else if ("about".equals(pageType)) {
			pageId = PageId.PAGE_ID_ABOUT;
		} else if ("common".equals(pageType)) {
			pageId = PageId.PAGE_ID_SPECIAL;
		} else if ("fullscreen".equals(pageType)) {
			if (url.startsWith("file://") || url.startsWith("/")) {
				pageId = PageId.PAGE_ID_FULLSCREEN_COMMON;
			} else if (url.startsWith("http")) {
				pageId = PageId.PAGE_ID_FULLSCREEN_REMOTE;
			}
		} else if ("setting".equals(pageType)) {
			pageId = PageId.PAGE_ID_SETTINGS_PAGE;
		} else if ("remote".equals(pageType)) {
			pageId = PageId.PAGE_ID_REMOTE;
		} else if ("gift".equals(pageType)) {
			pageId = PageId.PAGE_ID_GIFT;
			urlEx = "/gift.html";
		} else if("forum".equals(pageType)) {
			pageId = PageId.PAGE_ID_FORUM;
			urlEx = "/forum.html";
		} else if ("browser".equals(pageType)) {
			pageId = PageId.PAGE_ID_FORUM;
		}
		MessageType mt = null;
		if(null != pageId) {
			mt = MessageType.SWITCH_PAGE;
		} else {
			mt = MessageType.SWITCH_INDEX;
		}
		if(null != pageId) {
			// When url is empty and there is no urlEx (for example "mygift"), extraData keeps its
			// earlier value, so MessagePair(PAGE_ID_MY_GIFT, true) is sent.
			if(TextUtils.isEmpty(url)) {
				if(null != urlEx) {	//pageType mapping urlEx
					urlEx = PageNavigator.getHtmlRootUrl(BrivoViaClientApplication.instance()) + urlEx;
					String params = buildQueryString(pageTabs);
					url = urlEx + (null == params ? "" : params);
					extraData = url;
				}
			} else {
				// A root-relative url gets the HTML root prefixed; other urls are passed unchanged
				// as extraData.
				if(url.startsWith("/")) {
					urlEx = PageNavigator.getHtmlRootUrl(BrivoViaClientApplication.instance());
					url = urlEx + url;
					extraData = url;
					Logger.debug(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> url:" + url);
				} else {
					extraData = url;
				}
			}
		} else {
			if(mt == MessageType.SWITCH_INDEX) {
				int index = 0;
				if(pageTabs != null) {
					// pageTabs.tabIndex is 1-based and defaults to 1, so a missing value gives
					// index 0 and tabIndex 3 gives 2.
					index = JsonUtils.getInt(pageTabs, "tabIndex", 1) - 1;
				}
				IndexSwitchData indexSwitchData = new IndexSwitchData(pageId, pageType, index);
				BrivoViaClientApplication.instance().getMessagePump().sendMessageArg1(mt, indexSwitchData, 3);
				return;
			}
		}
		MessagePair mPair = new MessagePair(pageId, extraData);
		BrivoViaClientApplication.instance().getMessagePump().sendMessageArg1(mt, mPair, 3);
	}

	/**
	 * 从pageTabs的target或url参数中取得pageType，默认为common
	 */
	public static String getPageType(String url, JSONObject jsonParams, JSONObject pageTabs) {
		// Priority: pageTabs.target, then the url's pageType parameter. jsonParams replaces
		// parsing the url when supplied, and contains("pageType") is a cheap pre-check before
		// parsing. Returns "common" when neither source gives a value or parsing throws.
		String pageType = null;
		try {
			if(null != pageTabs) {
				if(pageTabs.has("target")) {
					pageType = pageTabs.getString("target");
					return pageType;
				}
			}
			if(null != url) {
				if(url.contains("pageType")) {
					JSONObject jsonObj = jsonParams;
					if(null == jsonObj) {
						jsonObj = BusinessUtil.parseUrlParams(url);
					}
					if(null != jsonObj) {
						if(jsonObj.has("pageType"))
							pageType = jsonObj.getString("pageType");
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return (null == pageType) ? "common" : pageType;
	}
	/**
	 *
	 * @param pageType 页面类型
	 * @param tabIndex 指定tab时的tabIndex
	 * @param mappingUrl pageId对应的Url
	 * @param params 用于重新组合url的param
	 */
	public static void switchToPageWithTab(String pageType, int tabIndex, String mappingUrl, JSONObject params) {
		// A tabIndex of -1 means no tab. Any other value is stored 1-based because switchToPage
		// subtracts 1 again: tabIndex 0 is stored as 1 and ends up as 0. mappingUrl is relative to
		// the HTML root, and params become its query string.
		Logger.debug(String.format("BusinessUtil.switchToPage pageType:%s,tabIndex:%d, mappingUrl:%s, params:%s", pageType, tabIndex, mappingUrl, params));
		JSONObject pageTabs = null;
		if(tabIndex != -1){
			// 不等于-1时，设置tabIndex为tabIndex + 1
			pageTabs = new JSONObject();
			JsonUtils.putInt(pageTabs, "tabIndex", tabIndex + 1);
		}
		String url = null;
		if (mappingUrl != null) {
			String paramStr = buildQueryString(params);
			url = PageNavigator.getHtmlRootUrl(BrivoViaClientApplication.instance()) + mappingUrl + (paramStr == null ? "" : paramStr);
		}
		switchToPage(pageType, pageTabs, url);
	}

	/**
	 * 将url的query部分参数转换成JSONObject， 例如 http://app.example/#/account/logout?lastState=access%2Finfo&uu=dkdl
	 * ===>{"lastState":"access/info","uu":"dkdl"}
	 * 
	 * @param url
	 * @return 如果url中没有query部分，返回null
	 */
	public static JSONObject parseUrlParams(String url) {
		// Pairs without '=' are skipped, names are kept raw, values are Uri-decoded, and a
		// repeated name keeps its last value. Example: query "a=1&b&c=x%20y" gives {"a":"1","c":"x
		// y"}. A URL ending in "?" gives an empty object rather than null.
		String qs = getQueryString(url);
		if (qs == null)
			return null;
		JSONObject json = null;
	    if (qs != null) {
			json = new JSONObject();
	        int qlen = qs.length();
	        int pos, start=0;
	        do {
	        	pos = qs.indexOf('&', start);
	        	if (pos == -1) pos = qlen;
	        	
	        	int eq = qs.indexOf('=', start);
	        	// An '=' that belongs to a later pair, or none at all, is treated as absent for
	        	// this pair.
	        	if (eq > pos || eq == -1) eq = pos;
	        	
	        	if (eq != pos) {
		        	String name = qs.substring(start, eq);
		        	String value = Uri.decode(qs.substring(eq+1, pos));
		        	try {
		        		json.put(name, value);
		        	} catch (JSONException e) {
		        		// ignored
		        	}
	        	}
	            
	            start = pos + 1;
	        } while (start < qlen);
	    }
	    return json;	
	}
	
	/**
	 * 获取URL中queryString部分的参数
	 * 
	 * @param url 一个完整的url
	 * @return url中的queryString
	 */
    public static String getQueryString(String url) {
		if (url == null)
			return null;
		String qs = null;
		int scheme = url.indexOf(':');
		int qpos = url.indexOf("?", scheme);
        if (qpos != -1) {
        	int fpos = url.indexOf('#', scheme);
        	if (fpos < qpos) {
        		qs = url.substring(qpos+1);
        	} else {
        		qs = url.substring(qpos+1, fpos);
        	}
        }
        return qs;
    }
    
    /**
     * 在指定的url结尾添加键值对型参数，如aa=bb
     * 
     * @param param 参数Map
     * @param url 要添加到的url
     */
    public static String appendParams(Map param, String url) {
    	if(param == null || param.size() <= 0)
    		return url;
    	int k = url.indexOf(':');
    	int hIndex = url.indexOf('#', k );
    	int qpos = url.indexOf("?", k);
    	String hashTagPart = "";
    	if(qpos > 0 && hIndex > 0 && qpos < hIndex) {
    		hashTagPart = url.substring(hIndex);
    		url = url.substring(0, hIndex);
    	} 
    	StringBuilder param_sb = new StringBuilder(url);
    	if(qpos == -1) {
    		param_sb.append('?');
    	} else {
    		param_sb.append("&");
    	}
    	Set<String> keys = param.keySet();
    	int size = keys.size();
    	int i = 0;
    	for(String key : keys) {
    		param_sb.append(key + "=" + param.get(key));
    		if(i < size - 1) {
    			param_sb.append('&');
    		}
    		i++;
    	}
    	param_sb.append(hashTagPart);// append hashTagPart
    	return param_sb.toString();
    }

	/**
	 * 构造queryString
	 */
	public static String buildQueryString(JSONObject json) {
		// build params
		StringBuilder params_sb = null;
		// Returns null for null or empty json; otherwise "?k=v&k2=v2" in key-iteration order.
		// Values are Uri-encoded but keys are not. For example {"a":"x y"} gives "?a=x%20y" once
		// the trailing '&' is removed below.
		if (null != json && json.length() > 0) {
			params_sb = new StringBuilder("?");
			for (Iterator iterator = json.keys(); iterator.hasNext();) {
				String type = (String) iterator.next();
				try {
					String data = json.getString(type);
					params_sb.append(type + "=" + Uri.encode(data) + "&");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		String pramString = null;
		if (params_sb != null)
			pramString = params_sb.toString();
		if (pramString != null && pramString.endsWith("&"))
			pramString = pramString.substring(0, pramString.length() - 1);
		return pramString;
	}

	public static void openUrlInBrowser(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		// The activity is started from the application context, which requires
		// FLAG_ACTIVITY_NEW_TASK.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		BrivoViaClientApplication.instance().startActivity(intent);
	}

	public static JSONObject getPlayGameSort() {
		BrivoViaClientApplication app = BrivoViaClientApplication.instance();
		String sortJsonStr = app.getPreferences().getString("prefs_key_play_game_sort", "");
		JSONObject desJson = new JSONObject();
		// Stored as {gameId:{"lastPlayTime":millis}}. A missing or unparsable preference gives an
		// empty object, so callers never receive null.
		if(sortJsonStr != null && !"".equals(sortJsonStr)) {
			try {
				desJson = new JSONObject(sortJsonStr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return desJson;
	}
	/**
	 * @param gameId
	 * @param time
	 * @param insertOrRemove true:为加入，false为移除
	 */
	public static void updatePlayGameSort(String gameId, long time, boolean insertOrRemove) {
		// Read-modify-write of the whole preference. Inserting replaces any existing entry for
		// gameId, and removing an absent id still rewrites the stored string.
		JSONObject desJson = getPlayGameSort();
		try {
			if(desJson != null) {
				if(insertOrRemove) {
					JSONObject jGame = new JSONObject();
					jGame.put("lastPlayTime", time);
					desJson.put(gameId, jGame);
				} else {
					desJson.remove(gameId);
				}
				String desJsonStr = desJson.toString();
				BrivoViaClientApplication app = BrivoViaClientApplication.instance();
				app.getPreferences().edit()
					.putString("prefs_key_play_game_sort", desJsonStr)
					.commit();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

    public static boolean isWithinOneWeek(long timeInMillis) {
        // 604,800,000 fits in an int, so the product does not overflow before widening to long.
        // Times in the future, or less than seven days ago, give true.
        long SEVEN_DAYS_IN_MILLIS = 7 * 24 * 60 * 60 * 1000;
        return (timeInMillis + SEVEN_DAYS_IN_MILLIS) > System.currentTimeMillis();
    }

	public static String buildGooglePlayUrl(String targetName, Uri intentUri) {
		String str = null;
		String tempTargetName = targetName;
        if (tempTargetName == null) {
            tempTargetName = intentUri.getHost();
        }
        if ("details".equals(tempTargetName)) {
            str = "apps/details";
        } else if ("search".equals(tempTargetName)) {
            str = "search";
        } else if ("apps".equals(tempTargetName)) {
            str = "apps/collection/" + intentUri.getLastPathSegment();
        }
        StringBuilder googlePlayUrl = new StringBuilder();
        googlePlayUrl.append("http://play.google.com/store/");
        googlePlayUrl.append(str);

        String queryStr = intentUri.getQuery();
        if (queryStr != null) {
            googlePlayUrl.append("?");
            googlePlayUrl.append(queryStr);
        }

        return googlePlayUrl.toString();
	}
	
	public static void loadBrowserTab(int tabIdx, BrowserTab[] sBrowserTabs, String[] sTabUrls, Context context) {
    	// The two arrays are parallel by index. A tab is created on first use with the shared
    	// chrome client, and its URL is reloaded on every call.
    	if(sBrowserTabs[tabIdx] == null) {
    		sBrowserTabs[tabIdx] = new BrowserTab(context, new UrlRouterWebViewClient(), AppWebChromeClient.getInstance());
    	}
    	sBrowserTabs[tabIdx].loadUrl(sTabUrls[tabIdx]);
	}
	
	public static void switchTab(int tabPos, ViewPager pager, View indicator, int offX, int offXEachTab, RadioButton[] radios) {
		if(radios[pager.getCurrentItem()].isChecked()) {
			radios[pager.getCurrentItem()].setChecked(true);
		} 
		// The radio lookup above uses the pager's item from before the move; moveTabIndicator then
		// changes the page and shifts the indicator.
		moveTabIndicator(tabPos, pager, indicator, offX, offXEachTab);
	}

	public static int getTabIndex(String url) {
		int tabIndex = 0;
		JSONObject obj = BusinessUtil.parseUrlParams(url);
		if (null != obj) {
			try {
				// Subtracting 1 turns the 1-based tabIndex into a 0-based index. A url without a
				// query keeps 0.
				tabIndex = JsonUtils.getInt(obj, "tabIndex", 1) - 1;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return tabIndex;
	}

	private static void moveTabIndicator(int position, ViewPager pager, View iv_tab, int offX, int offXEachTab) {
		pager.setCurrentItem(position);
		// The indicator's layout params must be MarginLayoutParams, or the cast throws.
		ViewGroup.MarginLayoutParams lp = ((ViewGroup.MarginLayoutParams)iv_tab.getLayoutParams());
		// Example: position 2, offXEachTab 120 and offX 10 give a left margin of 250.
		lp.leftMargin = position * offXEachTab + offX;
		iv_tab.requestLayout();
	}

	/**
	 * 构建行为统计的游戏信息
	 * 
	 * 获取游戏信息，添加到json中
	 * 根据pageId, heading, type 添加位置
	 * 
	 * @param gameinfo gameList中某项的item
	 * @param gameData 游戏的pageId，heading，type 等字段
	 */
	public static JSONObject buildGameInfoJson(JSONObject gameinfo, JSONObject gameData) {
		// Exceptions are swallowed, so the result may be empty, or may lack stat fields, when
		// gameinfo has no "gameInfo" object.
		JSONObject data = new JSONObject();
		try {
			data.put("gameInfo", gameinfo.getJSONObject("gameInfo"));
			StatBuilder.reportAction(data, gameData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;	
	}	
	
	/**
	 * 判断SD卡的状态
	 * @return true：可写
	 * false:无sd卡或者不可写
	 **/
	public static boolean isSdCardWritable() {
		File sdCardDir = Environment.getExternalStorageDirectory();
		String sDCStateString = Environment.getExternalStorageState();
		boolean canWrite = sdCardDir.canWrite();
		// Requires both the MEDIA_MOUNTED state and a writable root. Otherwise a stat is reported
		// with "state_canWrite", for example "removed_false".
		if (sDCStateString.equals(Environment.MEDIA_MOUNTED) && canWrite) {
			return true;
		}
		
		//没有SDKCard和不可更改标示
		String log = sDCStateString + "_" + canWrite;
		StatBuilder.report(null, "save_ch_failed", "isSDCardMouted", "a", log);
		return false;
	}
	
	/**
	 * 文件读写，采用异步方式
	 */
	public static void startChannelTask(int gameId, String cid, long installTime, boolean isWriteChannelInfoGame) {
		// Returns at once; the ChannelIdSaver built from these arguments runs through
		// TaskExecutor.
		TaskExecutor.execute(new ChannelIdSaver(gameId, cid, installTime, isWriteChannelInfoGame));
	}
	/**
	 * 从SD卡的ucgamesdk/游戏id/config文件读取SDK配置
	 * 
	 * @return 读取出的json对象，文件不存在或读取失败时为null
	 */
	static JSONObject readSdkConfig(int gameId) {
		// Reads <external storage>/ucgamesdk/<gameId>/config. Lines are joined without newlines
		// before parsing as JSON. Failures are reported and logged, and null is returned.
		File configDirFile = new File(Environment.getExternalStorageDirectory() + "/ucgamesdk/" + gameId + "/");
		File configFile = new File(configDirFile.getAbsolutePath() + "/config");
		if(!configFile.exists()) {
			return null;
		}
		
		BufferedReader reader = null;
		try {
			StringBuilder s = new StringBuilder();
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(configFile.getAbsolutePath())));
			String line = null;
			while ((line = reader.readLine()) != null) {
				s.append(line);
			}
			JSONObject sdkConfig = new JSONObject(s.toString());
			return sdkConfig;
		} catch (Exception e) {
			StatBuilder.report(null, "save_ch_failed", "readSDKJsonObjectByGameId", gameId + "", e.getMessage());
			Logger.exception(e);
		} finally {
			JsonUtils.closeQuietly(reader);
		}
		return null;
	}
	
	/**
	 * 确保目录与文件存在，不存在时创建
	 */
	static boolean ensureFileCreated(File dir, File file) {
		// True if the file already exists or was created. False when the directory is missing and
		// mkdirs fails, or when createNewFile throws.
		boolean success = false;
		if (dir.exists()) {
			if (file.exists()) {
				success = true;
			} else {
				try {
					success = file.createNewFile();
				} catch (IOException e) {
					Logger.exception(e);
				}
			}
		} else if (dir.mkdirs()){
			try {
				success = file.createNewFile();
			} catch (IOException e) {
				Logger.exception(e);
			}
		}
		return success;
	}
	/**
	 * 从json串中取得渠道号，填写对应渠道号值<br/>
	 * 
	 * @param json 待填入的json
	 * @param channelBase64 写入的渠道号时编码过的字符串
	 * @param installTime 安装时间
	 * @param isFirstInstall 为true时不覆盖已有的渠道号
	 * @return 原json更新后的json
	 * @throws JSONException
	 */
	static JSONObject fillChannelInfo(JSONObject json, String channelBase64, long installTime, boolean isFirstInstall) throws JSONException {
		// decryptFromBase64 returns null for empty input. org.json's put with a null value removes
		// the key, so on the overwrite paths an empty channelBase64 clears both channel fields.
		String channelId = BusinessUtil.decryptFromBase64(channelBase64);
		if(json == null) {
			json = new JSONObject();
		}
		// isFirstInstall is honored only from API 9; older systems always overwrite. installTime
		// is overwritten in every branch.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD ) {
			if(isFirstInstall) {
				if(!json.has("channelId")) {
					json.put("channelId", channelId);
				}
				if(!json.has("channelIdEncrypt")) {
					json.put("channelIdEncrypt", channelBase64);
				}
				json.put("installTime", installTime);
			} else {
				json.put("channelId", channelId);
				json.put("channelIdEncrypt", channelBase64);
				json.put("installTime", installTime);
			}
		} else {
			json.put("channelId", channelId);
			json.put("channelIdEncrypt", channelBase64);
			json.put("installTime", installTime);
		}

		return json;
	}
	
	/**
	 * 通过包信息packageinfo获取当前包 首次安装时间
	 * @param packageInfo 包信息
	 * @return 安装时间
	 */
	public static long getFirstInstallTime(PackageInfo packageInfo) {
		long installTimeFolder = 0;
		// From API 9 the package's firstInstallTime is used. Earlier systems use the APK file's
		// last-modified time, or 0 when the package is not found.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			installTimeFolder = packageInfo.firstInstallTime;
		} else {
			PackageManager pm = BrivoViaClientApplication.instance().getPackageManager();
			try {
				ApplicationInfo appInfo = pm.getApplicationInfo(packageInfo.packageName, 0);
				String sourcePath = appInfo.sourceDir;
				installTimeFolder = new File(sourcePath).lastModified();
			} catch (PackageManager.NameNotFoundException e) {
				Logger.exception(e);
			}
		}
		return installTimeFolder;
	}

	/**
	 * 判断当前安装的游戏是否更新过（覆盖安装）
	 * @param info
	 * @return false, 首次安装或者低于2.3系统无法判断
	 * 
	 */
	public static boolean isUpdated(PackageInfo info) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			// Equal install and update times mean the package has never been reinstalled over;
			// below API 9 the answer is always false.
			return info.firstInstallTime != info.lastUpdateTime ;
		} else {
			return false;
		}
	}
}
