/*
 * List adapter for saved login accounts: each row shows a selection marker, the account text and a
 * last-login line, and the row's two click areas report back through one ItemActionListener. Clear
 * clicks send actionCodes[0] and row clicks send actionCodes[1], each with the row position, so
 * actionCodes needs at least two entries.
 */
package cn.brivovia.gamemanager.biz.account.loginhistory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.biz.account.common.ItemActionListener;

import java.util.ArrayList;
import java.util.HashMap;

public class LoginHistoryAdapter extends BaseAdapter {
    private Context context;
    /**
     * Raw list of HashMaps keyed by Integer: 1 holds the account String, 2 the last-login String,
     * and 3 a Boolean selected flag.
     */
    private ArrayList items;
    private LayoutInflater inflater;

    /**
     * Package-private so the click listener classes can reach the listener and the codes.
     */
    ItemActionListener listener;
    int[] actionCodes;

    public LoginHistoryAdapter(Context context, int[] actionCodes, ArrayList items, ItemActionListener listener) {
        this.context = context;
        this.actionCodes = actionCodes;
        this.items = items;
        inflater = LayoutInflater.from(this.context);
        this.listener = listener;
    }

    public int getCount() {
        return items.size();
    }

    /**
     * Only swaps the reference; the list view refreshes only after notifyDataSetChanged is called.
     */
    public void setItems(ArrayList items) {
        this.items = items;
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Child views are inflated and cached only for a fresh row; a recycled row reuses the
        // ViewHolder stored in its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.account_login_history_list, null);
            holder.selectedImage = (ImageView) convertView.findViewById(R.id.account_login_history_selected_imageview);
            holder.accountText = (TextView) convertView.findViewById(R.id.account_login_histroy_account);
            holder.lastLoginText = (TextView) convertView.findViewById(R.id.account_login_history_last_login_game);
            holder.clearImage = (ImageView) convertView.findViewById(R.id.account_login_history_clear_imageview);
            holder.clearLayout = (LinearLayout) convertView.findViewById(R.id.account_login_history_clear_imageview_layout);
            holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.account_login_history_content_layout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.selectedImage.setBackgroundResource(R.drawable.account_img_item_activepoint);
        // get(3) looks up the Integer key 3, so a map keyed by strings returns null here and fails
        // on unboxing.
        if (((Boolean) ((HashMap) items.get(position)).get(3))) {
            holder.selectedImage.setBackgroundResource(R.drawable.account_img_item_activepoint);
        } else {
            holder.selectedImage.setBackgroundResource(R.color.white);
        }
        holder.accountText.setText((String) ((HashMap) items.get(position)).get(1));
        String textString = (String) ((HashMap) items.get(position)).get(2);
        // A non-empty value is appended to the prefix, and an empty one is replaced by a fixed
        // placeholder; null throws on length().
        if (textString.length() > 0) {
            textString = "最近登录:" + textString;
        } else {
            textString = "最近登录:" + "无";
        }
        holder.lastLoginText.setText(textString);
        // Tags and listeners are reset on every bind, so a recycled row always reports its current
        // position.
        holder.clearLayout.setTag(position);
        holder.contentLayout.setTag(position);
        holder.clearLayout.setOnClickListener(new ClearClickListener(this));
        holder.contentLayout.setOnClickListener(new ItemClickListener(this));

        return convertView;
    }
}
