/*
 * Holds a single public status string that starts empty rather than null.
 */
package cn.com.sydadex.model;

public class ChangeInfoNetworkResult {
    public String status = "";
}
