/*
 * One configurable liveness step; MyAtteInformation.setActions turns action into a detection step
 * only when isUse is 1.
 */
package cn.com.sydadex.model;

public class LivenessAction {
    public String action = "";
    public String explain = "";
    public int isUse = 1;
}
