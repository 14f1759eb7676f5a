/*
 * Shows the settings tab, made of a four-row list and an exit label. Each row opens one activity,
 * and the exit label asks for confirmation before returning to the login screen. onCreateView
 * inflates the layout, wires up the exit dialog and fills the list, and the item listener maps row
 * positions to target activities.
 */
package cn.com.sydadex.detect;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.sydadex.R;
import cn.com.sydadex.view.YXXCommonDialog;

public class SettingsFragment extends Fragment {

    Global global;
    View view;
    ListView settingslistview;
    TextView tv_exit;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        global = Global.getInstance();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_settings,container,false);

        settingslistview = (ListView)view.findViewById(R.id.settings_listView);
        tv_exit = (TextView)view.findViewById(R.id.tv_exit);
        // The dialog's left button only closes it. The right button closes it, starts
        // LoginActivity and finishes the host activity, so the tabs are not left behind it on the
        // back stack.
        tv_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final YXXCommonDialog commonDialog = new YXXCommonDialog(getActivity());
                commonDialog.setTitle("提示").setLeftButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        commonDialog.dismiss();
                    }
                }).setRightButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        commonDialog.dismiss();
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                        getActivity().finish();

                    }
                }).setContentText("您确定要退出吗？").show();
            }
        });
        //设置样式和item点击事件
        String array[] = {"认证记录","修改信息","我要举报","常见问题"};
        // The order of the labels fixes positions 0 to 3, which the listener maps to the history,
        // change-info, report and FAQ activities. Reordering the labels means the listener has to
        // change too.
        ArrayAdapter arrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1 ,array);
        settingslistview.setAdapter(arrayAdapter);

        // listener is a field that is set when the fragment object is built, so it already exists
        // by the time onCreateView runs.
        settingslistview.setOnItemClickListener(listener);

        return view;
    }


    /**
     * Starts the activity for the tapped row position. Positions outside 0 to 3 do nothing.
     */
    AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener(){
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (position == 0) {
                Intent intent = new Intent(getActivity().getApplicationContext(), DetectionHistoryActivity.class);
                startActivity(intent);
            }
            else if (position == 1){
                Intent intent = new Intent(getActivity(), ChangeInfoActivity.class);
                startActivity(intent);
            }else if (position == 2){
                Intent intent = new Intent(getActivity().getApplicationContext(), ReportActivity.class);
                startActivity(intent);
            }else if (position == 3){
                Intent intent = new Intent(getActivity().getApplicationContext(), FAQActivity.class);
                startActivity(intent);
            }
        }
    };
}
