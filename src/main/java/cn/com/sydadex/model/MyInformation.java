/*
 * Holds a set of string values behind plain accessors, plus the same eight area name and code
 * fields as AreaSelectedInformation. Every field starts as an empty string, so each getter returns
 * "" until its setter runs. Setters store whatever they receive, null included.
 */
package cn.com.sydadex.model;

public class MyInformation {

    private String xm;
    private String sfzh;
    private String bzzplj;          //标准证件照路径

    private String dwmc;
    private String sjh;
    private String dzyx;
    private String lxdz;            //联系地址
    private String yb;              //邮编
    /**
     * A standalone string: nothing here derives it from the city, county, town or community
     * fields, and setting those leaves it unchanged.
     */
    private String area;            //区域

    //省市县镇村
    private String cityName = "";       //城市
    private String cityCode = "";
    private String countyName = "";     //县
    private String countyCode = "";
    private String townName = "";       //镇
    private String townCode = "";
    private String communityName = "";  //村
    private String communityCode = "";


    /**
     * Empties the nine fields above here; the eight area fields are already empty through their
     * initializers.
     */
    public MyInformation() {


        this.xm = "";
        this.sfzh = "";
        this.bzzplj = "";

        this.dwmc = "";
        this.sjh = "";
        this.dzyx = "";
        this.lxdz = "";
        this.yb = "";
       this.area = "";

    }

    public void setxm(String str){
        this.xm = str;
    }

    public void setsfzh(String str){
        this.sfzh = str;
    }

    public void setbzzplj(String str){
        this.bzzplj = str;
    }

    public void setdwmc(String str){
        this.dwmc = str;
    }

    public void setsjh(String str){
        this.sjh = str;
    }

    public void setdzyx(String str){
        this.dzyx = str;
    }

    public void setlxdz(String str){
        this.lxdz = str;
    }

    public void setyb(String str){this.yb = str;}

    public void setarea(String str) {
        this.area = str;
    }

    /**
     * Names and codes are set independently, so changing a name leaves its matching code as it was
     * and callers must update both.
     */
    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setCountyName(String countyName) {
        this.countyName = countyName;
    }

    public void setTownName(String townName) {
        this.townName = townName;
    }

    public void setCommunityName(String communityName) {
        this.communityName = communityName;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public void setCountyCode(String countyCode) {
        this.countyCode = countyCode;
    }

    public void setTownCode(String townCode) {
        this.townCode = townCode;
    }

    public void setCommunityCode(String communityCode) {
        this.communityCode = communityCode;
    }

    public String getxm(){
        return xm;
    }

    public String getsfzh(){
        return sfzh;
    }

    public String getbzzplj(){
        return bzzplj;
    }

    public String getdwmc(){
        return dwmc;
    }

    public String getsjh(){
        return sjh;
    }

    public String getdzyx(){
        return dzyx;
    }

    public String getlxdz(){
        return lxdz;
    }

    public String getyb(){return yb;}

    public String getarea() {
        return area;
    }

    public String getCityName() {
        return cityName;
    }

    public String getCountyName() {
        return countyName;
    }

    public String getTownName() {
        return townName;
    }

    public String getCommunityName() {
        return communityName;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getCountyCode() {
        return countyCode;
    }

    public String getTownCode() {
        return townCode;
    }

    public String getCommunityCode() {
        return communityCode;
    }
}
