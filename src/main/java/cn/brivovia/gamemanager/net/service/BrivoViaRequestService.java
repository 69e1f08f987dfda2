/*
 * Maps integer service ids to Operation objects for the RequestService base class and reports a
 * thread count to it. getOperationForType is a single switch where each listed id creates a fresh
 * instance of one operation class, such as 4501 for the headlines handler, 4601 for hot games and
 * 4701 for net game rankings. Ids not listed yield null, and getMaximumNumberOfThreads always
 * returns 3.
 */
package cn.brivovia.gamemanager.net.service;

import cn.brivovia.gamemanager.lib.datadroid.e.RequestService;
import cn.brivovia.gamemanager.lib.datadroid.e.Operation;
import cn.brivovia.gamemanager.net.api.CheckAppIsGame;
import cn.brivovia.gamemanager.net.api.NewGameExpectWords;
import cn.brivovia.gamemanager.net.api.NewGameRecommend;
import cn.brivovia.gamemanager.net.api.OpenTestService;
import cn.brivovia.gamemanager.net.api.DeviceInit;
import cn.brivovia.gamemanager.net.api.ConfigList;
import cn.brivovia.gamemanager.net.api.NoticeList;
import cn.brivovia.gamemanager.net.api.ActivityRegister;
import cn.brivovia.gamemanager.net.api.SearchAutoComplete;
import cn.brivovia.gamemanager.net.api.SplashUpdateInfos;
import cn.brivovia.gamemanager.net.api.ActivitySubscribe;
import cn.brivovia.gamemanager.net.api.CommentSubmit;
import cn.brivovia.gamemanager.net.api.FeedbackSubmit;
import cn.brivovia.gamemanager.net.api.ReportSubmit;
import cn.brivovia.gamemanager.net.api.KaBasicListByIds;
import cn.brivovia.gamemanager.net.api.ActivityCancel;
import cn.brivovia.gamemanager.net.api.NetGameInfoList;
import cn.brivovia.gamemanager.net.api.KaMsgListByIds;
import cn.brivovia.gamemanager.net.api.HtmlTemplateInfos;
import cn.brivovia.gamemanager.net.api.NewVersionInfos;
import cn.brivovia.gamemanager.net.api.DataPackageInfos;
import cn.brivovia.gamemanager.net.api.ActivityDredge;
import cn.brivovia.gamemanager.net.api.GameIdForPkg;
import cn.brivovia.gamemanager.net.api.GameInfoObject;
import cn.brivovia.gamemanager.net.api.GameInfos;
import cn.brivovia.gamemanager.net.api.ArticleStrategyRequest;
import cn.brivovia.gamemanager.net.api.GameUpdatableAppsRequest;
import cn.brivovia.gamemanager.net.api.OpKaActivityRequest;
import cn.brivovia.gamemanager.net.api.SearchRequest;
import cn.brivovia.gamemanager.net.api.GameSearchByPkgNameRequest;
import cn.brivovia.gamemanager.net.api.KaMsgListRequest;
import cn.brivovia.gamemanager.net.api.ColumnGameListRequest;
import cn.brivovia.gamemanager.net.api.KaBasicInfoRequest;
import cn.brivovia.gamemanager.net.api.KaBasicListRequest;
import cn.brivovia.gamemanager.net.api.RawPostRequest;
import cn.brivovia.gamemanager.net.api.DailyRecommendRequest;
import cn.brivovia.gamemanager.net.api.FocusMapImageRequest;
import cn.brivovia.gamemanager.net.api.GiftIncrCountRequest;
import cn.brivovia.gamemanager.net.api.HeadlinesHandler;
import cn.brivovia.gamemanager.net.api.HotGameHandler;
import cn.brivovia.gamemanager.net.api.NetGameRankHandler;

/**
 * 获取业务请求
 */
public final class BrivoViaRequestService extends RequestService {
	
	/**
	 * Overrides the base class's hook of this name, and the base class decides how the returned
	 * value is applied.
	 */
	@Override
	protected int getMaximumNumberOfThreads() {
    	return 3;
	}

	/**
	 * Callers must send one of the ids listed below, and each one is tied to exactly one operation
	 * class.
	 */
	@Override
	public Operation getOperationForType(int serviceId) {
		// Stays null when no case matches, so an unknown id returns null rather than throwing.
		Operation result = null;
		// Every id in this switch ends in 01 and appears only once, since Java rejects duplicate
		// case labels. For example, 4601 selects HotGameHandler, while 4602 falls to the default
		// branch.
		switch (serviceId) {
		case 1001:
			// A new instance is created on every call, so no state is kept from one request to the
			// next.
			result = new GameInfos();
            break;
		case 1101:
			result = new KaBasicInfoRequest();
            break;
		case 1201:
			result = new GameUpdatableAppsRequest();
            break;
		case 1301:
			result = new CheckAppIsGame();
            break;
		case 1401:
			result = new GameIdForPkg();
			break;
		case 1501:
			result = new NewVersionInfos();
			break;
		case 1601:
			result = new NoticeList();
			break;
		case 1701:
			result = new SplashUpdateInfos();
			break;
		case 1801:
			result = new CommentSubmit();
			break;
		case 1901:
			result = new FeedbackSubmit();
			break;
		case 2001:
			result = new ReportSubmit();
			break;
		case 2101:
			result = new SearchAutoComplete();
			break;
		case 2201:
			result = new HtmlTemplateInfos();
			break;
		case 2301:
			result = new GameInfoObject();
			break;
		case 2401:
			result = new ArticleStrategyRequest();
			break;
		case 2501:
			result = new ColumnGameListRequest();
			break;
		case 2601:
			result = new DataPackageInfos();
			break;
		case 2801:
			result = new KaBasicListByIds();
			break;
		case 2901:
			result = new KaBasicListRequest();
			break;
		case 3001:
			result = new DeviceInit();
			break;
		case 3101:
			result = new RawPostRequest();
			break;
		case 3201:
			result = new GameSearchByPkgNameRequest();
			break;
		case 3301:
			result = new SearchRequest();
			break;
		case 3401:
			result = new ConfigList();
			break;
		case 3501:
			result = new NetGameInfoList();
			break;
		case 3601:
			result = new KaMsgListByIds();
			break;
		case 3701:
			result = new KaMsgListRequest();
			break;
		case 3801:
			result = new ActivityDredge();
			break;
		case 3901:
			result = new ActivityRegister();
			break;
		case 4001:
			result = new ActivitySubscribe();
			break;
		case 4101:
			result = new OpKaActivityRequest();
			break;
		case 4201:
			result = new ActivityCancel();
			break;
		case 4301:
			result = new DailyRecommendRequest();
			break;
		case 4401:
			result = new FocusMapImageRequest();
			break;
		case 4501:
			// The three combine handlers sit on consecutive ids: 4501 for headlines, 4601 for hot
			// games and 4701 for net game rankings.
			result = new HeadlinesHandler();
			break;
		case 4601:
			result = new HotGameHandler();
			break;
		case 4701:
			result = new NetGameRankHandler();
			break;
		case 4801:
			result = new NewGameExpectWords();
			break;
		case 4901:
			result = new NewGameRecommend();
			break;
		case 5001:
			result = new OpenTestService();
			break;
		case 5101:
			result = new GiftIncrCountRequest();
			break;
		// Leaves result null for any id not listed above.
		default:
            break;
		}
		// The value may be null, and what happens then is up to the base class that calls this
		// method.
		return result;
	}
}
