/*
 * Feeds a list view with one question title per row, taken from the given string list. A null list
 * shows as zero rows. Rows come from the item_faq layout, and recycled views are reused so only
 * the text is reset. getItemId returns the position itself, so ids are not stable when the list
 * changes. The click listener is only stored by the constructor.
 */
package cn.com.sydadex.detect;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.sydadex.R;

import java.util.List;

/**
 * 常见问题列表适配器，每行显示一个问题标题
 */
public class FAQAdapter extends BaseAdapter {

    private Context mContext;
    private List<String> mList;
    private MyClickListener mListener;

    public FAQAdapter(Context context, List<String> list, MyClickListener listener) {
        mContext = context;
        mList = list;
        mListener = listener;
    }

    @Override
    public int getCount() {
        // getItem and getView are only asked for positions below this count, so a null list never
        // reaches them.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Passing the parent with attachToRoot false gives the row the parent's layout params
            // without adding it twice.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_faq, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.text_view_faq_item)).setText(mList.get(position));
        return convertView;
    }

    public interface MyClickListener {
        void myOnclick(int position, View v);
    }
}
