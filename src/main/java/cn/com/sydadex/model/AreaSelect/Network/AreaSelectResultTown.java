/*
 * Holds one town's name and code, both empty rather than null.
 */
package cn.com.sydadex.model.AreaSelect.Network;

public class AreaSelectResultTown {
    public String townName = "";
    public String townCode = "";
}
