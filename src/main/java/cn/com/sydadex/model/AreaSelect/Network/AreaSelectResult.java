/*
 * areaList starts as null rather than empty, so check it before iterating.
 */
package cn.com.sydadex.model.AreaSelect.Network;

import java.util.List;

/**
 * 行政区划查询结果，areaList 的元素类型随查询层级而定
 */
public class AreaSelectResult<T> {
    public List<T> areaList;
}
