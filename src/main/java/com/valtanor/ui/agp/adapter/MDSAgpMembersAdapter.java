/*
 * Backs a list of group members, where each row is either a member card or an add-member tile. The
 * member list is copied in through the constructor or setAGPList, or rebuilt by resetAGPList from
 * the static group and member lists in MDSAGPFragment. When oper_type is 2, tapping a card toggles
 * its selected flag and tells the hosting GroupSelectionActivity. In any other mode, the evacuate
 * button posts an evacuation or reset request and flips the row's status at once. Air pressure
 * status 1, 2 or 3 picks each card's colour set and the pressure gauge image, and onFinishDialog
 * removes a confirmed member from both the local and the static lists.
 */
package com.valtanor.ui.agp.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.valtanor.R;
import com.valtanor.http.util.HttpUtils;
import com.valtanor.httpclient.util.Callbacks;
import com.valtanor.httpclient.util.GsonUtils;
import com.valtanor.httpclient.util.HttpClientUtil;
import com.valtanor.httpclient.util.RequestParam;
import com.valtanor.ui.agp.config.Constants;
import com.valtanor.ui.agp.result.AGPGroup;
import com.valtanor.ui.agp.result.AGPMemberBean;
import com.valtanor.ui.agp.result.BaseResult;
import com.valtanor.ui.agp.ui.DeleteDialog;
import com.valtanor.ui.agp.ui.GroupSelectionActivity;
import com.valtanor.ui.agp.ui.MDSAGPFragment;
import com.valtanor.ui.traffic.MDSVideoCallUtils;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.linphone.LinphoneManager;

/**
 * Acts as the DeleteDialog listener, so a confirmed delete comes back through onFinishDialog with
 * the row position.
 */
public class MDSAgpMembersAdapter extends BaseAdapter implements DeleteDialog.InputTextDialogListener {
    /**
     * Used to inflate rows, load resources and start activities. In selection mode it is also cast
     * to GroupSelectionActivity, so there it must be that activity or the click throws
     * ClassCastException.
     */
    private Context ctx;
    public static final String TAG = "MDSAGPMembersFragment.MDSAgpMembersAdapter";
    /**
     * The adapter's own list object, so a caller changing its list later does not change the rows.
     * The beans inside are shared, so toggling selection or evacuation status here changes the
     * caller's beans too.
     */
    private ArrayList<AGPMemberBean> memberlist = new ArrayList<AGPMemberBean>();
    /**
     * Key matched against each group's name in resetAGPList and onFinishDialog, and passed to the
     * add-member screen.
     */
    private String grpname;
    /**
     * Fixed for the adapter's life: 2 means selection mode, and any other value means evacuation
     * mode. getView reads it both when inflating and when binding.
     */
    private int oper_type;

    public MDSAgpMembersAdapter(Context ctx, ArrayList<AGPMemberBean> list, int type, String groupname) {
        this.ctx = ctx;
        this.memberlist.addAll(list);
        this.oper_type = type;
        this.grpname = groupname;
    }

    /**
     * Replaces the contents but does not call notifyDataSetChanged, so the caller must do that for
     * the list to redraw.
     */
    public void setAGPList(ArrayList<AGPMemberBean> members) {
        this.memberlist.clear();
        this.memberlist.addAll(members);
    }

    /**
     * Rebuilds the rows in the order of the named group's member serials. Each serial takes the
     * first bean in ALL_MEMBERS with the same online serial, and serials with no bean are skipped.
     * For example, group serials A, B, C with beans only for A and C give [A, C]. If no group has
     * this name, the list stays empty. As with setAGPList, there is no redraw here.
     */
    public void resetAGPList() {
        memberlist.clear();
        for (AGPGroup gp : MDSAGPFragment.ALL_GROUPS) {
            if (gp.getGorupname().equals(grpname)) {
                ArrayList<String> mlist = gp.getMembers();
                for (String onlineno : mlist) {
                    for (AGPMemberBean bean : MDSAGPFragment.ALL_MEMBERS) {
                        if (onlineno.equals(bean.getOnlineserial())) {
                            memberlist.add(bean);
                            // Stopping at the first match keeps duplicate beans in ALL_MEMBERS
                            // from adding a row twice. A serial listed twice in the group still
                            // adds its bean twice.
                            break;
                        }
                    }
                }
                // Only type 2 groups get a placeholder bean flagged as the add-member tile, and it
                // is always appended last.
                if (gp.getGrouptype() == 2){
                    Log.e(TAG, "getGorupname: is : "+gp.getGorupname());
                    AGPMemberBean tmpbean = new AGPMemberBean();
                    tmpbean.setAddMemberFlag(true);
                    memberlist.add(tmpbean);
                }
                // Only the first group with a matching name is used.
                break;
            }
        }
    }

    @Override
    public int getCount() {
        return memberlist.size();
    }

    @Override
    public Object getItem(int position) {
        return memberlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so rows cannot be told apart by id.
        return 0;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Follows the holder pattern: inflate and look up views once per new row, then reuse the
        // holder stored in the view's tag for recycled rows.
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(ctx).inflate(R.layout.item_agp_members, null);
            viewHolder = new ViewHolder();
            viewHolder.ll_memberinfo = convertView.findViewById(R.id.ll_memberinfo);
            viewHolder.tv_member_name = (TextView) convertView.findViewById(R.id.tv_member_name);
            viewHolder.tv_heart_rate = (TextView) convertView.findViewById(R.id.tv_heart_rate);
            viewHolder.tv_temperature = (TextView) convertView.findViewById(R.id.tv_temperature);
            viewHolder.tv_remaining_time = (TextView) convertView.findViewById(R.id.tv_remaining_time);
            viewHolder.bt_evacuate = (TextView) convertView.findViewById(R.id.bt_evacuate);
            viewHolder.bt_air_pressure = (TextView) convertView.findViewById(R.id.bt_air_pressure);
            viewHolder.iv_select_member = (ImageView) convertView.findViewById(R.id.iv_select_member);
            viewHolder.ll_member_show = convertView.findViewById(R.id.ll_member_show);
            viewHolder.rl_add_member = convertView.findViewById(R.id.rl_add_member);
            viewHolder.iv_heart_rate =(ImageView) convertView.findViewById(R.id.iv_heart_rate);
            viewHolder.iv_temperature =(ImageView) convertView.findViewById(R.id.iv_temperature);
            viewHolder.iv_keys_coordinates =(ImageView) convertView.findViewById(R.id.iv_keys_coordinates);
            // Mode visibility is set only at inflation. Because oper_type never changes, recycled
            // views already carry the right state.
            if (this.oper_type == 2) {
                viewHolder.iv_select_member.setVisibility(View.VISIBLE);
                viewHolder.iv_keys_coordinates.setVisibility(View.GONE);
            } else {
                viewHolder.iv_select_member.setVisibility(View.GONE);
                viewHolder.iv_keys_coordinates.setVisibility(View.VISIBLE);
            }
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final AGPMemberBean bean = memberlist.get(position);
        // The placeholder row hides the card and shows the tile. Both visibilities are set in each
        // branch because a recycled view may last have shown the other kind.
        if (bean.isAddMemberFlag()){
            viewHolder.ll_member_show.setVisibility(View.GONE);
            viewHolder.rl_add_member.setVisibility(View.VISIBLE);
            viewHolder.rl_add_member.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 增加成员图片点击事件
                    Intent intent = new Intent(ctx, GroupSelectionActivity.class);
                    intent.putExtra("group_name", grpname);
                    // Sends the list size minus two. With three members plus the tile the size is
                    // 4, so 2 is sent.
                    intent.putExtra("member_count", memberlist.size() - 2);
                    // Value 2 is the same value this adapter treats as selection mode.
                    intent.putExtra("operate_type", 2);
                    ctx.startActivity(intent);
                }
            });
        }else{
            viewHolder.ll_member_show.setVisibility(View.VISIBLE);
            viewHolder.rl_add_member.setVisibility(View.GONE);
            viewHolder.tv_member_name.setText(bean.getMember_name());
            viewHolder.tv_heart_rate.setText(bean.getHeart_rate());
            viewHolder.tv_temperature.setText(bean.getTemperature());
            viewHolder.tv_remaining_time.setText(bean.getRemaining_time());
            viewHolder.bt_air_pressure.setText(bean.getPressure_value());
            // The selection image is set on every bind so a recycled row never keeps another
            // member's mark.
            if(bean.isHasSelected()){
                viewHolder.iv_select_member.setImageDrawable(ctx.getResources().getDrawable(R.drawable.selectimg_s));
            } else {
                viewHolder.iv_select_member.setImageDrawable(ctx.getResources().getDrawable(R.drawable.selectimg));
            }
            
            Log.d(TAG, "Member_name : " + bean.getMember_name() + "getEvacuate_status：" + bean.getEvacuate_status() + " position:" + position + " ,listsize:" + memberlist.size());
            // Status 1 shows the evacuate label and status 2 the reset label. Any other value
            // leaves whatever label the recycled view last had.
            if (bean.getEvacuate_status() == 1) {
                viewHolder.bt_evacuate.setText("撤离");
            } else if (bean.getEvacuate_status() == 2) {
                viewHolder.bt_evacuate.setText("重置撤离");
            }
            if (this.oper_type == 2) {
                // The captured holder belongs to the view as bound now, so the click updates that
                // view's image.
                final ViewHolder holder = viewHolder;
                viewHolder.ll_memberinfo.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // 成员单选
                        Log.e(TAG, " hasselected :" + bean.isHasSelected());
                        // The image is chosen from the flag before it flips, so it matches the
                        // state the flip produces.
                        if (bean.isHasSelected() == false){
                            holder.iv_select_member
                                    .setImageDrawable(ctx.getResources().getDrawable(R.drawable.selectimg_s));
                        } else {
                            holder.iv_select_member
                                    .setImageDrawable(ctx.getResources().getDrawable(R.drawable.selectimg));
                        }
                        // The flag flips before the activity is told, so onSelectMember sees the
                        // new state.
                        bean.setHasSelected(!bean.isHasSelected());
                        ((GroupSelectionActivity) ctx).onSelectMember();
                    }
                });
            } else {
                // Captured so the click can relabel and recolour this row's button without a
                // redraw.
                final ViewHolder holder = viewHolder;
                viewHolder.bt_evacuate.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // 撤离
                        Toast.makeText(ctx, "撤离", Toast.LENGTH_SHORT).show();
                        Log.e(TAG, "撤离: " + position);
                        // The request is sent with the status from before the toggle below. Status
                        // 1 posts to the evacuation path and status 2 to the reset path. The local
                        // status and label flip at once without waiting for the server's answer,
                        // so a failed request still leaves the row showing the new state, and
                        // the failure is told in a message.
                        evacuateMemberOkHttp(bean.getEvacuate_status(), bean.getOnlineserial());
                        // Going from 1 to 2 changes only the label and status. The button
                        // background stays as the last bind set it.
                        if (bean.getEvacuate_status() == 1) {
                            holder.bt_evacuate.setText("重置撤离");
                            bean.setEvacuate_status(2);
                            if (bean.getAir_pressure_status() == 3) {
                            } else if (bean.getAir_pressure_status() == 2) {

                            } else if (bean.getAir_pressure_status() == 1) {

                            }
                        } else {
                            // Any status other than 1 becomes 1, and the background is set again
                            // from the air pressure status, using the same colours the bind would
                            // choose.
                            bean.setEvacuate_status(1);
                            holder.bt_evacuate.setText("撤离");
                            if (bean.getAir_pressure_status() == 3) {
                                holder.bt_evacuate.setBackgroundResource(R.drawable.panel_evacuation_red);
                            } else if (bean.getAir_pressure_status() == 2) {
                                holder.bt_evacuate.setBackgroundResource(R.drawable.panel_evacuation_orange);
                            } else if (bean.getAir_pressure_status() == 1) {
                                holder.bt_evacuate.setBackgroundResource(R.drawable.panel_evacuation_blue);
                            }
                        }
                    }
                });
            }
        }

        // Runs for every row, including the add-member placeholder. A status other than 1 to 3
        // leaves all these views styled as the recycled view last was. Each comparison parses the
        // pressure text again, and text that is not a number makes Float.valueOf throw.
        switch (bean.getAir_pressure_status()) {
        case 1:
            viewHolder.iv_heart_rate.setImageDrawable(ctx.getResources().getDrawable(R.drawable.panel_icon_heart_blue));
            viewHolder.iv_temperature.setImageDrawable(ctx.getResources().getDrawable(R.drawable.panel_icon_temperature_blue));
            // Set first as the default, so a value outside every range below keeps this image. For
            // example, "100" under status 1 matches no range and stays here.
            viewHolder.bt_air_pressure.setBackgroundResource(R.drawable.panel_air_80_n);
            viewHolder.tv_remaining_time.setTextColor(ctx.getResources().getColor(R.color.blue));
            viewHolder.bt_evacuate.setBackgroundResource(R.drawable.panel_evacuation_blue);
            viewHolder.ll_member_show.setBackgroundResource(R.drawable.panel_bg_blue_black);
            viewHolder.bt_evacuate.setTextColor(ctx.getResources().getColor(R.color.blue));
            viewHolder.iv_keys_coordinates.setImageDrawable(ctx.getResources().getDrawable(R.drawable.panel_keys_coordinates_blue));
            // 气压值档位显示图片
            if (Float.valueOf(bean.getPressure_value()) > 150 && Float.valueOf(bean.getPressure_value()) <= 185) {
                // For example, "170" is above 150 and at most 185, so it gets this image. "200"
                // falls to the next branch.
                viewHolder.bt_air_pressure.setBackgroundResource(R.drawable.panel_air_40_n);
            } else if (Float.valueOf(bean.getPressure_value()) > 185 && Float.valueOf(bean.getPressure_value()) <= 220) {
                viewHolder.bt_air_pressure.setBackgroundResource(R.drawable.panel_air_50_n);
            } else if (Float.valueOf(bean.getPressure_value()) > 220 && Float.valueOf(bean.getPressure_value()) <= 255) {
                viewHolder.bt_air_pressure.setBackgroundResource(R.drawable.panel_air_60_n);
            } else if (Float.valueOf(bean.getPressure_value()) > 225 && Float.valueOf(bean.getPressure_value()) <= 290) {
                viewHolder.bt_air_pressure.setBackgroundResource(R.drawable.panel_air_70_n);
            } else if (Float.valueOf(bean.getPressure_value()) > 290 && Float.valueOf(bean.getPressure_value()) <= 325) {
                viewHolder.bt_air_pressure.setBackgroundResource(R.drawable.panel_air_80_n);
            } else if (Float.valueOf(bean.getPressure_value()) > 325 && Float.valueOf(bean.getPressure_value()) <= 360) {
                viewHolder.bt_air_pressure.setBackgroundResource(R.drawable.panel_air_90_n);
            } else if (Float.valueOf(bean.getPressure_value()) > 360 && Float.valueOf(bean.getPressure_value()) <= 400) {
                viewHolder.bt_air_pressure.setBackgroundResource(R.drawable.panel_air_100_n);
            }
            break;
        // Unlike case 1, there is no default gauge image, so a value outside 60 to 150 keeps the
        // image from the view's last bind. For example, "90" gets panel_air_25_n.
        case 2:
            viewHolder.iv_heart_rate.setImageDrawable(ctx.getResources().getDrawable(R.drawable.panel_icon_heart_orange));
            viewHolder.iv_temperature.setImageDrawable(ctx.getResources().getDrawable(R.drawable.panel_icon_temperature_orange));
            viewHolder.tv_remaining_time.setTextColor(ctx.getResources().getColor(R.color.yellow));
            viewHolder.bt_evacuate.setBackgroundResource(R.drawable.panel_evacuation_orange);
            viewHolder.ll_member_show.setBackgroundResource(R.drawable.panel_bg_orange);
            viewHolder.bt_evacuate.setTextColor(ctx.getResources().getColor(R.color.yellow));
            viewHolder.iv_keys_coordinates.setImageDrawable(ctx.getResources().getDrawable(R.drawable.panel_keys_coordinates_orange));
            if (Float.valueOf(bean.getPressure_value()) > 60 && Float.valueOf(bean.getPressure_value()) <= 80) {
                viewHolder.bt_air_pressure.setBackgroundResource(R.drawable.panel_air_20_n);
            } else if (Float.valueOf(bean.getPressure_value()) > 80 && Float.valueOf(bean.getPressure_value()) <= 100) {
                viewHolder.bt_air_pressure.setBackgroundResource(R.drawable.panel_air_25_n);
            } else if (Float.valueOf(bean.getPressure_value()) > 100 && Float.valueOf(bean.getPressure_value()) <= 120) {
                viewHolder.bt_air_pressure.setBackgroundResource(R.drawable.panel_air_30_n);
            } else if (Float.valueOf(bean.getPressure_value()) > 120 && Float.valueOf(bean.getPressure_value()) <= 150) {
                viewHolder.bt_air_pressure.setBackgroundResource(R.drawable.panel_air_35_n);
            }
            break;
        // This case does not set the evacuate button background, so it keeps its last image. The
        // click handler sets the red one when it resets a row to status 1.
        case 3:
            viewHolder.iv_heart_rate.setImageDrawable(ctx.getResources().getDrawable(R.drawable.panel_icon_heart_red));
            viewHolder.iv_temperature.setImageDrawable(ctx.getResources().getDrawable(R.drawable.panel_icon_temperature_red));
            viewHolder.tv_remaining_time.setTextColor(ctx.getResources().getColor(R.color.red));
            viewHolder.ll_member_show.setBackgroundResource(R.drawable.panel_bg_red);
            viewHolder.bt_evacuate.setTextColor(ctx.getResources().getColor(R.color.red));
            viewHolder.iv_keys_coordinates.setImageDrawable(ctx.getResources().getDrawable(R.drawable.panel_keys_coordinates_red));
            // Only this range includes its lower end, so "0" maps to the first image and "30" to
            // panel_air_5_n. Negative values match nothing.
            if (Float.valueOf(bean.getPressure_value()) >= 0 && Float.valueOf(bean.getPressure_value()) <= 20) {
                viewHolder.bt_air_pressure.setBackgroundResource(R.drawable.panel_air_0_n);
            } else if (Float.valueOf(bean.getPressure_value()) > 20 && Float.valueOf(bean.getPressure_value()) <= 40) {
                viewHolder.bt_air_pressure.setBackgroundResource(R.drawable.panel_air_5_n);
            } else if (Float.valueOf(bean.getPressure_value()) > 40 && Float.valueOf(bean.getPressure_value()) <= 60) {
                viewHolder.bt_air_pressure.setBackgroundResource(R.drawable.panel_air_10_n);
            }
            break;
        }

        return convertView;
    }

    /**
     * Posts the member's online serial to the domain URL with no port. Status 2 picks the reset
     * path, and any other status picks the evacuation path.
     */
    private void evacuateMember(int evacuate_status, String onlineserial) {
        String url = Constants.DOMAINURL + Constants.SEND_AGPEVACUATION;
        if (evacuate_status == 2) {
            url = Constants.DOMAINURL + Constants.SEND_RESET_AGPEVACUATION;
        }
        RequestParams params = new RequestParams();
        params.put("onlineserial", onlineserial);
        HttpUtils.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                Log.d(TAG, "evacuteAll onStart ");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The body is decoded with the platform default charset before being parsed as a
                // BaseResult.
                String rt = new String(responseBody);
                BaseResult infoResult = new BaseResult();
                infoResult = GsonUtils.jsonToBean2(rt, BaseResult.class);
                if (infoResult.isSuccess()) {
                    Log.d(TAG, "evacuteAll onSuccess ");
                } else {
                    Log.d(TAG, "evacuteAll fail ");
                    // A failed or refused request only shows a message. The row's status is not
                    // rolled back.
                    MDSVideoCallUtils.showMessage(R.string.toast_operate_failed);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.d(TAG, "evacuteAll onFailure ");
                MDSVideoCallUtils.showMessage(R.string.toast_operate_failed);
            }
        });
    }

    /**
     * Builds the URL from the domain, a colon, the HTTP port reported by LinphoneManager, and the
     * path. Status 2 selects the reset path and any other status the evacuation path, so the
     * caller must pass the status from before its own toggle.
     */
    private void evacuateMemberOkHttp(int evacuate_status, String onlineserial) {
        int port = LinphoneManager.getInstance().getHttpPort();
        String url = Constants.DOMAINURL + ":" + port + Constants.SEND_AGPEVACUATION;
        if (evacuate_status == 2) {
            url = Constants.DOMAINURL + ":" + port + Constants.SEND_RESET_AGPEVACUATION;
        }
        RequestParam param = new RequestParam();
        param.put("onlineserial", onlineserial);
        // The callback has three outcomes: onFailure with a status code, onResponse with a body,
        // or onError with an IOException.
        HttpClientUtil.getInstance().asyncHttpPost(url, param, new Callbacks() {
            
            @Override
            public void onFailure(int statuscode) {
                Log.e(TAG, "evacuateMemberOkHttp_ onFailure statuscode = " + statuscode);
                MDSVideoCallUtils.showMessage(R.string.toast_operate_failed);
            }

            @Override
            public void onResponse(Object response) {
                // A null response is only logged, with no message to the user.
                if (response == null) {
                    Log.d(TAG, "evacuateMemberOkHttp_ response null ");
                } else {
                    String res = response.toString();
                    Log.d(TAG, "evacuateMemberOkHttp()_ onResponse " + res);
                    BaseResult infoResult = new BaseResult();
                    // The body's text form is parsed as a BaseResult, and a result that is not a
                    // success shows the same failure message as a transport failure.
                    infoResult = GsonUtils.jsonToBean2(res, BaseResult.class);
                    if (infoResult.isSuccess()) {
                        Log.d(TAG, "evacuteAll onSuccess ");
                    } else {
                        Log.d(TAG, "evacuteAll fail ");
                        MDSVideoCallUtils.showMessage(R.string.toast_operate_failed);
                    }
                }
            }

            @Override
            public void onError(IOException ioe) {
                Log.e(TAG, "evacuateMemberOkHttp_ onError ");
                // A transport error gets the same message, and the row keeps the status already
                // shown.
                MDSVideoCallUtils.showMessage(R.string.toast_operate_failed);
            }         
        });
    }

    /**
     * Holds the row's looked-up views and is stored as the row view's tag, so getView can reuse
     * them without searching again.
     */
    public static class ViewHolder {
        private View ll_memberinfo;
        public TextView tv_member_name;
        public TextView tv_heart_rate;
        public TextView tv_temperature;
        public TextView tv_remaining_time;
        public TextView bt_evacuate;
        public TextView bt_air_pressure;
        private ImageView iv_select_member;
        private View ll_member_show;
        private View rl_add_member;
        private ImageView iv_heart_rate;
        private ImageView iv_temperature;
        private ImageView iv_keys_coordinates;
    }

    /**
     * Removes a row only when optype is true. The same index is removed from the local list and
     * from the matching group's serial list, so the positions must line up, as they do when
     * resetAGPList found a bean for every serial. Both removals throw if position is out of range.
     */
    @Override
    public void onFinishDialog(int position, boolean optype) {
        Log.d(TAG, "onFinishDialog  " + position);
        if (optype) {
            memberlist.remove(position);
            ArrayList<AGPGroup> list = MDSAGPFragment.ALL_GROUPS;
            for (AGPGroup gp : MDSAGPFragment.ALL_GROUPS) {
                if (gp.getGorupname().equals(grpname)) {
                    // This changes the static group shared through MDSAGPFragment, so other
                    // screens reading ALL_GROUPS see the removal.
                    gp.getMembers().remove(position);
                    break;
                }
            }
            // Called here because both lists changed, and the list must redraw to drop the row.
            this.notifyDataSetChanged();
        }
    }
}
