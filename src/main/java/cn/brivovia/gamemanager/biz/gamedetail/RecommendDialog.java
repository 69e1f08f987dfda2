/*
 * Dialog page offering recommended games for batch download. On construction it reads a JSON array
 * saved in shared preferences, turns each entry into a GameInfoBuilder for the grid adapter, pads
 * the list to a multiple of three with blank items, and shows the selected count and total size.
 * The download button runs DownloadSelectedTask on the task executor only when a real game is
 * checked. Skip, a started download and back each remove the saved array and send
 * RECOMMEND_PAGE_IS_CLOSE.
 */
package cn.brivovia.gamemanager.biz.gamedetail;

import android.content.Context;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.api.bridge.gift.GameInfoBuilder;
import cn.brivovia.gamemanager.biz.base.webview.BaseWebPage;
import cn.brivovia.gamemanager.biz.base.webview.PageType;
import cn.brivovia.gamemanager.biz.n.StatReporter;
import cn.brivovia.gamemanager.lib.network.NetworkStateHelper;
import cn.brivovia.gamemanager.lib.task.TaskExecutor;
import cn.brivovia.gamemanager.lib.util.JsonUtils;
import cn.brivovia.gamemanager.module.cache.BitmapCache;
import cn.brivovia.gamemanager.module.message.MessageType;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendDialog extends BaseWebPage implements View.OnClickListener {

  /**
   * Created in initDependencies; GameListAdapter and DownloadSelectedTask reach it through this
   * field.
   */
  GameListAdapter gameAdapter;

  private TextView markView;

  /**
   * Enabled and disabled by the adapter as the selection changes.
   */
  Button downloadButton;

  /**
   * Count of blank items appended to fill the last grid row (0, 1 or 2). They start checked, so
   * getCheckedCount subtracts this value.
   */
  int paddingCount = 0;

  /**
   * Written by GameListAdapter.getTotalSize and read here for the download statistic.
   */
  long selectedSize;

  private BitmapCache config;

  private int iconSize;

  private int roundRectRadius;

  private Resources resources;

  /**
   * Extra margin the adapter adds on the outer side of the first and third column bottom lines.
   */
  int lineMargin;

  public RecommendDialog(Context context) {
    super(context, R.layout.recommend);
    pageType = PageType.TYPE_DIALOG;
    resources = context2.getResources();
    lineMargin = resources.getDimensionPixelOffset(R.dimen.recommend_line_margin);
    config = app.getBitmapCache();
    iconSize = resources.getDimensionPixelSize(R.dimen.game_icon_width_height);
    roundRectRadius = resources.getDimensionPixelSize(R.dimen.mygame_draw_round_rect);
    initDependencies();
  }

  private void initDependencies() {
    findViewById2(R.id.btn_skip).setOnClickListener(this);
    downloadButton = (Button) findViewById2(R.id.btn_download);
    downloadButton.setOnClickListener(this);

    gameAdapter = new GameListAdapter(this, new ArrayList());
    GridView gridView = (GridView) findViewById2(R.id.gvMyGames);
    gridView.setOnItemClickListener(gameAdapter);
    gridView.setAdapter(gameAdapter);

    // 数据来源：SharedPreferences
    String json = app.getPreferences().getString("recommend_jsonarray_data", null);
    JSONArray array = null;
    try {
      if (json != null) {
        array = new JSONArray(json);
        GameInfoBuilder gameInfoBuilder;
        for (int i = 0; i < array.length(); i++) {
          JSONObject gameObject = GameInfoBuilder.buildGameInfo(array.getJSONObject(i), false);
          gameInfoBuilder = new GameInfoBuilder(gameObject);
          gameAdapter.addItem(gameInfoBuilder);
        }
        // 每行三个，不足一行时补空白项
        if (array.length() % 3 == 1) {
          GameInfoBuilder gameInfo = new GameInfoBuilder();
          gameAdapter.addItem(gameInfo);
          gameAdapter.addItem(gameInfo);
          paddingCount = 2;
        } else if (array.length() % 3 == 2) {
          GameInfoBuilder gameInfo = new GameInfoBuilder();
          gameAdapter.addItem(gameInfo);
          paddingCount = 1;
        }
        // Refreshes the grid, then shows the initial count and size with every real game checked.
        gameAdapter.notifyDataSetChanged();
        updateMarkText(gameAdapter.getCheckedCount(), gameAdapter.getTotalSize());
      }
    } catch (JSONException e) {
      e.printStackTrace();
      StatReporter.getInstance().countStat(
          "loadingerror`yjanck`"
              + NetworkStateHelper.getNetworkState().getName() + "'");
    }
  }

  /**
   * Formats the selected count into the string resource and appends the formatted size. start
   * marks where the size text begins, so only that part is coloured.
   */
  void updateMarkText(int selectCount, long fileSize) {
    if (markView == null) {
      markView = (TextView) findViewById2(R.id.mark);
    }
    // 统计选中游戏的其他信息:游戏数和大小
    String str = String.format(context2.getString(R.string.welcome_to_brivovia_mark),
        Integer.valueOf(selectCount));

    // 结尾添加游戏大小
    final int start = str.length();
    SpannableStringBuilder style = new SpannableStringBuilder(
        str + JsonUtils.formatFileSize(fileSize));
    style.setSpan(
        new ForegroundColorSpan(app.getResources()
            .getColor(R.color.recommend_file_length)),
        start, style.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    markView.setText(style);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_skip:
        eventBus.sendMessageArg1(MessageType.POP_PAGE, null, 3);
        clearRecommendAndClose();
        break;
      case R.id.btn_download:
        // getCheckedCount excludes padding, so blank cells alone cannot start a download.
        if (gameAdapter.getCheckedCount() > 0) {
          TaskExecutor.execute(new DownloadSelectedTask(this));
          eventBus.sendMessageArg1(MessageType.POP_PAGE, null, 3);
          clearRecommendAndClose();
        } else {
          app.showAnimationsToast("没有选择游戏", null, 0, 0);
        }

        // Sent in both branches, using the checked count and the selectedSize last computed by
        // getTotalSize.
        StatReporter.getInstance().countStat(
            "btn_alldown`yjanck`"
                + gameAdapter.getCheckedCount() + "_"
                + JsonUtils.formatStatSize(selectedSize) + "`"
                + NetworkStateHelper.getNetworkState().getName());
        break;
    }
  }

  private void clearRecommendAndClose() {
    app.getPreferences().edit().remove("recommend_jsonarray_data").commit();
    eventBus.sendMessageArg1(MessageType.RECOMMEND_PAGE_IS_CLOSE, null, 3);
  }

  /**
   * For the saved data, back acts like skip, but no POP_PAGE message is sent here.
   */
  @Override
  public boolean onBackPressed() {
    clearRecommendAndClose();
    return false;
  }

}
