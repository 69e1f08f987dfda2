package cn.brivovia.gamemanager.activity;

class LaunchInfo {
    String packageName;
    String title;
    int startPosition;
    int requestCode;
    boolean hasUpgrade;
    String url;

    final LaunchMarketActivity activity;

    public LaunchInfo(LaunchMarketActivity activity, String url) {
        this.activity = activity;
        // startPosition and requestCode start at -1, while packageName, title and hasUpgrade keep
        // Java defaults.
        this.startPosition = -1;
        this.requestCode = -1;
        this.url = url;
    }
}
