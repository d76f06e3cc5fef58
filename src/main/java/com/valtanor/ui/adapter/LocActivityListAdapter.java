/*
 * Renders LocActivityListBean items as rows of loc_sendloc_list_item, showing the name and, in a
 * second TextView, a check mark when the bean reports it is checked.
 */
package com.valtanor.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtanor.R;
import com.valtanor.ui.bean.LocActivityListBean;

public class LocActivityListAdapter extends BaseListViewAdapter<LocActivityListBean> {

    public LocActivityListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh = new ViewHolder();

        // New rows get both TextViews looked up once and cached in a ViewHolder set as the tag;
        // recycled rows fetch that holder back.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.loc_sendloc_list_item, null);
            vh.tv_loc_listitem = (TextView) convertView.findViewById(R.id.tv_loc_listitem);
            vh.tv_state_loc_listitem = (TextView) convertView.findViewById(R.id.tv_state_loc_listitem);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        LocActivityListBean b = mList.get(position);
        vh.tv_loc_listitem.setText(b.getName());
        // The state text is also set in the unchecked branch, to an empty string, so a recycled
        // row that was checked does not keep its mark.
        if(b.isChecked()){
            vh.tv_state_loc_listitem.setText("√");
        }else{
            vh.tv_state_loc_listitem.setText("");
        }
        return convertView;
    }

    class ViewHolder {
        TextView tv_loc_listitem;
        TextView tv_state_loc_listitem;
    }

}
