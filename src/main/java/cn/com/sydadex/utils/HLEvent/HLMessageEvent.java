/*
 * Holds flags telling a receiver which views to refresh and whether to scroll; any flag not set
 * stays false.
 */
package cn.com.sydadex.utils.HLEvent;

public class HLMessageEvent {

    public boolean refreshDetectionView;          // 是否刷新主页面认证区
    public boolean refreshModelingPhotoView;      // 是否刷新人像建模区
    public boolean scrollToModelingView;          // 是否滑动到人像建模区

    public HLMessageEvent() { }

    /**
     * Takes the modeling flag first and the detection flag second, the reverse of the field order.
     */
    public HLMessageEvent(boolean refreshModelingPhotoView, boolean refreshDetectionView) {
        this.refreshModelingPhotoView = refreshModelingPhotoView;
        this.refreshDetectionView = refreshDetectionView;
        this.scrollToModelingView = false;
    }

}
