/*
 * Shows past detection records fetched with HLNetworkUtils.getDetectHistory. The network callback
 * parses the JSON into RzndHistoryDTO objects in mList, sorts and renumbers them, then sends
 * message 1 to mHandler. The handler copies mList into the map rows in mData, which the
 * SimpleAdapter binds to the row layout. An illegal-login failure sends the user back to the login
 * screen.
 */
package cn.com.sydadex.detect;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import cn.com.sydadex.R;
import cn.com.sydadex.utils.Constants;
import cn.com.sydadex.utils.HLNetworkUtils.HLNetworkErrorCode;
import cn.com.sydadex.utils.HLNetworkUtils.HLNetworkUtils;
import cn.com.sydadex.utils.RzndHistoryDTO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DetectionHistoryActivity extends AppCompatActivity {

    /**
     * mList holds the parsed records. mData holds one key-to-text map per row and is the list the
     * adapter was built with, so rows appear only when added to this same instance and followed by
     * notifyDataSetChanged.
     */
    private final List<RzndHistoryDTO> mList = new ArrayList<>();
    private final List<HashMap<String, String>> mData = new ArrayList<>();
    private ListView mListView;
    private SimpleAdapter adapter;
    private FrameLayout back;
    Global global;
    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Toast.makeText(getApplication(), "登录超时，请重新登录！",
                            Toast.LENGTH_LONG).show();
                    break;
                case 1:
                    // Each record becomes one map keyed num, rznd and rzjg, the same keys given to
                    // the adapter's from array. Rows are appended, not replaced.
                    if (mList != null) {
                        for (RzndHistoryDTO history : mList) {
                            HashMap<String, String> map = new HashMap<>();
                            map.put("num", history.getNum());
                            map.put("rznd", history.getRznd());
                            map.put("rzjg", history.getRzjg());
                            mData.add(map);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detect_history);
        global = Global.getInstance();
        mListView = (ListView) findViewById(R.id.listView);
        back = (FrameLayout) findViewById(R.id.view_detect_history_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // 生成适配器的Item和动态数组对应的元素
        adapter = new SimpleAdapter(this, mData,
                R.layout.rzjl_item,// ListItem的
                // XML实现
                // 动态数组与ListItem对应的子项
                new String[]{"num", "rznd", "rzjg"},

                // ListItem的XML文件里面对应的控件ID
                new int[]{R.id.number, R.id.time, R.id.result});

        //添加并且显示
        mListView.setAdapter(adapter);

        // An exception thrown while starting the request is printed, and the screen stays with an
        // empty list.
        try {
            getRzndHistroyList();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getRzndHistroyList() {
        HLNetworkUtils.getInstance().getDetectHistory(new HLNetworkUtils.HLNetworkCallBack() {
            @Override
            public void success(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    // Only a response whose status is the string success is read. A missing field
                    // makes getString throw into the catch before message 1 is sent, so no rows
                    // are shown.
                    if(obj.has("status") && "success".equals(obj.getString("status"))) {
                        JSONArray json = obj.getJSONArray("info");
                        for (int i = 0; i < json.length(); i++) {
                            RzndHistoryDTO rzndHistoryDTO = new RzndHistoryDTO();
                            JSONObject jsonObject = json.getJSONObject(i);
                            rzndHistoryDTO.setNum(jsonObject.getString("num"));
                            rzndHistoryDTO.setRznd(jsonObject.getString("rznd"));
                            rzndHistoryDTO.setRzjg(jsonObject.getString("rzjg"));
                            mList.add(rzndHistoryDTO);
                        }
                        // Order comes from RzndHistoryDTO's own comparison. Afterwards the
                        // server's num values are overwritten with positions, so three records
                        // become "1", "2", "3" in sorted order.
                        if(mList.size() != 0){
                            Collections.sort(mList);
                            for(int i=0; i<mList.size(); i++){
                                mList.get(i).setNum((i+1)+"");
                            }
                        }
                        // The callback only fills mList; building the rows and refreshing the
                        // adapter happen in mHandler.
                        mHandler.sendEmptyMessage(1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failed(HLNetworkErrorCode code, @Nullable Exception exception) {
                // Other error codes are ignored, so the list stays empty with no message.
                if (code == HLNetworkErrorCode.LOGIN_STATUS_ILLEGAL) {
                    Constants.back2LoginActivity(DetectionHistoryActivity.this);
                }
            }
        });

    }

}
