/*
 * Lets the user file a report: they pick one of five type codes, type a reason, a name and an id,
 * and submit them through HLNetworkUtils.report. Taps on the five type labels store a code in
 * reportTypeString and restyle the labels, and the submit button runs reportFun, which validates
 * the inputs and sends the request. A successful reply's status text goes through the shared
 * tipString field to mHandler, which shows it and clears the inputs. A failure that reports an
 * illegal login state sends the user back to the login screen.
 */
package cn.com.sydadex.detect;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.sydadex.R;
import cn.com.sydadex.utils.Constants;
import cn.com.sydadex.utils.HLNetworkUtils.HLNetworkErrorCode;
import cn.com.sydadex.utils.HLNetworkUtils.HLNetworkUtils;
import cn.com.sydadex.view.YXXClearableEditText;

import org.json.JSONObject;

public class ReportActivity extends AppCompatActivity implements View.OnClickListener {

    public Button reportBtn;
    public YXXClearableEditText reportReasonEdit;
    public YXXClearableEditText reportNameEdit;
    public YXXClearableEditText reportIdEdit;
    /**
     * Code sent as the report type. It starts at 1001, the same code a tap on type1 sets, and each
     * tap on a type label replaces it with a code from 1001 to 1005.
     */
    String reportTypeString = "1001";
    /**
     * reportFun fills these three from the inputs just before it validates them. The id is never
     * checked, so it is sent even when empty.
     */
    String reportReasonString = "";
    String reportNameString = "";
    String reportIdString = "";
    /**
     * Status text from the last successful reply. The network callback writes it before sending
     * message 0, so the handler reads the new value.
     */
    String tipString = "";
    Global global;
    private FrameLayout bt_back;
    private TextView textView1;
    private TextView textView2;
    private TextView textView3;
    private TextView textView4;
    private TextView textView5;
    /**
     * The handler is created while the activity is being constructed, so its no-argument
     * constructor binds it to the main thread's looper. Messages posted from the network callback
     * therefore show toasts and clear the inputs on the main thread. Message 0 shows tipString and
     * empties reason, name and id, message 1 shows a fixed toast, and any other value is ignored.
     */
    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Toast.makeText(getApplicationContext(), tipString, Toast.LENGTH_LONG).show();
                    // The inputs are cleared only here, after a reply with a status. After any
                    // failure the typed text is still there to resend, and the chosen type is kept
                    // in every case.
                    reportReasonEdit.setText("");
                    reportNameEdit.setText("");
                    reportIdEdit.setText("");
                    break;
                case 1:
                    Toast.makeText(getApplication(), "登录超时，请重新登录！", Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This call has to come before setContentView, because window features can only be
        // requested before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_report);
        global = Global.getInstance();
        // initView looks up views in the inflated layout, so it must run after setContentView.
        initView();
    }

    /**
     * Finds the submit button, the three inputs, the five type labels and the back frame. Taps on
     * the labels and the button go to onClick, and the back frame just finishes the activity.
     */
    private void initView() {
        reportBtn = (Button) findViewById(R.id.reportbtn);
        reportReasonEdit = (YXXClearableEditText) findViewById(R.id.reasonedit);
        reportNameEdit = (YXXClearableEditText) findViewById(R.id.nameedit);
        reportIdEdit = (YXXClearableEditText) findViewById(R.id.idedit);
        textView1 = (TextView) findViewById(R.id.type1);
        textView2 = (TextView) findViewById(R.id.type2);
        textView3 = (TextView) findViewById(R.id.type3);
        textView4 = (TextView) findViewById(R.id.type4);
        textView5 = (TextView) findViewById(R.id.type5);
        bt_back = (FrameLayout) findViewById(R.id.view_report_back);
        textView1.setOnClickListener(this);
        textView2.setOnClickListener(this);
        textView3.setOnClickListener(this);
        textView4.setOnClickListener(this);
        textView5.setOnClickListener(this);
        reportBtn.setOnClickListener(this);
        bt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each type label stores its code and highlights itself. For example, a tap on type3 sets
        // reportTypeString to 1003 and calls setReportTypeBackGround(3). The submit button starts
        // reportFun, and any other id is ignored.
        switch (v.getId()) {
            case R.id.type1:
                reportTypeString = "1001";
                setReportTypeBackGround(1);
                break;
            case R.id.type2:
                reportTypeString = "1002";
                setReportTypeBackGround(2);
                break;
            case R.id.type3:
                reportTypeString = "1003";
                setReportTypeBackGround(3);
                break;
            case R.id.type4:
                reportTypeString = "1004";
                setReportTypeBackGround(4);
                break;
            case R.id.type5:
                reportTypeString = "1005";
                setReportTypeBackGround(5);
                break;
            case R.id.reportbtn:
                reportFun();
                break;
            default:
                break;
        }
    }

    /**
     * Highlights one label out of five. The label numbered type gets shape5 with white text, and
     * the other four get shape with gray text, which keeps the colors in step with
     * reportTypeString. A value outside 1 to 5 changes nothing.
     */
    @SuppressLint("NewApi")
    private void setReportTypeBackGround(int type) {
        switch (type) {
            case 1:
                textView1.setBackground(getResources().getDrawable(R.drawable.shape5));
                textView1.setTextColor(getResources().getColor(R.color.color_white));
                textView2.setBackground(getResources().getDrawable(R.drawable.shape));
                textView2.setTextColor(getResources().getColor(R.color.color_text_gray));
                textView3.setBackground(getResources().getDrawable(R.drawable.shape));
                textView3.setTextColor(getResources().getColor(R.color.color_text_gray));
                textView4.setBackground(getResources().getDrawable(R.drawable.shape));
                textView4.setTextColor(getResources().getColor(R.color.color_text_gray));
                textView5.setBackground(getResources().getDrawable(R.drawable.shape));
                textView5.setTextColor(getResources().getColor(R.color.color_text_gray));
                break;
            case 2:
                textView1.setBackground(getResources().getDrawable(R.drawable.shape));
                textView1.setTextColor(getResources().getColor(R.color.color_text_gray));
                textView2.setBackground(getResources().getDrawable(R.drawable.shape5));
                textView2.setTextColor(getResources().getColor(R.color.color_white));
                textView3.setBackground(getResources().getDrawable(R.drawable.shape));
                textView3.setTextColor(getResources().getColor(R.color.color_text_gray));
                textView4.setBackground(getResources().getDrawable(R.drawable.shape));
                textView4.setTextColor(getResources().getColor(R.color.color_text_gray));
                textView5.setBackground(getResources().getDrawable(R.drawable.shape));
                textView5.setTextColor(getResources().getColor(R.color.color_text_gray));
                break;
            case 3:
                textView1.setBackground(getResources().getDrawable(R.drawable.shape));
                textView1.setTextColor(getResources().getColor(R.color.color_text_gray));
                textView2.setBackground(getResources().getDrawable(R.drawable.shape));
                textView2.setTextColor(getResources().getColor(R.color.color_text_gray));
                textView3.setBackground(getResources().getDrawable(R.drawable.shape5));
                textView3.setTextColor(getResources().getColor(R.color.color_white));
                textView4.setBackground(getResources().getDrawable(R.drawable.shape));
                textView4.setTextColor(getResources().getColor(R.color.color_text_gray));
                textView5.setBackground(getResources().getDrawable(R.drawable.shape));
                textView5.setTextColor(getResources().getColor(R.color.color_text_gray));
                break;
            case 4:
                textView1.setBackground(getResources().getDrawable(R.drawable.shape));
                textView1.setTextColor(getResources().getColor(R.color.color_text_gray));
                textView2.setBackground(getResources().getDrawable(R.drawable.shape));
                textView2.setTextColor(getResources().getColor(R.color.color_text_gray));
                textView3.setBackground(getResources().getDrawable(R.drawable.shape));
                textView3.setTextColor(getResources().getColor(R.color.color_text_gray));
                textView4.setBackground(getResources().getDrawable(R.drawable.shape5));
                textView4.setTextColor(getResources().getColor(R.color.color_white));
                textView5.setBackground(getResources().getDrawable(R.drawable.shape));
                textView5.setTextColor(getResources().getColor(R.color.color_text_gray));
                break;
            case 5:
                textView1.setBackground(getResources().getDrawable(R.drawable.shape));
                textView1.setTextColor(getResources().getColor(R.color.color_text_gray));
                textView2.setBackground(getResources().getDrawable(R.drawable.shape));
                textView2.setTextColor(getResources().getColor(R.color.color_text_gray));
                textView3.setBackground(getResources().getDrawable(R.drawable.shape));
                textView3.setTextColor(getResources().getColor(R.color.color_text_gray));
                textView4.setBackground(getResources().getDrawable(R.drawable.shape));
                textView4.setTextColor(getResources().getColor(R.color.color_text_gray));
                textView5.setBackground(getResources().getDrawable(R.drawable.shape5));
                textView5.setTextColor(getResources().getColor(R.color.color_white));
                break;
            default:
                break;
        }
    }

    /**
     * Reads the three inputs and checks reason first, then name, then type. On the first empty
     * value it shows a toast and returns, so no request is sent.
     */
    private void reportFun() {
        reportReasonString = reportReasonEdit.getText().toString();
        reportNameString = reportNameEdit.getText().toString();
        reportIdString = reportIdEdit.getText().toString();
        if (reportReasonString.isEmpty()) {
            Toast.makeText(ReportActivity.this, "请输入举报事由", Toast.LENGTH_LONG).show();
            return;
        }
        if (reportNameString.isEmpty()) {
            Toast.makeText(ReportActivity.this, "请输入被举报人姓名", Toast.LENGTH_LONG).show();
            return;
        }
        if (reportTypeString.isEmpty()) {
            Toast.makeText(ReportActivity.this, "请选择举报类型", Toast.LENGTH_LONG).show();
            return;
        }
        // Sends the four values in the order type, reason, name, id. The callback's success and
        // failed methods decide what the user sees next.
        HLNetworkUtils.getInstance().report(reportTypeString, reportReasonString, reportNameString, reportIdString, new HLNetworkUtils.HLNetworkCallBack() {
            @Override
            public void success(String response) {
                try {
                    // A reply such as {"status":"ok"} puts ok into tipString and posts message 0,
                    // which shows ok as a toast and clears the fields. A reply without status
                    // shows nothing and keeps the inputs, and text that does not parse as JSON
                    // only prints a stack trace.
                    JSONObject object = new JSONObject(response);
                    if (object.has("status")) {
                        tipString = object.getString("status");
                        mHandler.sendEmptyMessage(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failed(HLNetworkErrorCode code, @Nullable Exception exception) {
                // Only an illegal login state is handled, and it sends the user back to login. Any
                // other failure code ends with no toast and the inputs kept.
                if (code == HLNetworkErrorCode.LOGIN_STATUS_ILLEGAL) {
                    Constants.back2LoginActivity(ReportActivity.this);
                }
            }
        });
    }
}
