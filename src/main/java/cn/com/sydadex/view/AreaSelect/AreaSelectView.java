/*
 * Drives a four-level area picker (city, county, town, community) built from four tab buttons, a
 * tip line and a list. Tapping a tab loads that level's areas on a background thread through
 * AreaSelectNetworkUtil, passing the parent level's selected code. The reply is grouped and sorted
 * by pinyin initial before the adapter shows it. Tapping a list item records it as that level's
 * selection, clears deeper selections when it changed, and opens the next tab, so picks cascade
 * downward. The selection is reported through CallBack on the last pick, on an empty reply, or on
 * close, and replies are shown only if mCurrentType still names their level.
 */
package cn.com.sydadex.view.AreaSelect;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.sydadex.R;
import cn.com.sydadex.model.AreaSelect.AreaSelectedInformation;
import cn.com.sydadex.model.AreaSelect.Item.AreaSelectItemInformation;
import cn.com.sydadex.model.AreaSelect.Network.AreaSelectResult;
import cn.com.sydadex.model.AreaSelect.Network.AreaSelectResultCity;
import cn.com.sydadex.model.AreaSelect.Network.AreaSelectResultCommunity;
import cn.com.sydadex.model.AreaSelect.Network.AreaSelectResultCounty;
import cn.com.sydadex.model.AreaSelect.Network.AreaSelectResultTown;
import cn.com.sydadex.model.AreaSelect.Universal.AreaType;
import cn.com.sydadex.utils.AreaSelectNetworkUtil;
import cn.com.sydadex.HLLivenessDetection.Tools.HLMainHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import net.sourceforge.pinyin4j.PinyinHelper;

public class AreaSelectView extends LinearLayout implements View.OnClickListener, AreaSelectViewAdapter.OnItemClickListener {

    // data
    private CallBack mCallBack;

    /**
     * The current choice on each level, or null when none. After a level reloads, it points at the
     * matching item in that level's list, so its showSelectedIcon flag is the one the list draws.
     */
    private AreaSelectItemInformation mSelectedCity;
    private AreaSelectItemInformation mSelectedCounty;
    private AreaSelectItemInformation mSelectedTown;
    private AreaSelectItemInformation mSelectedCommunity;

    /**
     * One reusable list per level. change2ItemInformationList refills the same object and the
     * adapter is handed that reference, so the list shown is the level's list itself.
     */
    private ArrayList<AreaSelectItemInformation> mCityList = new ArrayList<>();
    private ArrayList<AreaSelectItemInformation> mCountyList = new ArrayList<>();
    private ArrayList<AreaSelectItemInformation> mTownList = new ArrayList<>();
    private ArrayList<AreaSelectItemInformation> mCommunityList = new ArrayList<>();

    /**
     * The level whose tab is open. Replies are shown only when their level still matches this, so
     * a tab switch during a load hides the older reply.
     */
    private AreaType mCurrentType = AreaType.CITY;
    /**
     * Scratch map from pinyin initial to the items sharing it, rebuilt on each conversion.
     */
    private HashMap<String, ArrayList<AreaSelectItemInformation>> mMap = new HashMap<>();

    // view
    private AreaSelectButton mCityButton;
    private AreaSelectButton mCountyButton;
    private AreaSelectButton mTownButton;
    private AreaSelectButton mCommunityButton;

    private TextView mTipTextView;

    private AreaSelectViewAdapter mAdapter;


    /**
     * Inflates the layout into this view and wires the close view, the four tabs and the list. No
     * data is loaded until setDefaultArea or a tab tap.
     */
    public AreaSelectView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        View v = LayoutInflater.from(context).inflate(R.layout.view_area_select, this);

        v.findViewById(R.id.view_close_area_select).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Without a callback the close tap does nothing. With one, the current
                        // selection is delivered before the close notice.
                        if (null != mCallBack) {
                            passSelectedInformation();
                            mCallBack.closeButtonDidClicked();
                        }
                    }
                }
        );

        mCityButton = v.findViewById(R.id.button_area_select_city);
        mCountyButton = v.findViewById(R.id.button_area_select_county);
        mTownButton = v.findViewById(R.id.button_area_select_town);
        mCommunityButton = v.findViewById(R.id.button_area_select_community);

        mCityButton.setOnClickListener(this);
        mCountyButton.setOnClickListener(this);
        mTownButton.setOnClickListener(this);
        mCommunityButton.setOnClickListener(this);

        mTipTextView = v.findViewById(R.id.text_view_area_select_tip);

        // Item taps in the list come back to onClick(int, AreaSelectItemInformation).
        mAdapter = new AreaSelectViewAdapter(context).setOnItemClickListener(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        RecyclerView recyclerView = v.findViewById(R.id.recycler_view_area_select);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(mAdapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }


    // public

    public AreaSelectView setCallBack(CallBack callBack) {
        mCallBack = callBack;
        return this;
    }

    /**
     * Seeds each level whose code in defaultArea is non-empty, labels its tab, and opens the
     * deepest seeded level. For example, city and county codes set with empty town and community
     * codes open the county tab and request the counties of that city code. A null defaultArea
     * opens the city tab. Each code field must be non-null, since length() is called on it.
     */
    public AreaSelectView setDefaultArea(AreaSelectedInformation defaultArea) {

        AreaSelectButton selectedButton = mCityButton;

        if (null != defaultArea) {

            if (defaultArea.cityCode.length() != 0) {
                mSelectedCity = new AreaSelectItemInformation();
                mSelectedCity.code = defaultArea.cityCode;
                mSelectedCity.content = defaultArea.cityName;
                mCityButton.setText(mSelectedCity.content);
            }

            if (defaultArea.countyCode.length() != 0) {
                mSelectedCounty = new AreaSelectItemInformation();
                mSelectedCounty.code = defaultArea.countyCode;
                mSelectedCounty.content = defaultArea.countyName;
                mCountyButton.setText(mSelectedCounty.content);
                selectedButton = mCountyButton;
            }

            if (defaultArea.townCode.length() != 0) {
                mSelectedTown = new AreaSelectItemInformation();
                mSelectedTown.code = defaultArea.townCode;
                mSelectedTown.content = defaultArea.townName;
                mTownButton.setText(mSelectedTown.content);
                selectedButton = mTownButton;
            }

            if (defaultArea.communityCode.length() != 0) {
                mSelectedCommunity = new AreaSelectItemInformation();
                mSelectedCommunity.code = defaultArea.communityCode;
                mSelectedCommunity.content = defaultArea.communityName;
                mCommunityButton.setText(mSelectedCommunity.content);
                selectedButton = mCommunityButton;
            }
        }

        // Opening the tab starts the load. During conversion, the items matching the seeded codes
        // get their selected icon.
        onClick(selectedButton);

        return this;
    }

    // interface - AreaSelectViewAdapter.OnItemClickListener

    @Override
    public void onClick(int position, AreaSelectItemInformation information) {

        // 被选择的按钮
        AreaSelectButton selectedButton = null;
        // Tab of the level below, opened after the tap. It stays null at the community level,
        // where the result is reported instead.
        AreaSelectButton nextButton = null;

        // 是否要更新被选择的按钮的显示信息，如果点的还是当前已选择的，则不需要
        boolean shouldUpdateInformation = false;

        // A new code replaces the open level's selection. Tapping the code already selected breaks
        // out early, leaving shouldUpdateInformation false so labels and deeper selections stay as
        // they are.
        switch (mCurrentType) {

            case CITY: {

                selectedButton = mCityButton;
                nextButton = mCountyButton;

                if (null == mSelectedCity) {
                    mSelectedCity = information;
                }
                else if (!mSelectedCity.code.equals(information.code)) {
                    // The old item object can still sit in the shown list, so its icon flag is
                    // turned off before the reference moves to the new item.
                    mSelectedCity.showSelectedIcon = false;
                    mSelectedCity = information;
                }
                else break;

                shouldUpdateInformation = true;
            }
            break;

            case COUNTY: {

                selectedButton = mCountyButton;
                nextButton = mTownButton;

                if (null == mSelectedCounty) {
                    mSelectedCounty = information;
                }
                else if (!mSelectedCounty.code.equals(information.code)) {
                    mSelectedCounty.showSelectedIcon = false;
                    mSelectedCounty = information;
                }
                else break;

                shouldUpdateInformation = true;
            }
            break;

            case TOWN: {

                selectedButton = mTownButton;
                nextButton = mCommunityButton;

                if (null == mSelectedTown) {
                    mSelectedTown = information;
                }
                else if (!mSelectedTown.code.equals(information.code)) {
                    mSelectedTown.showSelectedIcon = false;
                    mSelectedTown = information;
                }
                else break;

                shouldUpdateInformation = true;
            }
            break;

            case COMMUNITY: {

                selectedButton = mCommunityButton;

                if (null == mSelectedCommunity) mSelectedCommunity = information;
                else if (!mSelectedCommunity.code.equals(information.code)) {
                    mSelectedCommunity.showSelectedIcon = false;
                    mSelectedCommunity = information;
                }
                else break;

                shouldUpdateInformation = true;
            }
            break;
        }

        // Copied into final locals so the posted runnable can read them.
        final boolean finalShouldUpdateInformation = shouldUpdateInformation;
        final AreaSelectButton finalNextButton = nextButton;
        final AreaSelectButton finalSelectedButton = selectedButton;

        // For example, on the county tab tapping a different county clears the town and community
        // labels and selections. It then marks the new item, labels the county tab with it, and
        // opens the town tab, which loads towns for the new county code. clearSelectedButton reads
        // mCurrentType when the runnable runs.
        HLMainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // 更新被选择的
                if (finalShouldUpdateInformation) {
                    // 清除被选后面已选择的
                    clearSelectedButton(mCurrentType);
                    // 设置显示被选择
                    information.showSelectedIcon = true;
                    mAdapter.refreshData();
                    finalSelectedButton.setText(information.content);
                }
                // 尝试给出下一层级的选择
                if (null != finalNextButton) {
                    // This also runs when the same item was tapped again, so re-tapping a selected
                    // area still moves one level down.
                    AreaSelectView.this.onClick(finalNextButton);
                }
                // 如果没有，则可以传递已选择结果
                else {
                    // Reached only on the community level, where a pick completes the chain and
                    // the full selection is reported.
                    passSelectedInformation();
                }
            }
        });
    }

    // interface - View.OnClickListener

    @Override
    public void onClick(View v) {
        // Highlights this tab, unhighlights the rest, and disables it until the load finishes.
        // setEnabled(false) must follow setSelectedButton, because the placeholder label set there
        // re-enables the button.
        setSelectedButton((AreaSelectButton) v);
        v.setEnabled(false);

        final ArrayList<AreaSelectItemInformation> theListWillShow;
        final String finalTipString;
        final String finalAreaCodeString;
        final String finalAreaTypeString;

        // The county, town and community cases read the parent level's selected code, so that
        // level must hold a selection when the tab opens. The city level sends an empty parent
        // code with type string "1".
        switch (v.getId()) {

            case R.id.button_area_select_city: {
                mCurrentType = AreaType.CITY;
                theListWillShow = mCityList;
                finalAreaCodeString = "";
                finalAreaTypeString = "1";
                finalTipString = "请选择市";
            }
            break;

            case R.id.button_area_select_community: {
                mCurrentType = AreaType.COMMUNITY;
                theListWillShow = mCommunityList;
                finalAreaCodeString = mSelectedTown.code;
                finalAreaTypeString = "4";
                finalTipString = "请选择村/街道";
            }
            break;

            case R.id.button_area_select_county: {
                mCurrentType = AreaType.COUNTY;
                theListWillShow = mCountyList;
                finalAreaCodeString = mSelectedCity.code;
                finalAreaTypeString = "2";
                finalTipString = "请选择县";
            }
            break;

            case R.id.button_area_select_town: {
                mCurrentType = AreaType.TOWN;
                theListWillShow = mTownList;
                finalAreaCodeString = mSelectedCounty.code;
                finalAreaTypeString = "3";
                finalTipString = "请选择乡镇";
            }
            break;

            // An unknown id shows an empty list and tip. With no list to load, the button is
            // re-enabled at once.
            default: {
                theListWillShow = null;
                finalAreaCodeString = "";
                finalAreaTypeString = "";
                finalTipString = "";
            }
            break;
        }

        // The tip and an emptied list are shown first, so the previous level's items are gone
        // while the new ones load.
        HLMainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                mTipTextView.setText(finalTipString);
                mAdapter.setData(null).refreshData();
            }
        });

        if (theListWillShow != null) {

            // The network call runs off the main thread; the adapter and button are only touched
            // through HLMainHandler posts. The reply belongs to the level tapped now, whatever tab
            // is current when it arrives.
            final AreaType requestedType = mCurrentType;
            new Thread(new Runnable() {
                @Override
                public void run() {

                    // Each tap starts its own thread and request, so several replies can be in
                    // flight. requestedType ties each reply to the level that asked for it.
                    AreaSelectNetworkUtil.getInstance().getArea(finalAreaTypeString, finalAreaCodeString,
                            new AreaSelectNetworkUtil.AreaSelectNetworkCallBack() {

                                @Override
                                public void onSuccess(AreaSelectResult areaSelectResult) {
                                    if ((areaSelectResult.areaList != null)
                                            && (areaSelectResult.areaList.size() != 0)) {

                                        // Converted on the callback's thread. The method is
                                        // synchronized, so two conversions cannot fill the shared
                                        // mMap at once.
                                        final ArrayList<AreaSelectItemInformation> informationList = change2ItemInformationList(areaSelectResult, requestedType);

                                        HLMainHandler.getInstance().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Shown only while its level is still the current tab.
                                                if (requestedType == mCurrentType) {
                                                    // A reply for a level that is no longer open is kept
                                                    // off the screen, though the conversion above has
                                                    // already refilled that level's list.
                                                    mAdapter.setData(informationList).refreshData();
                                                }
                                                // The tapped tab is re-enabled whether or not its
                                                // reply was shown.
                                                v.setEnabled(true);
                                            }
                                        });
                                    }
                                    else {
                                        // A null or empty area list ends the chain, and the
                                        // selection so far is reported. This call is made on the
                                        // callback's thread, not posted through HLMainHandler.
                                        passSelectedInformation();
                                        HLMainHandler.getInstance().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                v.setEnabled(true);
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onFailure(Exception e) {
                                    HLMainHandler.getInstance().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // On failure the list stays empty, but the button is
                                            // re-enabled so the user can retry by tapping it
                                            // again. Another level's list, now current, stays.
                                            if (requestedType == mCurrentType) {
                                                mAdapter.setData(null).refreshData();
                                            }
                                            v.setEnabled(true);
                                        }
                                    });
                                }
                            }
                    );
                }
            }).start();
        }
        else {
            // No list for this id, so there is no load to wait for.
            v.setEnabled(true);
        }
    }

    // private

    private void setSelectedButton(AreaSelectButton button) {
        // 因为按钮的数量比较少，所以直接一个个判断了
        compareButtonAndChange2Selected(button, mCityButton);
        compareButtonAndChange2Selected(button, mCountyButton);
        compareButtonAndChange2Selected(button, mTownButton);
        compareButtonAndChange2Selected(button, mCommunityButton);
    }

    /**
     * Selects source when it is dist and deselects dist otherwise. An empty label on the selected
     * tab gets a placeholder prompt, which through AreaSelectButton.setText also enables it.
     */
    private void compareButtonAndChange2Selected(AreaSelectButton source, AreaSelectButton dist) {
        if (source == dist) {
            source.setSelected(true);
            String text = source.getText();
            if (text == null || text.length() == 0) {
                source.setText("请选择");
            }
        }
        else dist.setSelected(false);
    }

    /**
     * The cases fall through, so each level clears every level below it. CITY empties county, town
     * and community; COUNTY empties town and community; TOWN empties community; COMMUNITY, with no
     * case, clears nothing. Emptying a label also disables that tab.
     */
    private void clearSelectedButton(AreaType type) {

        switch (type) {

            case CITY: {
                mCountyButton.setText("");
                mSelectedCounty = null;
            }
            case COUNTY: {
                mTownButton.setText("");
                mSelectedTown = null;
            }
            case TOWN: {
                mCommunityButton.setText("");
                mSelectedCommunity = null;
            }
             break;
        }
    }

    /**
     * Each reply entry is cast to the given level's result class, wrapped as an unselected item,
     * and grouped under the pinyin initial of its name. The groups are appended in sorted key
     * order into the level's own list, cleared first, and that list is returned. A null or empty
     * reply returns null and leaves every level list untouched.
     */
    private synchronized ArrayList<AreaSelectItemInformation> change2ItemInformationList(AreaSelectResult result, AreaType type){

        ArrayList<AreaSelectItemInformation> list = null;

        if ((result != null) && (result.areaList != null) && (result.areaList.size() != 0)) {

            //开始清空Map对象
            mMap.clear();  //不清空会出现重复数据

            switch (type) {

                case CITY: {

                    list = mCityList;
                    for (int i = 0; i < result.areaList.size(); i++) {
                        AreaSelectResultCity city = (AreaSelectResultCity) result.areaList.get(i);
                        AreaSelectItemInformation information = new AreaSelectItemInformation("", city.cityName, city.cityCode, false);

                        // An item whose code matches the kept selection gets the icon and becomes
                        // the selection, so the reloaded list and the field share one object. The
                        // other levels below do the same.
                        if (null != mSelectedCity && city.cityCode.equals(mSelectedCity.code)) {
                            information.showSelectedIcon = true;
                            mSelectedCity = information;
                        }

                        String chr = getPinYinFirstCharacter(information.content);
                        ArrayList<AreaSelectItemInformation> cityAreaList = mMap.get(chr);

                        if (cityAreaList == null) {
                            cityAreaList =  new ArrayList<>();
                            mMap.put(chr, cityAreaList);
                            // Only the item that opens a group gets its initial set here, so the
                            // letter appears once at the head of each group.
                            information.character = chr;
                        }

                        cityAreaList.add(information);
                    }
                }
                break;

                case COUNTY: {

                    list = mCountyList;

                    for (int i = 0; i < result.areaList.size(); i++) {
                        AreaSelectResultCounty county = (AreaSelectResultCounty) result.areaList.get(i);
                        AreaSelectItemInformation information = new AreaSelectItemInformation("", county.countyName, county.countyCode, false);

                        if (null != mSelectedCounty && county.countyCode.equals(mSelectedCounty.code)) {
                            information.showSelectedIcon = true;
                            mSelectedCounty = information;
                        }

                        String chr = getPinYinFirstCharacter(information.content);
                        ArrayList<AreaSelectItemInformation> countyAreaList = mMap.get(chr);

                        if (countyAreaList == null) {
                            countyAreaList = new ArrayList<>();
                            mMap.put(chr, countyAreaList);
                            information.character = chr;
                        }

                        countyAreaList.add(information);
                    }
                }
                break;

                case TOWN: {

                    list = mTownList;

                    for (int i = 0; i < result.areaList.size(); i++) {
                        AreaSelectResultTown town = (AreaSelectResultTown) result.areaList.get(i);
                        AreaSelectItemInformation information = new AreaSelectItemInformation("", town.townName, town.townCode, false);

                        if (null != mSelectedTown && town.townCode.equals(mSelectedTown.code)) {
                            information.showSelectedIcon = true;
                            mSelectedTown = information;
                        }

                        String chr = getPinYinFirstCharacter(information.content);
                        ArrayList<AreaSelectItemInformation> townAreaList = mMap.get(chr);

                        if (townAreaList == null) {
                            townAreaList =  new ArrayList<>();
                            mMap.put(chr, townAreaList);
                            information.character = chr;
                        }

                        townAreaList.add(information);
                    }
                }
                break;

                case COMMUNITY: {

                    list = mCommunityList;

                    for (int i = 0; i < result.areaList.size(); i++) {
                        AreaSelectResultCommunity community = (AreaSelectResultCommunity) result.areaList.get(i);
                        AreaSelectItemInformation information = new AreaSelectItemInformation("", community.communityName, community.communityCode, false);

                        if (null != mSelectedCommunity && community.communityCode.equals(mSelectedCommunity.code)) {
                            information.showSelectedIcon = true;
                            mSelectedCommunity = information;
                        }

                        String chr = getPinYinFirstCharacter(information.content);
                        ArrayList<AreaSelectItemInformation> communityAreaList = mMap.get(chr);

                        if (communityAreaList == null) {
                            communityAreaList =  new ArrayList<>();
                            mMap.put(chr, communityAreaList);
                            information.character = chr;
                        }

                        communityAreaList.add(information);
                    }
                }
                break;
            }


            if (list != null) {
                list.clear();

                // Keys sort as strings, so letter groups come in A to Z order and the fallback
                // group sorts after them, while each group keeps the reply's order. For names read
                // an, bei, bao in reply order bei, an, bao, the list becomes an (header A), bei
                // (header B), bao.
                Object key[] = mMap.keySet().toArray();
                Arrays.sort(key);

                for (Object aKey : key) {
                    list.addAll(mMap.get(aKey));
                }
            }
        }

        return list;
    }

    /**
     * Copies each non-null level selection into a new AreaSelectedInformation and hands it to the
     * callback. Levels with no selection keep the new object's defaults, and nothing happens
     * without a callback.
     */
    private void passSelectedInformation() {
        if (null != mCallBack) {
            AreaSelectedInformation information = new AreaSelectedInformation();

            if (null != mSelectedCity) {
                information.cityName = mSelectedCity.content;
                information.cityCode = mSelectedCity.code;
            }

            if (null != mSelectedCounty) {
                information.countyName = mSelectedCounty.content;
                information.countyCode = mSelectedCounty.code;
            }

            if (null != mSelectedTown) {
                information.townName = mSelectedTown.content;
                information.townCode = mSelectedTown.code;
            }

            if (null != mSelectedCommunity) {
                information.communityName = mSelectedCommunity.content;
                information.communityCode = mSelectedCommunity.code;
            }

            mCallBack.didSelectedInformation(information);
        }
    }

    /**
     * Returns the uppercase first letter of the first pinyin reading of the name's first
     * character, such as "B" for a reading "bei3". When pinyin4j has no reading, it returns the
     * fallback group label instead. The name must be non-empty, since charAt(0) is called.
     */
    private String getPinYinFirstCharacter(String text) {
        String[] pinyinArray = PinyinHelper.toHanyuPinyinStringArray(text.charAt(0));
        return (pinyinArray == null || pinyinArray.length == 0) ?
                "其他" : pinyinArray[0].toUpperCase().substring(0, 1);
    }

    // interface

    public interface CallBack {
        /**
         * Called after the close view is tapped, once the selection has been delivered.
         */
        void closeButtonDidClicked();
        /**
         * Can be called several times per session: on the last level pick, on an empty reply, and
         * on close.
         */
        void didSelectedInformation(AreaSelectedInformation area);
    }
}
