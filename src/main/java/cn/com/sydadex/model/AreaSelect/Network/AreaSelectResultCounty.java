/*
 * Holds one county's name and code, both empty rather than null.
 */
package cn.com.sydadex.model.AreaSelect.Network;

public class AreaSelectResultCounty {
    public String countyName = "";
    public String countyCode = "";
}
