/*
 * Asks getdatapkginfo.html for data-package details matching the install paths in the request, and
 * turns the JSON reply into a list of Packet objects. execute sends "datapkgInstallPaths" as a
 * POST through a non-cacheable, retrying CacheableRequest and logs both the input and the reply.
 * toPackageBundle then reads the "datapkgApkpkgs" array, building one Packet per element. The
 * result always comes back as a parcelable list under "data_package_infos", even when parsing
 * fails.
 */
package cn.brivovia.gamemanager.net.api;

import android.content.Context;
import android.os.Bundle;

import cn.brivovia.gamemanager.lib.datadroid.d.ConnectionResult;
import cn.brivovia.gamemanager.lib.datadroid.d.Method;
import cn.brivovia.gamemanager.lib.datadroid.e.Operation;
import cn.brivovia.gamemanager.lib.datadroid.requestmanager.Request;
import cn.brivovia.gamemanager.model.pojo.Packet;
import cn.brivovia.gamemanager.module.logging.Logger;
import cn.brivovia.gamemanager.net.cache.CacheableRequest;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 向服务器获取数据包id和安装路径
 * 
 */
public class DataPackageInfos implements Operation {

	@Override
	public Bundle execute(Context context, Request request) {
		String url = ApiUtil.buildUrl(context, "/tclient/getdatapkginfo.html");
		Logger.debug(request.getString("datapkgInstallPaths"));
		HashMap<String, String> tempMap = new HashMap<String, String>(0);
		tempMap.put("datapkgInstallPaths", request.getString("datapkgInstallPaths"));

		CacheableRequest cacherequest = new CacheableRequest(context, url, request);
		// Caching is switched off and retry on, so each call goes to the server rather than a
		// stored reply.
		cacherequest.setCacheable(false);
		cacherequest.setRetry(true);
		cacherequest.normalizeResponse(tempMap);
		// The method is set explicitly to POST, after the parameters are attached by
		// normalizeResponse.
		cacherequest.setMethod(Method.POST);

		ConnectionResult response = cacherequest.execute();
		Logger.debug(response.body);
		return (toPackageBundle(response.body));
	}

	private Bundle toPackageBundle(String data) {
		// Packets are added one by one, so a JSONException part way through keeps those already
		// parsed. If the top-level parse fails, the list stays empty.
		ArrayList<Packet> fs = new ArrayList<Packet>(0);
		try {
			JSONObject jsonObj = new JSONObject(data);
			JSONArray tmpJsonArr = jsonObj.getJSONArray("datapkgApkpkgs");
			for (int i = 0; i < tmpJsonArr.length(); i++) {
				// Each array element is cast to JSONObject, and this cast is not covered by the
				// JSONException catch.
				JSONObject jsonObjson = (JSONObject) tmpJsonArr.get(i);
				// Each field falls back to 0 or "" when its key is absent. For example,
				// {"gameId":7} yields a Packet with gameId 7, apkpkgId 0, file size 0 and empty
				// strings.
				int tmpApkpkgId = (jsonObjson.has("apkpkgId")) ? jsonObjson.getInt("apkpkgId") : 0;// 安装包id映射
				int tmpGameId = (jsonObjson.has("gameId")) ? jsonObjson.getInt("gameId") : 0;// 游戏id
				String tmpApkpkgName = (jsonObjson.has("apkpkgName")) ? jsonObjson
						.getString("apkpkgName") : "";// 安装包名
				String tmpGameName = (jsonObjson.has("gameName")) ? jsonObjson.getString("gameName")
						: "";// 游戏名称
				String tmpRootEntries = (jsonObjson.has("datapkgRootEntries")) ? jsonObjson
						.getString("datapkgRootEntries") : "";// 数据包根目录名
				String tmpInstallPath = (jsonObjson.has("datapkgInstallPath")) ? jsonObjson
						.getString("datapkgInstallPath") : "";// 安装路径
				String tmpLogoImagePath = (jsonObjson.has("logoImagePath")) ? jsonObjson
						.getString("logoImagePath") : "";// 游戏logo路径
				// The size is read with getInt, so it is held as an int.
				int tmpFileSize = (jsonObjson.has("datapkgFileSize")) ? jsonObjson
						.getInt("datapkgFileSize") : 0;// 数据包大小

				Packet tmpPack = new Packet(tmpApkpkgId, tmpGameId, tmpApkpkgName,
						tmpGameName, tmpRootEntries, tmpInstallPath, tmpLogoImagePath, tmpFileSize);

				fs.add(tmpPack);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Bundle bundle = new Bundle();
		// The bundle is returned even if parsing failed, so an empty list can mean either no
		// packages or an unreadable reply.
		bundle.putParcelableArrayList("data_package_infos", fs);

		return bundle;
	}
}
