/*
 * Gson-mapped object whose @SerializedName annotations read and write these fields under the keys
 * sjh, dzyx, lxdz and yb, each empty by default.
 */
package cn.com.sydadex.model;

import com.google.gson.annotations.SerializedName;

public class ChangeInfoParam {
    @SerializedName("sjh")
    public String phoneNum = "";            //手机号码
    @SerializedName("dzyx")
    public String email = "";               //电子邮箱
    @SerializedName("lxdz")
    public String address = "";             //联系地址
    @SerializedName("yb")
    public String zipCode = "";              //邮编
}
