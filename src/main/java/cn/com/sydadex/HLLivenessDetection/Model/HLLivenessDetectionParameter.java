/*
 * Holds the settings for one liveness-detection session behind setters that return the same
 * instance, and carries them between Android components as a Parcel. Setting the theme color also
 * updates a process-wide color kept in HLUniversal. The constructor sets that color too, so
 * whichever object was last constructed or given a theme color decides the shared value.
 * writeToParcel flattens the safety level to an int and the action list to seven 0/1 flags.
 * CREATOR reads the same fields back in the same order to rebuild an equivalent object.
 */
package cn.com.sydadex.HLLivenessDetection.Model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

//用于必要传参
public class HLLivenessDetectionParameter implements Parcelable {

    /**
     * 是否使用后置摄像头，默认为false
     */
    private boolean isOpenBackCamera = false;

    public boolean getIsOpenBackCamera() {
        return this.isOpenBackCamera;
    }

    public HLLivenessDetectionParameter setOpenBackCamera(boolean isOpenBackCamera){
        this.isOpenBackCamera = isOpenBackCamera;
        return this;
    }

    /**
     * 安全等级，默认为2级
     */
    private HLLivenessSafetyLevel safetyLevel = HLLivenessSafetyLevel.Level_2;

    public HLLivenessSafetyLevel getSafetyLevel() {
        return this.safetyLevel;
    }

    public HLLivenessDetectionParameter setSafetyLevel(HLLivenessSafetyLevel safetyLevel){
        this.safetyLevel = safetyLevel;
        return this;
    }

    /**
     * 配置动作，默认1个任意动作
     */
    private ArrayList<HLLivenessAction> actions = new ArrayList<HLLivenessAction>();

    public ArrayList<HLLivenessAction> getActions() {
        return this.actions;
    }

    /**
     * A null or empty list resets the actions in place to the single combined mouth-or-blink
     * action. Any other list is stored by reference, so later changes the caller makes through
     * that list show up here, and getActions hands back that same list.
     */
    public HLLivenessDetectionParameter setActions(ArrayList<HLLivenessAction> actions){
        if (actions == null || actions.size() == 0){
            this.actions.clear();
            this.actions.add(HLLivenessAction.OpenAndCloseMouthOrBlink);
        }else{
            this.actions = actions;
        }
        return this;
    }

    /**
     * 动作数量，默认1个
     */
    private int actionNumber = 1;

    public int getActionNumber() {
        return this.actionNumber;
    }

    public HLLivenessDetectionParameter setActionNumber(int actionNumber){
        this.actionNumber = actionNumber;
        return this;
    }

    /**
     * 动作执行时间，默认每个动作最多执行7秒
     */
    private float actionTime = 7;

    public float getActionTime() {
        return this.actionTime;
    }

    public HLLivenessDetectionParameter setActionTime(float actionTime){
        this.actionTime = actionTime;
        return this;
    }

    /**
     * 是否显示引导，默认显示
     */
    private boolean isShowGuide = true;

    public boolean getIsShowGuide() {
        return this.isShowGuide;
    }

    public HLLivenessDetectionParameter setShowGuide(boolean showGuide){
        this.isShowGuide = showGuide;
        return this;
    }

    /**
     * 是否显示机型性能的提示，默认不显示
     */
    private boolean isShowNoticeWhenDetectionSlowing = false;

    public boolean getIsShowNoticeWhenDetectionSlowing() {
        return this.isShowNoticeWhenDetectionSlowing;
    }

    public HLLivenessDetectionParameter setShowNoticeWhenDetectionSlowing(boolean showNoticeWhenDetectionSlowing){
        this.isShowNoticeWhenDetectionSlowing = showNoticeWhenDetectionSlowing;
        return this;
    }

    /**
     * 机型性能提示的内容，默认为“手机性能不佳，可能造成检测不能顺利通过”
     */
    private String noticeWhenDetectionSlowing = "手机性能不佳，可能造成检测不能顺利通过";

    public String getNoticeWhenDetectionSlowing() {
        return this.noticeWhenDetectionSlowing;
    }

    public HLLivenessDetectionParameter setNoticeWhenDetectionSlowing(String noticeWhenDetectionSlowing){
        this.noticeWhenDetectionSlowing = noticeWhenDetectionSlowing;
        return this;
    }

    /**
     * 存储在哪个子目录，默认为空
     */
    private String subDirectory = "";

    public String getSubDirectory() {
        return this.subDirectory;
    }

    public HLLivenessDetectionParameter setSubDirectory(String subDirectory){
        this.subDirectory = subDirectory;
        return this;
    }

    /**
     *配置活体检测页面的标题,默认为活体检测
     */
    private String title = "活体检测";

    public String getTitle() {
        return this.title;
    }

    public HLLivenessDetectionParameter setTitle(String title){
        this.title = title;
        return this;
    }

    /**
     * 活体检测的主题色，使用16进制表示，如“#1AC99A”
     */
    private  String totalThemeColor = "";

    /**
     * Besides storing the string, this pushes it into HLUniversal's static theme color, where a
     * null, empty or unparsable value falls back to the default color. The stored string itself is
     * kept as given and is written to the parcel unchanged.
     */
    public HLLivenessDetectionParameter setTotalThemeColor(String color){
        this.totalThemeColor = color;
        HLUniversal.setTotalThemeColorString(this.totalThemeColor);
        return this;
    }

    /**
     * 默认构造函数
     */
    public HLLivenessDetectionParameter(){

        //默认配置动作为对嘴或眨眼
        this.actions.add(HLLivenessAction.OpenAndCloseMouthOrBlink);

        //设置默认主题色
        this.setTotalThemeColor("");
    }


    /**
     * Returns 0 because the parcel holds only primitives and strings, with no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Level_2 is the fallback, so Level_2 itself and any level not listed in the switch are
        // written as 2.
        int safetyLevelValue = 2;
        // One slot per action in a fixed index order: 0 Blink, 1 OpenAndCloseMouth, 2
        // OpenAndCloseMouthOrBlink, 3 PutHeadUpAndDown, 4 TurnHeadLeftAndRight, 5 TurnHeadLeft, 6
        // TurnHeadRight; createFromParcel relies on the same mapping.
        int[] actionsValues = {0,0,0,0,0,0,0};
        switch (this.safetyLevel){
            case Level_1:
                safetyLevelValue = 1;
                break;
            case Level_3:
                safetyLevelValue = 3;
                break;
            case Level_4:
                safetyLevelValue = 4;
                break;
            default:
                break;
        }

        // Each action only sets its flag to 1, so duplicates collapse and list order is lost; for
        // example [TurnHeadLeft, Blink, Blink] becomes {1,0,0,0,0,1,0} and reads back as [Blink,
        // TurnHeadLeft].
        for (HLLivenessAction action : this.actions) {
            switch (action){
                case OpenAndCloseMouth:
                    actionsValues[1] = 1;
                    break;
                case Blink:
                    actionsValues[0] = 1;
                    break;
                case OpenAndCloseMouthOrBlink:
                    actionsValues[2] = 1;
                    break;
                case PutHeadUpAndDown:
                    actionsValues[3] = 1;
                    break;
                case TurnHeadLeftAndRight:
                    actionsValues[4] = 1;
                    break;
                case TurnHeadLeft:
                    actionsValues[5] = 1;
                    break;
                case TurnHeadRight:
                    actionsValues[6] = 1;
                    break;
                default:
                    break;
            }
        }

        // This write order is the wire format: createFromParcel reads these eleven values in
        // exactly this order, so adding, removing or reordering a field must be done in both
        // places.
        dest.writeInt(this.isOpenBackCamera ? 1 : 0);
        dest.writeInt(safetyLevelValue);
        dest.writeIntArray(actionsValues);
        dest.writeInt(this.actionNumber);
        dest.writeFloat(this.actionTime);
        dest.writeInt(this.isShowGuide ? 1 : 0);
        dest.writeInt(this.isShowNoticeWhenDetectionSlowing ? 1 : 0);
        dest.writeString(this.noticeWhenDetectionSlowing);
        dest.writeString(this.subDirectory);
        dest.writeString(this.title);
        dest.writeString(this.totalThemeColor);
    }

    public static final Parcelable.Creator<HLLivenessDetectionParameter> CREATOR = new Parcelable.Creator<HLLivenessDetectionParameter>() {

        public HLLivenessDetectionParameter[] newArray(int size) {
            return new HLLivenessDetectionParameter[size];
        }

        @Override
        public HLLivenessDetectionParameter createFromParcel(Parcel source) {
            // Length 7 matches the array written by writeToParcel, because readIntArray fills this
            // preallocated array.
            int[] actionsValues = new int[7];
            ArrayList<HLLivenessAction> actionList = new ArrayList<HLLivenessAction>();

            // A fresh instance gives every field its default before the parcel values overwrite
            // it; the constructor also resets the shared HLUniversal color to its default until
            // the theme color is read at the end.
            HLLivenessDetectionParameter parameter = new HLLivenessDetectionParameter();
            parameter.setOpenBackCamera(source.readInt() == 1);

            HLLivenessSafetyLevel level = HLLivenessSafetyLevel.Level_2;
            int safetyLevelValue = source.readInt();
            // Any value outside 1 to 4 leaves the level at Level_2.
            switch (safetyLevelValue){
                case 1:
                    level = HLLivenessSafetyLevel.Level_1;
                    break;
                case 2:
                    level = HLLivenessSafetyLevel.Level_2;
                    break;
                case 3:
                    level = HLLivenessSafetyLevel.Level_3;
                    break;
                case 4:
                    level = HLLivenessSafetyLevel.Level_4;
                    break;
                default:
                    break;
            }
            parameter.setSafetyLevel(level);

            source.readIntArray(actionsValues);
            // Actions are added in index order, each at most once, and any slot value other than 1
            // counts as absent.
            for (int i = 0; i < actionsValues.length; i++) {
                if (actionsValues[i] == 1){
                    switch (i){
                        case 0:
                            actionList.add(HLLivenessAction.Blink);
                            break;
                        case 1:
                            actionList.add(HLLivenessAction.OpenAndCloseMouth);
                            break;
                        case 2:
                            actionList.add(HLLivenessAction.OpenAndCloseMouthOrBlink);
                            break;
                        case 3:
                            actionList.add(HLLivenessAction.PutHeadUpAndDown);
                            break;
                        case 4:
                            actionList.add(HLLivenessAction.TurnHeadLeftAndRight);
                            break;
                        case 5:
                            actionList.add(HLLivenessAction.TurnHeadLeft);
                            break;
                        case 6:
                            actionList.add(HLLivenessAction.TurnHeadRight);
                            break;
                        default:
                            break;
                    }
                }
            }
            // If no flag was set the list is empty, and setActions substitutes the single default
            // mouth-or-blink action.
            parameter.setActions(actionList);
            parameter.setActionNumber(source.readInt());
            parameter.setActionTime(source.readFloat());
            parameter.setShowGuide(source.readInt() == 1);
            parameter.setShowNoticeWhenDetectionSlowing(source.readInt() == 1);
            parameter.setNoticeWhenDetectionSlowing(source.readString());
            parameter.setSubDirectory(source.readString());
            parameter.setTitle(source.readString());
            // Reading the theme color last also reapplies it to the shared HLUniversal color, so
            // deserializing an object changes the color used process-wide.
            parameter.setTotalThemeColor(source.readString());
            return parameter;
        }
    };
}
