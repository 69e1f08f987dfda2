/*
 * Manages the data packet tab. On the first START_SCANNING_PACKET message it loads all packets
 * from the database. Offline, PacketScanTask checks their files on disk; online, the file listing
 * of the configured folders goes to the server and PacketLoadTask handles the response in the
 * background. Rows collect in packetItems and are shown through PacketListAdapter. Deleting a row
 * runs through a MessageBox, DeleteConfirmCallback, DeletePacketTask and RemoveItemTask.
 * freedSpace feeds the tips line. Worker tasks read and write the package-private fields directly,
 * so renaming them affects those classes.
 */
package cn.brivovia.gamemanager.biz.spacemanager;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.biz.base.ui.LoadingDialog;
import cn.brivovia.gamemanager.biz.base.ui.LoadingView;
import cn.brivovia.gamemanager.biz.base.ui.MessageBox;
import cn.brivovia.gamemanager.biz.base.webview.BaseWebPage;
import cn.brivovia.gamemanager.biz.n.StatReporter;
import cn.brivovia.gamemanager.biz.util.BusinessUtil;
import cn.brivovia.gamemanager.biz.util.NativeUtil;
import cn.brivovia.gamemanager.lib.network.NetworkState;
import cn.brivovia.gamemanager.lib.network.NetworkStateHelper;
import cn.brivovia.gamemanager.lib.task.TaskExecutor;
import cn.brivovia.gamemanager.lib.util.BitmapLoader;
import cn.brivovia.gamemanager.lib.util.JsonUtils;
import cn.brivovia.gamemanager.lib.datadroid.requestmanager.Request;
import cn.brivovia.gamemanager.lib.datadroid.requestmanager.RequestListener;
import cn.brivovia.gamemanager.model.db.PacketDao;
import cn.brivovia.gamemanager.model.db.ServiceLocator;
import cn.brivovia.gamemanager.model.pojo.Packet;
import cn.brivovia.gamemanager.module.message.MessageListener;
import cn.brivovia.gamemanager.module.message.MessageType;
import cn.brivovia.gamemanager.module.message.PooledMessage;
import cn.brivovia.gamemanager.net.request.RequestFactory;
import cn.brivovia.gamemanager.api.network.NetClient;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpPost;

public class PacketManagerPage extends BaseWebPage implements View.OnClickListener, RequestListener, MessageListener {

    // guards packetItems between the scan/delete workers and the UI thread
    static final Object LIST_LOCK = new Object();

    /**
     * Taken from ServiceLocator in initViews. The scan and delete tasks also use it through this
     * field.
     */
    PacketDao packetDataManager;

    ListView listView;

    View emptyNoticeView;

    View networkNoticeView;

    private Button reloadButton;

    /**
     * Packets the database returned when the latest scan started.
     */
    private List installedPackets;

    /**
     * Rows for the list. startScan recreates it, and background tasks append to it, sort it and
     * remove from it.
     */
    List packetItems;

    /**
     * Null until a finished scan assigns it. updateTipsText treats null as zero rows.
     */
    PacketListAdapter adapter;

    /**
     * Created on first use by showProgressDialog and reused for later deletions.
     */
    LoadingDialog progressDialog;

    private MessageBox confirmDialog;

    int iconSize;

    /**
     * Aborted on STOP_SCANNING_PACKET when set.
     */
    private HttpPost scanRequest;

    private Resources resources;

    /**
     * Lets START_SCANNING_PACKET start a scan only once per page instance. Later scans come only
     * from the reload button.
     */
    private boolean scanStarted = false;

    /**
     * Sum of the sizes of packet files found on disk. onSpaceFreed subtracts each deleted size,
     * and the tips line shows the result formatted.
     */
    long freedSpace = 0;

    View scanningView;

    LoadingView loadingView;

    private TextView tipsText;

    /**
     * Listeners are registered before the views exist. No scan runs until a START_SCANNING_PACKET
     * message arrives.
     */
    public PacketManagerPage(Context context) {
        super(context, R.layout.packet_manager_page);
        eventBus.addListener(MessageType.START_SCANNING_PACKET, this);
        eventBus.addListener(MessageType.STOP_SCANNING_PACKET, this);
        initViews();
    }

    /**
     * Looks up views by id from the page layout. Every later method assumes these fields are
     * non-null.
     */
    private void initViews() {
        packetDataManager = (PacketDao) ServiceLocator.getService(PacketDao.class);
        resources = context2.getResources();
        listView = (ListView) findViewById2(R.id.lvDataPacket);
        emptyNoticeView = findViewById2(R.id.tvEmptyListNotice);
        networkNoticeView = findViewById2(R.id.llNetWorkUnavailableNotice);
        reloadButton = (Button) findViewById2(R.id.btnReload);
        reloadButton.setOnClickListener(this);
        iconSize = context2.getResources().getDimensionPixelSize(R.dimen.game_icon_width_height);

        scanningView = findViewById2(R.id.llScanning);
        loadingView = (LoadingView) findViewById2(R.id.loadingView);
        tipsText = (TextView) findViewById2(R.id.tvTips);
    }

    private void startScan() {
        // A new list, so rows from any previous scan are dropped.
        packetItems = new ArrayList();
        final NetworkState networkState = NetworkStateHelper.getNetworkState();
        scanningView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.VISIBLE);
        tipsText.setText(resources.getText(R.string.space_manager_scanning));
        installedPackets = packetDataManager.getAllPackets();
        // Only UNAVAILABLE counts as offline. Every other network state takes the online request
        // path.
        if (networkState == NetworkState.UNAVAILABLE) {
            scanLocalPackets(installedPackets);
        } else {
            fetchPacketList(installedPackets);
        }
    }

    /**
     * If the database knows packets, their files are checked in the background. If it knows none,
     * the network notice replaces the list and scanning views and the tips are redrawn.
     */
    private void scanLocalPackets(List packetList) {
        if (packetList.size() > 0) {
            TaskExecutor.executeInBackground(new PacketScanTask(this, packetList));
        } else {
            networkNoticeView.setVisibility(View.VISIBLE);
            emptyNoticeView.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            scanningView.setVisibility(View.GONE);
            updateTipsText();
        }
    }

    /**
     * Fills packet_tips_text with the adapter row count and the formatted freedSpace, then colours
     * the size. It also hides the loading spinner, which is how each end-of-scan path stops it.
     */
    final void updateTipsText() {
        loadingView.setVisibility(View.GONE);
        String tipsFormat = context2.getString(R.string.packet_tips_text);
        int count = (adapter == null) ? 0 : adapter.getCount();
        String spaceSize = JsonUtils.formatSize(freedSpace);
        String tipsText = String.format(tipsFormat, count, spaceSize);

        // The coloured span covers the first place the formatted size string appears in the
        // finished text.
        int startIndex = tipsText.indexOf(spaceSize);
        SpannableStringBuilder builder = new SpannableStringBuilder(tipsText);
        ForegroundColorSpan span = new ForegroundColorSpan(app.getResources().getColor(R.color.top_nav_tips_num_color));
        builder.setSpan(span, startIndex, startIndex + spaceSize.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.tipsText.setText(builder);
    }

    private void fetchPacketList(List pkgList) {
        String packetListParams = listPackageFiles(context2.getResources().getStringArray(R.array.packet_sdcard_files));
        // An empty listing means there is nothing to report, so the empty state is shown instead
        // of sending a request.
        if (packetListParams == null || "".equals(packetListParams)) {
            TaskExecutor.postToUiThread(new EmptyStateTask(this));
        } else {
            Request request = RequestFactory.createPacketListRequest(packetListParams);
            // The response comes back through onRequestFinished on this listener.
            app.getRequestManager().execute(request, this);
        }
    }

    /**
     * Lists entries directly inside each existing folder, without recursing, as
     * "absolutePath:name;". For example, folder /a holding files x and y gives "/a:x;/a:y;".
     * Missing folders add nothing, so no matches give "".
     */
    private String listPackageFiles(String dirs[]) {
        final StringBuilder sb = new StringBuilder();
        if (dirs.length > 0) {
            for (int i = 0; i < dirs.length; i++) {
                File f = new File(dirs[i]);
                if (f.exists()) {
                    String fileDir = f.getAbsolutePath();
                    File files[] = f.listFiles();
                    // listFiles() returns null for unreadable paths or plain files
                    if (files != null) {
                        for (int j = 0; j < files.length; j++) {
                            sb.append(fileDir).append(":").append(files[j].getName()).append(";");
                        }
                    }
                }
            }
        }
        return sb.toString();
    }

    /**
     * Queries the package manager with flag 0. Any exception, including package-not-found, counts
     * as not installed.
     */
    boolean isPackageInstalled(String pn) {
        PackageInfo pi = null;
        try {
            PackageManager pm = context2.getPackageManager();
            pi = pm.getPackageInfo(pn, 0);
        } catch (Exception e) {
            // Package not installed
        }
        return (pi != null);
    }

    /**
     * Used by PacketScanTask for packets whose app isPackageInstalled reports absent. It loads an
     * icon only if one is already cached in the packet images folder and never downloads.
     */
    void addInstalledPacket(Packet packet) {
        Bitmap bitmap = null;
        if (packet.iconUrl != null && !("".equals(packet.iconUrl))) {
            final String path = URI.create(packet.iconUrl).getPath();
            // lastIndexOf keeps the leading slash, so path /img/a.png gives /a.png and imagesDir +
            // fileName is a full path.
            final String fileName = path.substring(path.lastIndexOf('/'));
            final String imagesDir = BusinessUtil.getPacketImagesDir(context2).getAbsolutePath();
            String imgPath = imagesDir + fileName;
            // from local
            if (NativeUtil.fileExists(imgPath)) {
                bitmap = BitmapLoader.decode(imgPath, iconSize, iconSize);
            }
        }
        // The last int argument is 1 when the database still holds a record for this package name
        // and 0 otherwise.
        if (packetDataManager.queryPacket(packet.packageName) != null) {
            packetItems.add(new PacketItem(packet, bitmap, 0, 1));
        } else {
            packetItems.add(new PacketItem(packet, bitmap, 0, 0));
        }
    }

    /**
     * Builds a row like addInstalledPacket but tries three icon sources in order. First the packet
     * images folder, then a copy from the web images folder, then a network download into the
     * packet images folder.
     */
    void addDownloadedPacket(Packet packet) {
        Bitmap bitmap = null;
        if (packet.iconUrl != null && !("".equals(packet.iconUrl))) {
            // 下载图标
            final String path = URI.create(packet.iconUrl).getPath();
            final String fileName = path.substring(path.lastIndexOf('/'));
            final String imagesDir = BusinessUtil.getPacketImagesDir(context2).getAbsolutePath();
            String imgPath = imagesDir + fileName;
            if (NativeUtil.fileExists(imgPath)) {
                bitmap = BitmapLoader.decode(imgPath, iconSize, iconSize);
            } else {
                imgPath = BusinessUtil.getWebImagesDir(context2).getAbsolutePath() + fileName;
                if (NativeUtil.fileExists(imgPath)) {
                    // Copying into the packet images folder lets later calls find the icon at the
                    // first check.
                    JsonUtils.copyFile(imgPath, imagesDir + fileName);
                    bitmap = BitmapLoader.decode(imagesDir + fileName, iconSize, iconSize);
                } else {
                    File loadFile = new File(imagesDir + fileName);
                    // Decoding happens only if the download reports success. Otherwise the row
                    // gets a null icon.
                    if (NetClient.download(packet.iconUrl, loadFile, null)) {
                        bitmap = BitmapLoader.decode(imagesDir + fileName, iconSize, iconSize);
                    }
                }
            }
        }
        if (packetDataManager.queryPacket(packet.packageName) != null) {
            packetItems
                    .add(new PacketItem(packet, bitmap, 0, 1));
        } else {
            packetItems.add(new PacketItem(packet, bitmap, 0,
                    0));
        }
    }

    @Override
    public void onClick(View v) {
        // Reload scans only when the network is not UNAVAILABLE. Offline, the scanning view is
        // shown and hidden again at once.
        switch (v.getId()) {
            case R.id.btnReload:
                // reload data list
                scanningView.setVisibility(View.VISIBLE);
                NetworkState networkState = NetworkStateHelper.getNetworkState();
                if (networkState == NetworkState.UNAVAILABLE) {
                    scanningView.setVisibility(View.GONE);
                } else {
                    startScan();
                }
                break;
            case R.id.btnItemDelete:
                StatReporter.getInstance().countStat("btn_delete`gd_sjb``");
                // The tag is passed on as the row's position in the adapter.
                showDeleteConfirm(v.getTag());
                break;
        }
    }

    /**
     * Needs context2 to be an Activity for the LoadingDialog. Failures in show() are only printed.
     * Cancelling the dialog, even during a deletion, sends STOP_SCANNING_PACKET through
     * ScanCancelListener.
     */
    void showProgressDialog(String msg) {
        if (progressDialog == null)
            progressDialog = new LoadingDialog((Activity)context2);
        try {
            progressDialog.setMessage(msg);
            progressDialog.setOnCancelListener(new ScanCancelListener(this));
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the warning text when the row's installState is 1 or the database has a record, and
     * the plain per-file text otherwise. The possibly null record is handed to
     * DeleteConfirmCallback.
     */
    private void showDeleteConfirm(Object tag) {
        if (confirmDialog == null) {
            confirmDialog = new MessageBox(context2);
        }
        confirmDialog.setTitleText("删除数据包");
        confirmDialog.setFirstButtonText("取消");
        confirmDialog.setSecondButtonText("确定");
        // The tag must parse as an int inside the adapter's range, or this line throws.
        PacketItem item = (PacketItem) adapter.getItem(Integer.parseInt(tag.toString()));
        Packet packetData = packetDataManager.queryPacket(item.packet.packageName);
        if (item.installState == 1 || packetData != null) {
            confirmDialog.setMessageText("删除数据包后游戏不能正常使用,确定删除?");
        } else {
            confirmDialog.setMessageText("确定删除" + item.packet.fileName + "数据包?");
        }
        confirmDialog.setListener(new DeleteConfirmCallback(this, item, packetData, tag));
        confirmDialog.showDialog(true, false);
    }

    /**
     * Called after a row is removed. A positive size shows a toast with the formatted amount, and
     * any size is subtracted before the tips are redrawn. For example, freedSpace 300 with size
     * 100 leaves 200.
     */
    void onSpaceFreed(long size) {
        if (size > 0)
            app.showAnimationsToast("删除成功，已为您节省" + JsonUtils.formatSize(size) + "空间", null, 0, 0);
        freedSpace -= size;
        updateTipsText();
    }

    @Override
    public void onMessage(PooledMessage msg) {
        switch (msg.type) {
            case START_SCANNING_PACKET:
                if (!scanStarted) {
                    scanStarted = true;
                    startScan();
                }
                break;
            case STOP_SCANNING_PACKET:
                if (scanRequest != null)
                    scanRequest.abort();
                break;
        }
    }

    @Override
    public void onRequestFinished(Request request, Bundle resultData) {
        // Only responses whose request.getRequestType() is 2601 are handled, by parsing them on a
        // background thread; others are ignored.
        switch (request.getRequestType()) {
            case 2601:
                TaskExecutor.executeInBackground(new PacketLoadTask(this, resultData));
                break;
        }
    }

    @Override
    public void onRequestError(Request request, Bundle resultData, int errorType, int errorCode) {

    }

    @Override
    public void resetScroll() {
        super.resetScroll();
        // Also scrolls the packet list back to its first row.
        listView.setSelection(0);
    }
}
