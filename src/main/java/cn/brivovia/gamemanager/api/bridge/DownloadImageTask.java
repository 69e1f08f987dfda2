/*
 * Downloads an image named by a page request into the app's web image directory, or tells the page
 * right away that the URL was refused. The first try only parses input, so a parse failure leaves
 * uri and fileName null. The second step then takes the refusal branch.
 */
package cn.brivovia.gamemanager.api.bridge;

import android.net.Uri;
import android.webkit.WebView;

import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.biz.base.browser.BrowserTab;
import cn.brivovia.gamemanager.biz.util.BusinessUtil;
import cn.brivovia.gamemanager.module.logging.Logger;

import java.io.File;

import org.json.JSONObject;

final class DownloadImageTask implements Runnable {

	private final JSONObject params;
	private final WebView view;

	DownloadImageTask(JSONObject params, WebView view) {
		this.params = params;
		this.view = view;
	}

	@Override
	public void run() {
		// downloadImage({"callbackId": id,url:url})
		String url = null;
		String callbackId = null;
		Uri uri = null;
		String fileName = null;
		try {
			callbackId = params.getString("callbackId");
			url = params.getString("url");
			uri = Uri.parse(url);
			fileName = uri.getLastPathSegment();

			Logger.debug("downloadImage url:" + url);

		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// A null fileName becomes "" so the extension checks below cannot throw.
			String fileNameToLower = fileName == null ? "" : fileName.toLowerCase();
			String scheme = uri == null ? "" : uri.getScheme();
	        // Only the scheme "http" passes, compared without regard to case, and the last path
	        // segment must end in png, jpg, jpeg or gif in any case. A segment "pic.PNG" passes,
	        // while an "https" URL is refused.
	        if (uri != null && "http".equalsIgnoreCase(scheme) && fileName != null && (fileNameToLower.endsWith("png") || fileNameToLower.endsWith("jpg")
		        	|| fileNameToLower.endsWith("jpeg") || fileNameToLower.endsWith("gif"))) {
		        	File imageDir = BusinessUtil.getWebImagesDir(BrivoViaClientApplication.instance());
		        	
		        	// new File(fileName).getName() keeps only the final name part, so the file is
		        	// written directly inside imageDir. Example: "pic.PNG" is saved as
		        	// imageDir/pic.PNG.
		        	String savePath = imageDir.getAbsolutePath() + "/" + new File(fileName).getName();
		        	// On this branch the task itself sends no callback; the image download manager
		        	// receives callbackId along with the tab.
		        	BrivoViaClientApplication.instance().getImageDownloadManager().downloadImage(url, savePath, (BrowserTab)view, callbackId);
	        } else {
	        	// A refused URL is reported only when the request carried a callbackId.
	        	if (callbackId != null) {
		        	JSONObject callbackJson = BrivoViaClientJSBridge.genCallbackJson(false, "url error:"+url, "");
		        	JSBridgeCaller.callbackWithJson((BrowserTab)view, callbackId, callbackJson);
	        	}
	        }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
