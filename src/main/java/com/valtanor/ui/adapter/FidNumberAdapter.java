/*
 * Binds a list of MDSContactInfo entries to rows of listview_fid_item, showing each entry's
 * getUID() value in one TextView. setDataList swaps in the list that getView reads by position.
 */
package com.valtanor.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtanor.R;
import com.valtanor.ui.MDSContactInfo;

import java.util.List;

public class FidNumberAdapter extends BaseListViewAdapter<MDSContactInfo> {

    public FidNumberAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A view is inflated only when no recycled row is supplied; otherwise the holder stored in
        // the row's tag is reused, so the tag has to be set whenever a row is inflated.
        ViewHolder viewholder = new ViewHolder();
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.listview_fid_item, null);
            viewholder.imsi = (TextView) convertView.findViewById(R.id.list_fid_item_txt);
            convertView.setTag(viewholder);
        } else {
            viewholder = (ViewHolder) convertView.getTag();
        }
        
        String im = mList.get(position).getUID();
        viewholder.imsi.setText(im);
        return convertView;
    }

    /**
     * Replaces the list reference that getView indexes into, so every requested position must lie
     * within the new list's size.
     */
    public void setDataList(List<MDSContactInfo> list) {
        this.mList = list;
    }

    class ViewHolder {
        TextView imsi;
    }
}
