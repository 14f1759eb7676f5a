/*
 * Holds one city's name and code, both empty rather than null.
 */
package cn.com.sydadex.model.AreaSelect.Network;

public class AreaSelectResultCity {
    public String cityName = "";
    public String cityCode = "";
}
