/*
 * Holds one community's name and code, both empty rather than null.
 */
package cn.com.sydadex.model.AreaSelect.Network;

public class AreaSelectResultCommunity {
    public String communityName = "";
    public String communityCode = "";
}
