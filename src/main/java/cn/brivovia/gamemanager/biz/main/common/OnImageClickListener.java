package cn.brivovia.gamemanager.biz.main.common;

/**
 * 图片点击时间事件
 */
public interface OnImageClickListener {
    /**
     * 图片被点击时触发
     */
    public void onImageClick();
}
