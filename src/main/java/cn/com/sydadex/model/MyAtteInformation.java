/*
 * Holds liveness-detection settings and status values, and turns a list of LivenessAction entries
 * into the HLLivenessAction list that getActionRange returns. The constructor seeds four default
 * actions and the number, time and safe strings. setActions later rebuilds that range in place.
 * The other members are plain get/set pairs with no checks.
 */
package cn.com.sydadex.model;

import cn.com.sydadex.HLLivenessDetection.Model.HLLivenessAction;

import java.util.ArrayList;

public class MyAtteInformation {

    private String xgjmzp;                                     //修改建模照片（假如用户修改了建模照片
    private boolean checkingModelingPhoto = false;             //假如用户没有修改建模照片，检查建模照片是否质量合格
    private String isrz = "";
    private String rzShzt = "";
    private String rzsj = "";

    private int htjcxs = 3;
    private int sfcfrz = 0;             //是否强制重新认证（0-不是，1-是）

    /**
     * Holds the caller's list object itself as passed to setActions, not a copy.
     */
    private ArrayList<LivenessAction> actions = new ArrayList<LivenessAction>();
    /**
     * setActions clears and refills this list rather than replacing it, so a reference taken
     * earlier from getActionRange sees the new contents.
     */
    private ArrayList<HLLivenessAction> actionRange = new ArrayList<HLLivenessAction>();

    private String number;      //活体检测次数范围
    private String time;        //活体检测超时时间
    private String safe;        //活体检测安全等级

    public MyAtteInformation() {
        actionRange.add(HLLivenessAction.Blink);
        actionRange.add(HLLivenessAction.OpenAndCloseMouth);
        actionRange.add(HLLivenessAction.PutHeadUpAndDown);
        actionRange.add(HLLivenessAction.TurnHeadLeftAndRight);

        // Defaults kept as strings; setNumber, setTime and setSafe replace them without any
        // checks.
        number = "1";
        time = "4";
        safe = "2";
    }

    public void setisrz(String val){
        this.isrz = val;
    }

    public void setrzShzt(String val){
        this.rzShzt = val;
    }

    public void setrzsj(String val){
        this.rzsj = val;
    }

    public void sethtjcxs(int htjcxs){
        this.htjcxs = htjcxs;
    }

    public void setXgjmzp(String str){
        this.xgjmzp = str;
    }

    public void setCheckingModelingPhoto(boolean checking) {
        this.checkingModelingPhoto = checking;
    }

    /**
     * Rebuilds actionRange from the given list. Entries whose isUse is not 1 are skipped, as are
     * unrecognized action keys, and a repeated key adds its action again. Example: [blink/1,
     * turnHeadLeft/0, unknown/1] yields [Blink]. A non-empty list whose entries are all skipped
     * leaves the range empty, while a null or empty list restores the four constructor defaults.
     */
    public void setActions(ArrayList<LivenessAction> list) {
        this.actions = list;

        if (actionRange != null) {
            actionRange.clear();
        } else {
            actionRange = new ArrayList<HLLivenessAction>();
        }

        if (actions != null && actions.size() != 0) {
            for (LivenessAction action : actions) {
                if (action.isUse == 1) {
                    switch (action.action) {
                        case "blink":
                            actionRange.add(HLLivenessAction.Blink);
                            break;

                        case "openAndCloseMouth":
                            actionRange.add(HLLivenessAction.OpenAndCloseMouth);
                            break;

                        case "putHeadUpAndDown":
                            actionRange.add(HLLivenessAction.PutHeadUpAndDown);
                            break;

                        case "turnHeadLeftAndRight":
                            actionRange.add(HLLivenessAction.TurnHeadLeftAndRight);
                            break;

                        case "turnHeadLeft":
                            actionRange.add(HLLivenessAction.TurnHeadLeft);
                            break;

                        case "turnHeadRight":
                            actionRange.add(HLLivenessAction.TurnHeadRight);
                            break;

                        case "openMouthOrBlinkEyes":
                            actionRange.add(HLLivenessAction.OpenAndCloseMouthOrBlink);
                            break;
                    }
                }
            }
        } else {
            // Same four actions, in the same order, as the constructor installs.
            actionRange.add(HLLivenessAction.Blink);
            actionRange.add(HLLivenessAction.OpenAndCloseMouth);
            actionRange.add(HLLivenessAction.PutHeadUpAndDown);
            actionRange.add(HLLivenessAction.TurnHeadLeftAndRight);
        }
    }

    public String getisrz() {
        return isrz;
    }

    public String getrzShzt() {
        return rzShzt;
    }

    public String getrzsj() {
        return rzsj;
    }

    public int gethtjcxs() {
        return htjcxs;
    }

    public int getSfcfrz() {
        return sfcfrz;
    }

    public void setSfcfrz(int sfcfrz) {
        this.sfcfrz = sfcfrz;
    }

    public String getXgjmzp() {
        // xgjmzp has no initializer, so this turns the unset null into an empty string.
        return xgjmzp == null?"":xgjmzp;
    }

    public boolean getIsCheckingModelingPhoto() {
        return checkingModelingPhoto;
    }

    /**
     * Returns the internal list, not a copy, so changes made through it affect this object.
     */
    public ArrayList<HLLivenessAction> getActionRange() {
        return actionRange;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getSafe() {
        return safe;
    }

    public void setSafe(String safe) {
        this.safe = safe;
    }
}
