package cn.brivovia.gamemanager.biz.main.common;

/**
 * ClassName: OnSwitchListener <br/>
 * Function: 切换图片时触发的事件 <br/>
 */
public interface OnSwitchListener {
    /**
     * 当要切换图片时回调该方法
     * 
     * @param view
     *            轮播View
     * @param position
     *            当前显示的图片的索引
     */
    void onSwitch(SlideBannerView view, int position);
}
