/*
 * Binds ad and recommendation views: the title bar, a summary whose file-size part is coloured,
 * the loading and network-error states, and the follow/open button. It also reformats date
 * strings, builds placeholder list items, and packs ad statistics into a JSON object for
 * BusinessUtil.switchToPage. Each helper is static and looks up its child views by fixed resource
 * IDs (tvTitle, tvContent, tvMore, loadingView, llNetWorkUnavailableNotice and others), so every
 * layout passed in must contain those IDs.
 */
package cn.brivovia.gamemanager.biz.util;

import android.content.Context;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.biz.h.download.DownloadItem;
import cn.brivovia.gamemanager.biz.h.download.DownloadViewHolder;
import cn.brivovia.gamemanager.lib.util.JsonUtils;
import cn.brivovia.gamemanager.model.pojo.AdGameData;
import cn.brivovia.gamemanager.model.pojo.AdStatData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class AdViewUtils {

    /**
     * Sets only the parts whose input is non-empty. A null or empty title leaves tvTitle as the
     * layout had it, and tvMore with its ivRight arrow become visible and clickable only when
     * moreText has text.
     */
    public static void bindTitleBar(View contentView, String title, SpannableStringBuilder content, String moreText, View.OnClickListener moreClickListener){

        if(title != null && !"".equals(title)){
            TextView tvTitle = (TextView)contentView.findViewById(R.id.tvTitle);
            tvTitle.setText(title);
        }
        setContentText(contentView, content);
        if(moreText != null && !"".equals(moreText)){
            TextView tvMore = (TextView)contentView.findViewById(R.id.tvMore);
            tvMore.setText(moreText);
            tvMore.setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.ivRight).setVisibility(View.VISIBLE);
            tvMore.setOnClickListener(moreClickListener);
        }
    }

    public static void setContentText(View contentView, SpannableStringBuilder content){
        // The empty-string test compares a String with a builder, so it only filters null. An
        // empty builder is still set and makes tvContent visible.
        if(content != null && !"".equals(content)){
            TextView tvContent = (TextView)contentView.findViewById(R.id.tvContent);
            tvContent.setText(content);
            tvContent.setVisibility(View.VISIBLE);
        }
    }

    public static String getAdTitle(AdGameData adGame) {
        // gameType 0 uses the category text, and any other value uses operationStatus.
        return adGame.gameType == 0 ? adGame.category : adGame.operationStatus;
    }

    /**
     * 为游戏简介中的文件大小信息设置颜色
     */
    public static void bindFileSizeText(Context context, View itemView, AdGameData adGame) {
        String summary = adGame.summary;
        if (summary != null) {
            // Splits on a literal '$', so "45MB$ action game" becomes "45MB" and " action game".
            // Java's split drops trailing empty parts, so "45MB$" yields one part and is shown raw
            // with its '$'. Zero or several '$' signs also fall through to the raw summary.
            String[] results = summary.split("\\$");
            int len = results == null ? 0 : results.length;
            SpannableStringBuilder spannableStringBuilder;
            if (len == 2) {
                String part1 = results[0];
                String part2 = results[1];
                int length = part1.length();
                spannableStringBuilder = new SpannableStringBuilder(part1 + part2);
                // Colours only the text before the '$', from index 0 to the end of part1. In the
                // example above, "45MB" is coloured and the joined text reads "45MB action game".
                spannableStringBuilder.setSpan(new ForegroundColorSpan(context.getResources().getColor(
                        R.color.recommend_file_length)), 0, length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                spannableStringBuilder = new SpannableStringBuilder(summary);
            }
            setContentText(itemView, spannableStringBuilder);
        }
    }

    /**
     * Builds the JSON that switchToPage receives along with page. a1 joins type and word, so
     * "banner" and "hot" give "banner_hot". ada1, adpId and admId are added only when adStatData
     * is non-null.
     */
    public static void reportAdStat(String page, int gameId, String gameName, String adType, String adWord, AdStatData adStatData){

        JSONObject adObject = new JSONObject();
        JsonUtils.put(adObject, "gameId", Integer.valueOf(gameId));
        JsonUtils.put(adObject, "gameName", (Object) gameName);
        JsonUtils.put(adObject, "a1", (Object) (adType + "_" + adWord));
        if(adStatData != null) {
            JsonUtils.put(adObject, "ada1", (Object) adType);
            JsonUtils.put(adObject, "adpId", Integer.valueOf(adStatData.adpId));
            JsonUtils.put(adObject, "admId", Integer.valueOf(adStatData.admId));
        }
        BusinessUtil.switchToPage(page, adObject, (String) null);
    }

    public static String reformatDate(String source, String inPattern, String outPattern){
        // Any null argument returns source unchanged. A parse failure prints the stack trace and
        // also returns source, so callers always get a non-null result for a non-null source.
        if(source == null || inPattern == null || outPattern == null){
            return source;
        }
        try {
            // New formatters are built on every call with the default locale, which avoids sharing
            // SimpleDateFormat between threads.
            SimpleDateFormat sdf1 = new SimpleDateFormat(inPattern);
            SimpleDateFormat sdf2 = new SimpleDateFormat(outPattern);
            Date d = sdf1.parse(source);
            return sdf2.format(d);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return source;
    }

    public static void showNetworkError(View view, boolean isNetworkError, View.OnClickListener listener){
        view.setVisibility(View.VISIBLE);
        // Picks the network-unavailable image and text when isNetworkError is true, and the
        // generic load-error pair otherwise.
        final int resIdImage = isNetworkError ? R.drawable.net : R.drawable.load_err;
        final int resIdText = isNetworkError ? R.string.more_packet_network_unavailable_notice_click : R.string.network_load_err_click;
        View networkUnavailable = view.findViewById(R.id.llNetWorkUnavailableNotice);
        //configure network error
        ImageView imageView = ((ImageView)networkUnavailable.findViewById(R.id.net_err_img));
        imageView.setBackgroundResource(resIdImage);
        TextView tip = ((TextView)networkUnavailable.findViewById(R.id.net_err_text));
        tip.setText(resIdText);
        // The listener goes on the whole container rather than on the notice, so a tap anywhere in
        // it triggers the retry.
        view.setOnClickListener(listener);
        //set visibility
        view.findViewById(R.id.loadingView).setVisibility(View.GONE);
        networkUnavailable.setVisibility(View.VISIBLE);
    }

    /**
     * With loading true, the container and its loadingView are shown. With false, both are hidden.
     * Either way the error notice is hidden, which undoes showNetworkError.
     */
    public static void setLoadingState(View view, boolean loading){
        int visiable = loading ? View.VISIBLE : View.GONE;
        view.setVisibility(visiable);
        View networkUnavailable = view.findViewById(R.id.llNetWorkUnavailableNotice);
        //set visibility
        view.findViewById(R.id.loadingView).setVisibility(visiable);
        networkUnavailable.setVisibility(View.GONE);
    }

    public static List createEmptyItems(int numOfItems){
        // Returns a raw list of numOfItems DownloadItem(null) placeholders. Zero gives an empty
        // list, and a negative count makes the ArrayList constructor throw
        // IllegalArgumentException.
        List list = new ArrayList(numOfItems);
        for(int i = 0; i < numOfItems; i++){
            list.add(new DownloadItem(null));
        }
        return list;
    }

    /**
     * Sets the text and enabled state of the holder's primary button for the given state.
     * @return true if a button text was set, false otherwise
     */
    public static boolean updateFollowButton(int state, int needFollowing, boolean followed, DownloadViewHolder holder, Resources resources){
        String text = null;
        // State 0 with needFollowing 1 shows "followed" (disabled) or "follow" (enabled),
        // depending on followed. State 0 with any other needFollowing shows "will open"
        // (disabled), and state 2 shows "open" (enabled). Every other state leaves the button
        // untouched and returns false.
        switch (state) {
            case 0:
                if(needFollowing == 1) {
                    if (followed) {
                        text = resources.getString(R.string.followed);
                        holder.primaryButton.setEnabled(false);
                    } else {
                        text = resources.getString(R.string.follow);
                        holder.primaryButton.setEnabled(true);
                    }
                }
                else{
                    text = resources.getString(R.string.will_open);
                    holder.primaryButton.setEnabled(false);
                }
                break;
            case 2:
                text = resources.getString(R.string.open);
                holder.primaryButton.setEnabled(true);
                break;
        }
        // TextUtils.isEmpty covers both an unset null text and a resource string that is empty.
        boolean result = !TextUtils.isEmpty(text);
        if(result) {
            holder.primaryButton.setText(text);

        }
        return result;
    }
}
