/*
 * Settings page that shows the app version and build, opens two external web pages through
 * ACTION_VIEW intents and, in debug builds, also shows the API host. Both the header back button
 * and the system back key are handled by sending SLIDING_MENU_REBOUND on the page's message bus,
 * and each link click is also counted through StatReporter.
 */
package cn.brivovia.gamemanager.biz.settings;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.biz.base.webview.BaseWebPage;
import cn.brivovia.gamemanager.biz.n.StatReporter;
import cn.brivovia.gamemanager.biz.util.InstalledPackageUtil;
import cn.brivovia.gamemanager.module.logging.Logger;
import cn.brivovia.gamemanager.module.message.MessageType;

/**
 * “关于”界面
 */
public class AboutPage extends BaseWebPage implements View.OnClickListener {

	public AboutPage(Context context) {
		super(context, R.layout.about_layout);
		initDependencies();
	}

	private void initDependencies() {
		RelativeLayout heaerBar = (RelativeLayout) findViewById2(R.id.top_bar_linearlayout);
		View backButton = heaerBar.findViewById(R.id.btnHeaderBarBack);
		backButton.setOnClickListener(this);
		TextView title = (TextView) findViewById2(R.id.tvHeaderBarTitle);
		title.setText("关于");
		
		TextView tvVersion = (TextView) findViewById2(R.id.tvVersion);
		// The text reads "v" + versionName + " Build " + the build string resource.
		String versionInfo = InstalledPackageUtil.getVersionName(context2) + " Build " + context2.getString(R.string.build);
		tvVersion.setText("v" + versionInfo);
		
		findViewById2(R.id.btnBrivoViaWebsite).setOnClickListener(this);
		findViewById2(R.id.btnBrivoViaWeibo).setOnClickListener(this);
		
		// Only debug builds show tvHost, filled with the application's API host.
		if(Logger.isDebugEnabled()) {
			TextView textView = (TextView)findViewById2(R.id.tvHost);
			textView.setVisibility(View.VISIBLE);
			textView.setText(BrivoViaClientApplication.instance().getApiHost());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnHeaderBarBack:
			eventBus.sendMessageArg1(MessageType.SLIDING_MENU_REBOUND, null, 3);
			break;
		case R.id.btnBrivoViaWebsite:
			Intent in = new Intent(Intent.ACTION_VIEW);  
			// NEW_TASK lets startActivity succeed even when context2 is not an Activity context.
			in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			in.setData(Uri.parse("http://www.gamecenter.example"));  
			context2.startActivity(in);
			// The stat is counted after the view intent has been sent.
			StatReporter.getInstance().countStat("btn_officialwebsite`gd_gy``");
			break;
		case R.id.btnBrivoViaWeibo:
			Intent i = new Intent(Intent.ACTION_VIEW);  
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.setData(Uri.parse("http://m.weibo.cn/u/1000000000"));  
			context2.startActivity(i);
			StatReporter.getInstance().countStat("btn_sinaweibo`gd_gy``");
			break;

		default:
			break;
		}
		
	}

	@Override
	public boolean onBackPressed() {
		// Mirrors the header back button, so both back paths behave the same.
		eventBus.sendMessageArg1(MessageType.SLIDING_MENU_REBOUND, null, 3);
		return false;
	}

}
