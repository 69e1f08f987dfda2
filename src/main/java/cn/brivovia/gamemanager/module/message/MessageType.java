/*
 * Lists every kind of message MessagePump can route. Each constant's ordinal is the index of its
 * listener list in MessagePump, which sizes that table from values().length. NONE is the type
 * PooledMessage.reset gives a recycled message. DESTROY_MESSAGE_PUMP ends the pump loop instead of
 * being dispatched.
 */
package cn.brivovia.gamemanager.module.message;

public enum MessageType {

    /**
     * 空消息
     */
    NONE,

    /**
     * 消息监听服务执行销毁的消息类型.
     */
    DESTROY_MESSAGE_PUMP,

    /**
     * 切换页面
     */
    SWITCH_PAGE,

    /**
     * 切换天梯下相应的索引
     */
    SWITCH_INDEX,

    /**
     * 打开一个页面，不进入下载库
     */
    POP_PAGE,

    /**
     * 静默安装包是否安装完成
     */
    PACKAGE_INSTALLED,

    /**
     * 静默安装包是否安装完成,但是未安装记录
     */
    PACKAGE_INSTALLED_HAS_NO_RECORD,

    /**
     * 静默安装开始
     */
    PACKAGE_START_SILENT_INSTALL,

    /**
     * OBB数据包开始拷贝
     */
    PACKAGE_START_EXTRACTING_DATA_PACKAGE,

    /**
     * OBB数据包拷贝中
     */
    PACKAGE_EXTRACTING_DATA_PACKAGE,

    /**
     * 清除正在安装或者正在拷贝数据包的游戏，在退出应用的时候调用
     */
    PACKAGE_CLEAR_INSTALLING_OR_EXTRACTING_STATE,

    /**
     * 静默卸载包是否安装完成
     */
    PACKAGE_UNINSTALLED,

    /**
     * 浏览器标题变化
     */
    WEBVIEW_EVENT_SET_TITLE,

    WEBVIEW_EVENT_SET_DOWNLOAD_OBJECT,

    WEBVIEW_EVENT_SET_PAGE_HIT_BOTTOM_THRESHOLD,

    /**
     * 当用户点击页面打开页面时是否允许能拖动WEBVIEW内容的消息
     */
    WEBVIEW_EVENT_SET_ENABLE_TOUCH_SCROLL_FOR_WEBVIEW,

    WEBVIEW_EVENT_SHOW_SLIDE_SHOW,

    WEBVIEW_EVENT_TRIGGERED,


    /**
     * 网络状态改变时发送消息，可根据当前网络切换功能
     */
    NETWORK_STATE_CHANGED,

    // 下载状态的改变通知
    /**
     * 新任务
     */
    DOWNLOAD_EVENT_NEW_DOWNLOAD_TASK,

    /**
     * 下载前的准备
     */
    DOWNLOAD_EVENT_PREPARE,

    DOWNLOAD_EVENT_QUEUE,

    DOWNLOAD_EVENT_PENDING,

    /**
     * 下载中
     */
    DOWNLOAD_EVENT_DOWNLOADING,

    /**
     * 收到下载文件的长度.为了显示提示信息
     */
    DOWNLOAD_EVENT_RECEIVE_FILE_LENGTH,

    /**
     * 暂停
     */
    DOWNLOAD_EVENT_PAUSE,

    /**
     * 停止
     */
    DOWNLOAD_EVENT_STOP,

    /**
     * 继续
     */
    DOWNLOAD_EVENT_RESUME,

    /**
     * 取消
     */
    DOWNLOAD_EVENT_CANCEL,

    /**
     * 下载完成
     */
    DOWNLOAD_EVENT_COMPLETE,

    /**
     * 重新下载
     */
    DOWNLOAD_EVENT_RETRY,

    /**
     * 下载出错。obj 是错误提示信息
     */
    DOWNLOAD_EVENT_ERROR,

    /**
     * 下载的进度更新
     */
    DOWNLOAD_EVENT_PROGRESS_UPDATE,

    /**
     * 下载图标
     */
    DOWNLOAD_EVENT_ICON_DOWNLOADED,

    /**
     * 浏览器中的应用信息改变
     */
    WEBVIEW_PKG_STATES_CHANGE,

    /**
     * 无图模式改变
     */
    TOGGLE_SETTING_WEBVIEW_NO_IMAGE_MODE,
    /**
     * 系统属性改变
     */
    SETTINGS_CHANGED,

    /**
     * 打开关闭WEBVIEW的JSDEBUG功能
     */
    WEBVIEW_JS_DEBUG,

    /**
     * 启动程序，obj为String类型，为程序的包名
     */
    LAUNCH_APP,

    /**
     * 安装程序,obj为String类型,为程序的下载路径
     */
    INSTALL_APP,
    /**
     * 卸载程序,obj为Package类型,为软件的包名
     */
    UNINSTALL_APP,

    /**
     * 加入收藏夹，obj为GameInfo类型
     */
    FAVORITE_ADD,
    /**
     * 从收藏夹删除， obj为GameInfo类型
     */
    FAVORITE_REMOVE,
    /**
     * 加入书签
     */
    FAVORITE_BOOKMARK_ADD,
    /**
     * 从书签删除
     */
    FAVORITE_BOOKMARK_REMOVE,
    /**
     * 开始编辑收藏游戏
     */
    FAVORITE_GAME_EDIT,
    /**
     * 开始编辑书签
     */
    FAVORITE_BOOKMARK_EDIT,
    /**
     * 完成收藏游戏的编辑
     */
    FAVORITE_GAME_EDIT_DONE,
    /**
     * 完成书签的编辑
     */
    FAVORITE_BOOKMARK_EDIT_DONE,

    /**
     * 强制更新九游，三个参数分别为：下载地址、版本号、下载大小
     */
    FORCE_UPGRADE_APP,

    /**
     * 选择本地游戏或者数据包
     */
    MORE_PKGS,

    PROMPT_TO_ASK_DELETE_DOWNLOAD_RECORD,

    DELETE_DOWNLOAD_RECORD_COMPLETE,

    CHECK_SDCARD_SIZE,


    /**
     * 可升级的软件的数量
     */
    MY_GAMES_UPGRADABLE_APP_COUNT,
    /**
     * 下载完毕但未安装的软件的数量
     */
    MY_GAMES_DOWNLOAD_APP_COUNT,

    /**
     * NOTIFICATIONS_TO_SHOW_TYPE_1 through _6 are separate constants, each with its own listener
     * list, so a listener receives only the ones it registers for individually.
     */
    NOTIFICATIONS_TO_SHOW_TYPE_1,
    NOTIFICATIONS_TO_SHOW_TYPE_2,
    NOTIFICATIONS_TO_SHOW_TYPE_3,
    NOTIFICATIONS_TO_SHOW_TYPE_4,
    /**
     * 【已下载完毕的软件的通知栏】
     */
    NOTIFICATIONS_TO_SHOW_TYPE_5,
    NOTIFICATIONS_TO_SHOW_TYPE_6,

    /**
     * 跳转到我的游戏的所有游戏页面
     */
    JUMP_TO_MY_GAMES_ALL_GAMES_PAGE,

    /**
     * 跳转到我的游戏的下载页面
     */
    JUMP_TO_MY_GAMES_DOWNLOAD_GAMES_PAGE,
    /**
     * 打开一个软件的详情页
     */
    GAME_DETAIL_PAGE,

    /**
     * 举报
     */
    SHOW_REPORT_DIALOG,

    /**
     * 设置二级页面的标题栏
     */
    WEBVIEW_EVENT_SET_TAB_TITLE,

    /**
     * 页签切换了，在events中传入页签名即可
     */
    PAGE_SWITCH_TAB,

    HAS_UPGRADE_APP_LIST,

    MY_GAME_STYLE_CHANGED,

    UPDATE_UPGRADE_APP_COUNT,

    UPDATE_DOWNLOAD_APP_COUNT,
    /**
     * 更新某一个游戏在“我的游戏”列表中的显示。它具体表现在：把游戏放到可以升级、也可以放到已下载里面去。
     */
    UPDATE_GAME_INFO,

    SETTING_CONFIG_NOTIFICATIONS_RECEIVE,

    /**
     * 是否在子Activity中使用系统安装器
     */
    USE_SYSTEM_INSTALLER_IN_ACTIVITY,

    DOWNLOADED_SERVICE_CREATED,
    DOWNLOADED_SERVICE_KILLED,

    LOTTERY_STATE,

    HIDE_STRATEGIES_MARKED_ICON,


    /**
     * 已安装的游戏完成载入
     */
    INSTALLED_GAMES_LOADED,

    GAMES_INFO_FOR_INSTALLED_GAMES_LOADED,

    GAME_ID_FOR_INSTALLED_GAMES_LOADED,

    GAME_DETAIL_VIEW_PAGE_CAN_SCROLL,

    SWITCH_WEBVIEW_CONSOLE_LOG,

    CHANGED_SLIDING_MENU_CAN_PAUSE,

    TOGGLE_SLIDING_MENU,

    SLIDING_MENU_CHECK_UPGRADE_TIME,

    SLIDING_MENU_REBOUND,

    SLIDING_MENU_IS_CLOSED,

    NATIVE_DEFAULT_ACTION_STATE,

    MAIN_PAGE_SWITCH,

    EXIT,

    EXTERNAL_SWITCH_PAGE,

    MAIN_ACTIVITY_FINISHED,

    EXTERNAL_STORAGE_STATE,

    STOP_SCANNING_EXTERNAL_STORAGE,
    STOP_SCANNING_PACKET,
    START_SCANNING_PACKET,

    /**
     * 空间管理安装包界面-全选/取消全选
     */
    SPACE_MANAGER_PKGS_SELECT_ALL_LISTIONS,

    SPACE_MANAGER_PKGS_EDIT_MODE,

    SPACE_MANAGER_PKGS_EDIT_ENABLED,

    /**
     * 进入编辑礼包界面
     */
    MY_GIFT_EDIT,
    /**
     * 编辑礼包完成
     */
    MY_GIFT_EDIT_DONE,
    /**
     * 游戏礼包同步完成
     */
    MY_GIFT_DATA_SYNC_DONE,
    /**
     * 游戏礼包数据加载完成
     */
    MY_GIFT_DATA_LOAD_DONE,
    /**
     * 游戏礼包删除
     */
    BOOK_GIFT_DATA_DELETE,
    /**
     * 游戏礼包添加新礼包
     */
    BOOK_GIFT_DATA_INSERT,
    /**
     * 游戏礼包某种礼包信息更新
     */
    BOOK_GIFT_DATA_UPDATE,
    /**
     * 游戏礼包数据更新
     */
    MY_GIFT_DATA_CHANGE,

    /**
     * 我的订阅关注礼包状态修改
     */
    GIFT_STATE_CHANGE,

    /**
     * 玩家心愿单关注游戏状态修改
     */
    FOLLOW_STATE_CHANGE,

    /**
     * 删除期待游戏
     */
    INTERESTED_GAME_DATA_DELETE,
    /**
     * 新增期待游戏
     */
    INTERESTED_GAME_DATA_INSERT,
    /**
     * 期待游戏更新
     */
    INTERESTED_GAME_DATA_UPDATE,

    /**
     * 是否显示升级提示消息
     */
    SHOW_UPGRADE_MESSAGE_BOX,

    /**
     * 推荐页面是否已经关闭
     */
    RECOMMEND_PAGE_IS_CLOSE,

    /**
     * 开关流量统计功能
     */
    NETWORK_MONITOR_USE_TRAFFIC_DATA,

    /**
     * 显示更新日志提示框
     */
    SHOW_VERSION_INFO_MESSAGE_BOX,

    /**
     * 更新礼包\攻略\资讯数量
     */
    UPDATE_GAME_GIFT_INFO,

    /**
     * 查看助手页面
     */
    OPEN_ASSISTANT_PAGE,

    /**
     * 助手功能开关变化
     */
    OPEN_ASSISTANT_ENABEL_CHANGED,

    HAS_NEW_VERSION,

    /**
     * 弹出框-定点下载（从线上）
     */
    URL_DIRECTION_DOWNLOAD_FROM_REMOTE,

    /**
     * 弹出框-定点下载（从本地通知栏）
     */
    URL_DIRECTION_DOWNLOAD_FROM_LOCAL,

    SHOW_ACCOUNT_TOAST,

    /**
     * 用户登录状态改变消息
     */
    ACCOUNT_STATUS_CHANGE,


    /**
     * FLEX_PARAM_CHANGE and FLEX_PARAM_CHANGES are distinct constants with separate listener
     * lists; registering for one does not deliver the other.
     */
    FLEX_PARAM_CHANGE,

    NOTIFY_INSTALLED_GAME_CHANGED,

    QUICK_DOWNLOAD_SET_DOWNLOAD_JSONOBJECT,

    QUICK_DOWNLOAD_OPEN_GAMEDETAIL,

    SHOW_ANIMATIONS_TOAST,

    /**
     * 开关类型的flex数据源编码发生变化
     */
    FLEX_PARAM_CHANGES,

    GIFT_NEW_COUNT_CHANGED,

}
