/*
 * Lists AreaResourceInfo entries in listview_listshow_item rows: one TextView gets the name, the
 * other gets a status icon as its background. The icon is chosen first by utype, then, for utype
 * 5, by subtype, and finally by status, where 0 picks the plain drawable and 1, 3 or 5 pick the _s
 * variant. The background is reset before choosing so a recycled row never carries the previous
 * entry's icon.
 */
package com.valtanor.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtanor.R;
import com.valtanor.common.AreaResourceInfo;

public class NearListAdapter extends BaseListViewAdapter<AreaResourceInfo> {

    public NearListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Both TextViews are found once per inflated row and cached in the tag-held holder;
        // recycled rows skip findViewById.
        ViewHolder vh = new ViewHolder();
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.listview_listshow_item, null);
            vh.tv_forward_listview_listshow_item = (TextView) convertView.findViewById(R.id.tv_forward_listview_listshow_item);
            vh.tv_listview_listshow_item = (TextView) convertView.findViewById(R.id.tv_listview_listshow_item);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        AreaResourceInfo b = mList.get(position);

        // A null name is shown as an empty string rather than passed to setText.
        String name = b.getName() == null ? "" : b.getName();

        vh.tv_listview_listshow_item.setText(name);

        // Only utype 1 and 5 set an icon; for other types, and for unlisted statuses or subtypes,
        // the row is left with no background.
        vh.tv_forward_listview_listshow_item.setBackgroundResource(0);
        if (b.getUtype() == 1) {
            // For utype 1 the plain user icon is set before the status switch, so a status outside
            // 0, 1, 3 and 5 keeps it; for example status 2 shows equipment_user.
            vh.tv_forward_listview_listshow_item.setBackgroundResource(R.drawable.equipment_user);
            vh.tv_listview_listshow_item.setText(b.getName());
            int status = b.getStatus();
            switch (status) {
            case 0:
                vh.tv_forward_listview_listshow_item.setBackgroundResource(R.drawable.equipment_user);
                break;
            case 1:
            case 3:
            case 5:
                vh.tv_forward_listview_listshow_item.setBackgroundResource(R.drawable.equipment_user_s);
                break;
            default:
                break;
            }
        } else if (b.getUtype() == 5) {
            int status = b.getStatus();
            // Subtypes 0, 1 and 2 share the ipc icons, 11 uses the ball icons and 12 the uav
            // icons; for example subtype 11 with status 3 gives equipment_ball_s.
            switch (b.getSubtype()) {
            case 0:
            case 1:
            case 2:
                switch (status) {
                case 0:
                    vh.tv_forward_listview_listshow_item.setBackgroundResource(R.drawable.equipment_ipc);
                    break;
                case 1:
                case 3:
                case 5:
                    vh.tv_forward_listview_listshow_item.setBackgroundResource(R.drawable.equipment_ipc_s);
                    break;
                default:
                    break;
                }
                // Each break here ends the subtype case so control does not fall into the next
                // subtype's status switch.
                break;
            case 11:
                switch (status) {
                case 0:
                    vh.tv_forward_listview_listshow_item.setBackgroundResource(R.drawable.equipment_ball);
                    break;
                case 1:
                case 3:
                case 5:
                    vh.tv_forward_listview_listshow_item.setBackgroundResource(R.drawable.equipment_ball_s);
                    break;
                default:
                    break;
                }
                break;
            case 12:
                switch (status) {
                case 0:
                    vh.tv_forward_listview_listshow_item.setBackgroundResource(R.drawable.equipment_uav);
                    break;
                case 1:
                case 3:
                case 5:
                    vh.tv_forward_listview_listshow_item.setBackgroundResource(R.drawable.equipment_uav_s);
                    break;
                default:
                    break;
                }
                break;
            default:
                break;
            }
        }

        return convertView;
    }

    public void showStatusHead(TextView tv, int iconId) {

    }

    /**
     * The holder's fields are private but still reachable from getView, because ViewHolder is
     * nested in the same outer class.
     */
    public class ViewHolder {
        private TextView tv_forward_listview_listshow_item;
        private TextView tv_listview_listshow_item;
    }

}
