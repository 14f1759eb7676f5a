package cn.com.sydadex.model.AreaSelect.Universal;

public enum AreaType {
    /**
     * Ordered from the widest level to the narrowest.
     */
    CITY,       // 市
    COUNTY,     // 县
    TOWN,       // 镇
    COMMUNITY   // 村/社区
}
