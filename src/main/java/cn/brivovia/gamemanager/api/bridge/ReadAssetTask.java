/*
 * Reads a text file under the app's HTML directory and returns its contents to the page through
 * callbackJS. resolveInRoot canonicalises the requested path against that directory, and only
 * paths that stay inside it are read. The text is then escaped before delivery.
 */
package cn.brivovia.gamemanager.api.bridge;

import android.webkit.WebView;

import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.biz.base.browser.BrowserTab;
import cn.brivovia.gamemanager.lib.util.FileUtil;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

final class ReadAssetTask implements Runnable {

	final JSONObject params;
	final WebView view;
	
	ReadAssetTask(JSONObject params, WebView view) {
		this.params = params;
		this.view = view;
	}
	
	@Override
	public void run() {
		String callbackId = null;
        boolean status = true;
        String error = "";
        String result = "";
		try {
			// "callbackId", "path", "encoding"
            final BrivoViaClientApplication app = BrivoViaClientApplication.instance();
            callbackId = params.getString("callbackId");
            // path is appended to the root string with no separator, so it is expected to begin
            // with one. Example: root /data/html with /js/a.js resolves to /data/html/js/a.js,
            // while /../x resolves outside the root and gives null.
            String filePath = resolveInRoot(String.valueOf(app.getHtmlDir()), params.getString("path"));
            // A path outside the root and a null result from readFile both end as status false,
            // with an empty result and an empty error.
            result = filePath == null ? null : FileUtil.readFile(filePath, params.getString("encoding"));
            if (result != null) {
            	// Every match of apostrophePattern is replaced with a backslash followed by an
            	// apostrophe.
            	result = BrivoViaClientJSBridge.apostrophePattern.matcher(result).replaceAll("\\'");
			} else {
				status = false;
				result = "";
			}
		} catch (JSONException e) {
			e.printStackTrace();
			error = e.getMessage();
			status = false;
		}
		
		BrivoViaClientJSBridge.callbackJS((BrowserTab)view, callbackId, status, error, result);
	}

	private static String resolveInRoot(String root, String path) {
		try {
			String basePath = new File(root).getCanonicalPath();
			String targetPath = new File(root + path).getCanonicalPath();
			// The trailing separator keeps a sibling directory out. For example, /data/html2/x
			// does not start with /data/html/.
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			// The root itself is accepted as well as anything beneath it.
			if (targetPath.equals(basePath) || targetPath.startsWith(prefix)) {
				return targetPath;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
}
