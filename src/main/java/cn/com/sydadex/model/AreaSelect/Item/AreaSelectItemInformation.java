/*
 * Holds one row of the area picker. Every string defaults to empty, so a row built with the
 * no-argument constructor never carries null.
 */
package cn.com.sydadex.model.AreaSelect.Item;

/**
 * 地区选择列表中的一项：拼音首字母（仅分组第一项有）、名称、编码、是否显示选中标记
 */
public class AreaSelectItemInformation {
    public String character = "";
    public String content = "";
    public String code = "";
    public boolean showSelectedIcon = false;

    public AreaSelectItemInformation() {
    }

    public AreaSelectItemInformation(String character, String content, String code, boolean showSelectedIcon) {
        this.character = character;
        this.content = content;
        this.code = code;
        this.showSelectedIcon = showSelectedIcon;
    }
}
