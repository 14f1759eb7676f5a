/*
 * Shows the current user's details from the Global singleton: xm and sfzh in two text views, six
 * icon-and-text rows in a list, and a photo loaded with Glide. fillData rebuilds the rows from
 * myInformation each time it runs, both after the view is created and on every resume. refresh
 * asks DataInfoUpdateUtil for updated user data and then reruns fillData on the UI thread.
 */
package cn.com.sydadex.detect;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.com.sydadex.R;
import cn.com.sydadex.model.MyInformation;
import cn.com.sydadex.utils.Constants;
import cn.com.sydadex.utils.DataInfoUpdateUtil;
import cn.com.sydadex.utils.Utils;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;

public class ProfileFragment extends Fragment {

    private static final String TAG = "ProfileFragment";

    /**
     * These keys must match the from-array given to SimpleAdapter, because each row map is looked
     * up by them.
     */
    private static final String KEY_ITEM_ICON = "ItemIcon";
    private static final String KEY_ITEM_TEXT = "ItemText";

    /**
     * Set in onAttach. Used as the adapter context and as the UI-thread target in refresh.
     */
    private Activity activity;

    ListView myListView;
    /**
     * Backing list held by myAdapter. fillData clears and refills it in place so the adapter keeps
     * the same reference.
     */
    private ArrayList<HashMap<String, Object>> myDataList;
    private SimpleAdapter myAdapter;

    TextView nameView;
    TextView sfzView;
    ImageView imageView;

    public ProfileFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Assumes the host context is an Activity; any other context throws ClassCastException
        // here.
        activity = (Activity) context;
    }

    @Override public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        imageView = (ImageView) view.findViewById(R.id.myImage);
        nameView = (TextView) view.findViewById(R.id.myname);
        sfzView = (TextView) view.findViewById(R.id.mysfz);
        myListView = (ListView) view.findViewById(R.id.my_listView);
        myDataList = new ArrayList<>();
        // The from keys map by position onto the view ids: text to ItemText, icon to ItemImage.
        myAdapter = new SimpleAdapter(
                activity,
                myDataList, //数据源
                R.layout.item_list_view_profile, //列表项对应的XML文件的ID
                new String[] {
                        KEY_ITEM_TEXT,
                        KEY_ITEM_ICON
                }, //动态数组中与列表项对应的子项
                new int[] {
                        R.id.ItemText,
                        R.id.ItemImage
                } // 列表项文件中定义的各个组件的ID
        );

        myListView.setAdapter(myAdapter);

        // Because onResume also calls fillData, the first display fills the list twice.
        fillData();
    }

    @Override
    public void onResume() {
        super.onResume();
        fillData();
    }

    /**
     * Rebuilds all six rows from myInformation, notifies the adapter, then updates the photo and
     * the two text views.
     */
    private void fillData() {
        // Without a view (not yet created, or gone with a detached fragment) there is nothing to fill.
        if (activity == null || getView() == null) {
            return;
        }

        MyInformation myInformation = Global.getInstance().myInformation;
        if (null == myInformation) {
            return;
        }

        // 获取最新的个人信息并刷新显示
        if (!Utils.isCollectionEmpty(myDataList)) {
            myDataList.clear();
        }

        final String name = myInformation.getxm();
        final String idNumber = myInformation.getsfzh();
        final String company = myInformation.getdwmc();
        final String phone = myInformation.getsjh();
        final String email = myInformation.getdzyx();
        final String address = myInformation.getlxdz();
        final String postcode = myInformation.getyb();
        final String photoPath = myInformation.getbzzplj();
        final String[] itemTexts = {
                Utils.format("手机号:  %s", phone),
                Utils.format("单位:  %s", company),
                Utils.format("地区:  %s", myInformation.getCityName().concat(myInformation.getCountyName())),
                Utils.format("地址:  %s", address),
                Utils.format("邮箱:  %s", email),
                Utils.format("邮编:  %s", postcode)
        };

        final int[] iconIds = {
                R.drawable.ic_tel_normal,
                R.drawable.ic_company_normal,
                R.drawable.ic_street_normal,
                R.drawable.ic_adress_normal,
                R.drawable.ic_mail_normal,
                R.drawable.ic_mail_num_normal
        };

        // itemTexts and iconIds are paired by index, so both arrays must keep the same length and
        // order; the loop is bounded by iconIds.
        for (int index = 0; index < iconIds.length; index++) {
            HashMap<String, Object> itemData = new HashMap<>();
            itemData.put(KEY_ITEM_TEXT, itemTexts[index]);
            itemData.put(KEY_ITEM_ICON, iconIds[index]);
            myDataList.add(itemData);
        }

        myAdapter.notifyDataSetChanged();

        // 获取用户头像
        if (!TextUtils.isEmpty(photoPath)) {
            // The URL is Constants.ModelBuildingURL followed directly by bzzplj. When bzzplj is
            // empty, no load starts and the image view keeps its previous content.
            final String url = Utils.format("%s%s", Constants.ModelBuildingURL, photoPath);
            Glide.with(this)
                    .load(url)
                    .placeholder(R.drawable.no_photo)
                    .into(imageView);
        }
        nameView.setText(name);
        sfzView.setText(idNumber);
    }

    /**
     * Requests updated user info. The success callback is marked as running on a worker thread, so
     * fillData is posted to the UI thread, and it is skipped when the activity is null or
     * destroyed. A failure leaves the current display as it is.
     */
    public void refresh() {
        DataInfoUpdateUtil.updateUserInfo(activity, new DataInfoUpdateUtil.OnUpdateResultCallback() {
            @WorkerThread
            @Override
            public void onSuccess() {
                if (null != activity && !activity.isDestroyed()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            fillData();
                        }
                    });
                }
            }

            @Override
            @WorkerThread
            public void onFailure(@Nullable Exception exception) {
            }
        });
    }
}
