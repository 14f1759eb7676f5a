/*
 * Binds area items to list rows showing a group letter, the name and a selected icon. Row taps are
 * reported to an OnItemClickListener with the row position and item. Callers set items with
 * setData and must then call refreshData, since setData itself does not notify the RecyclerView.
 * Each row's position is stored as its tag when bound and read back on tap.
 */
package cn.com.sydadex.view.AreaSelect;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.sydadex.R;
import cn.com.sydadex.model.AreaSelect.Item.AreaSelectItemInformation;

import java.util.ArrayList;

public class AreaSelectViewAdapter extends RecyclerView.Adapter<AreaSelectViewAdapter.AreaSelectViewHolder> implements View.OnClickListener {

    public static class AreaSelectViewHolder extends RecyclerView.ViewHolder {

        private TextView characterTextView;
        private TextView contentTextView;
        private View selectedIcon;

        private AreaSelectViewHolder(View itemView) {
            super(itemView);

            characterTextView = itemView.findViewById(R.id.text_view_area_select_item_character);
            contentTextView = itemView.findViewById(R.id.text_view_area_select_item_content);
            selectedIcon = itemView.findViewById(R.id.view_area_select_item_select_icon);
        }
    }

    private ArrayList<AreaSelectItemInformation> mItems = new ArrayList<>();
    private Context mContext;
    private OnItemClickListener mOnItemClickListener;

    public AreaSelectViewAdapter(Context context) {
        mContext = context;
    }

    /**
     * A non-null list is kept by reference, so later changes to it show on the next refresh. A
     * null list clears the held list in place, which empties the same object handed in earlier,
     * such as a level list kept by the view.
     */
    public AreaSelectViewAdapter setData(ArrayList<AreaSelectItemInformation> list) {

        if (null == list) mItems.clear();
        else mItems = list;

        return this;
    }

    public void refreshData() {
        this.notifyDataSetChanged();
    }

    public AreaSelectViewAdapter setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
        return this;
    }

    @NonNull
    @Override
    public AreaSelectViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_area_select, parent, false);
        v.setOnClickListener(this);
        return new AreaSelectViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull AreaSelectViewHolder holder, int position) {

        // Positions past the end bind nothing, leaving the row's previous contents and tag.
        AreaSelectItemInformation information = mItems.size() - 1 >= position ? mItems.get(position) : null;

        if (null != information) {
            holder.characterTextView.setText(information.character);
            holder.contentTextView.setText(information.content);
            holder.selectedIcon.setVisibility(information.showSelectedIcon ? View.VISIBLE : View.INVISIBLE);
            holder.itemView.setSelected(information.showSelectedIcon);
            holder.itemView.setTag(position);
        }
    }

    @Override
    public int getItemCount() {
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public void onClick(View v) {
        if (null != mOnItemClickListener) {
            // 这里直接throw吧
            int tag = (Integer) v.getTag();
            mOnItemClickListener.onClick(tag, mItems.get(tag));
        }
    }

    // interface

    public interface OnItemClickListener {
        void onClick(int position, AreaSelectItemInformation item);
    }

}
