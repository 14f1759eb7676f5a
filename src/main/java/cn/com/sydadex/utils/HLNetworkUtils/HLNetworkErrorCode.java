/*
 * Names the three ways a request sent through HLNetworkUtils can fail.
 */
package cn.com.sydadex.utils.HLNetworkUtils;

public enum HLNetworkErrorCode {
    CONNECT_FAILED,           // 访问服务器失败
    SERVER_DATA_ERROR,        // 服务器返回数据有误
    LOGIN_STATUS_ILLEGAL,     // 登录状态失效
}
