/*
 * Shows the terms-of-service page: a header with a fixed title and the extra header button hidden,
 * and a WebView that loads a bundled HTML asset. Its back button posts a sliding-menu rebound
 * message to the event bus instead of popping the page stack.
 */
package cn.brivovia.gamemanager.biz.account.login;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.module.message.MessageType;

public class LicencePage extends LoginPageBase implements View.OnClickListener {

	private WebView webView;

	public LicencePage(Context context) {
		super(context, R.layout.account_licence_page);
		TextView title = (TextView) findViewById2(R.id.tvHeaderBarTitle);
		title.setText("Acme服务条款");

		findViewById2(R.id.hideBtn).setVisibility(View.GONE);

		findViewById2(R.id.btnHeaderBarBack).setOnClickListener(this);
		webView = (WebView) findViewById2(R.id.account_licencen_webview);
		// The file URL points into the app's assets, so the page loads without the network.
		webView.loadUrl("file:///android_asset/ucgamesdk/tk.html");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnHeaderBarBack:
			// The arg1 value 3 is the same one RegisterSuccessPage sends with its back and
			// page-switch messages.
			eventBus.sendMessageArg1(MessageType.SLIDING_MENU_REBOUND, null, 3);
			break;
		}
	}
}
