package cn.teltevel.activity.ui;

/**
 * Contract for a pull-to-refresh header or footer. The loading widget drives it through the State
 * values below.
 */
public interface ILoadingLayout {
    /**
     * 获取内容区域的大小。
     * <br>
     * 这个方法必须能被调用，而不依赖于其他方法的调用<br>
     * <br>
     * This method must be called without depending on the calls of other
     * methods
     */
    int getContentSize();

    /**
     * 获取当前刷新状态<br>
     * <br>
     * Get current refreshing state
     */
    State getState();

    /**
     * 仅提供给下拉刷新：当Header的偏移量发生变化<br>
     * <br>
     * 一直回调，直到被重置<br>
     * <br>
     * For Header only: While the offset of the header changed<br>
     * <br>
     * Callback until be reset
     * 
     * @param scale 0:相对界面顶部不可见；1:相对界面顶部完全可见。
     */
    void onPull(float scale);

    /**
     * 设置刷新状态<br>
     * <br>
     * 仅提供给Footer使用。<br>
     * <br>
     * Set refresh state<br>
     * <br>
     * For Footer only.
     */
    void setState(State state);

    /**
     * 刷新状态。<br>
     * 注释状态以下拉刷新而言
     */
    static enum State {
        /**
         * 无。
         */
        NONE,
        /**
         * 重置完成。
         */
        RESET,
        /**
         * 下拉刷新。
         */
        PULL_TO_REFRESH,
        /**
         * 释放后刷新。<br>
         * 显示最后更新时间。
         */
        RELEASE_TO_REFRESH,
        /**
         * 正在刷新。
         */
        REFRESHING,
        /**
         * 正在加载更多。
         * 
         * @deprecated 该状态无效。
         */
        @Deprecated
        LOADING,
        /**
         * 没有更多的数据<br>
         * 
         * 即Footer的另外状态
         */
        NO_MORE_DATA
    }
}
