/*
 * Adapter that shows each ListMapBean's getInfo() text in one TextView of a listview_listshow_item
 * row, reusing recycled rows through a tag-held ViewHolder.
 */
package com.valtanor.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtanor.R;
import com.valtanor.ui.bean.ListMapBean;

public class ListNearListAdapter extends BaseListViewAdapter<ListMapBean> {

    public ListNearListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewholder = new ViewHolder();

        // Inflation and holder lookup happen only for new rows; recycled rows reuse the holder
        // saved in their tag, and the text is rebound on every call so stale content is
        // overwritten.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.listview_listshow_item, null);
            viewholder.info = (TextView) convertView.findViewById(R.id.tv_listview_listshow_item);
            convertView.setTag(viewholder);
        } else {
            viewholder = (ViewHolder) convertView.getTag();
        }

        ListMapBean b = mList.get(position);
        viewholder.info.setText(b.getInfo());
        return convertView;
    }

    class ViewHolder {
        TextView info;
    }

}
