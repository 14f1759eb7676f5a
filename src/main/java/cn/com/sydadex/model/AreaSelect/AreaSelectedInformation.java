/*
 * Carries one picked area as a name and code pair per level, each public and starting as an empty
 * string.
 */
package cn.com.sydadex.model.AreaSelect;

public class AreaSelectedInformation {

    //省市县镇村
    public String cityName = "";       //城市
    public String cityCode = "";
    public String countyName = "";     //县
    public String countyCode = "";
    public String townName = "";       //镇
    public String townCode = "";
    public String communityName = "";  //村
    public String communityCode = "";

}
