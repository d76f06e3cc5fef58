/*
 * Lets the user tick members for a named discussion group and writes the choice into the shared
 * group list held by MDSAGPFragment. On creation it reads the name and operate type from the
 * intent and builds a selection copy of ALL_MEMBERS. When editing, it pre-ticks the group's
 * current members. The grid adapter shows that list and calls onSelectMember. Confirming replaces
 * or adds the group, sets group_chang_flag so the fragment reloads, and returns result 3.
 */
package com.valtanor.ui.agp.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.TextView;

import com.valtanor.R;
import com.valtanor.ui.agp.adapter.MDSAgpMembersAdapter;
import com.valtanor.ui.agp.result.AGPGroup;
import com.valtanor.ui.agp.result.AGPMemberBean;

import java.util.ArrayList;

public class GroupSelectionActivity extends Activity implements View.OnClickListener{

	private static String TAG = "GroupSelectionActivity";
	/*
	 * 顶部标题
	 */
	private TextView tv_top_title;
	
	/*
	 * 顶部标题名
	 */
	private String gpname;
	
	/*
	 * 顶部右边文字按钮
	 */
	private TextView right_text_title;

	/*
	 * 底部list
	 */
	private GridView gv_group_members;
	
	private MDSAgpMembersAdapter adapter;
	
	
	private int type;
	
	private ArrayList<AGPMemberBean> memberlist = new ArrayList<AGPMemberBean>();
	
	/*
	 * 顶部返回按钮
	 */
	private View ll_back;
	
	@Override  
    protected void onCreate(Bundle savedInstanceState) {    
        super.onCreate(savedInstanceState);
        // 去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_select_member);
        // initData has to run first, because initView reads gpname for the title and passes
        // memberlist to the adapter.
        initData();
        initView();
    }
	
	private void initData(){
		Intent intent = getIntent();
		gpname = intent.getStringExtra("group_name");
		type = intent.getIntExtra("operate_type", 0);
		// 拷贝成员列表
		memberlist = (ArrayList<AGPMemberBean>) MDSAGPFragment.ALL_MEMBERS.clone();
		// the copy shares the beans: ticks of an earlier selection are cleared first
		for (AGPMemberBean bean : memberlist) bean.setHasSelected(false);
		// Type 2 means editing; CreateGroupActivity sends 3, so a new group starts with nothing
		// ticked. Only the first group whose name matches is used.
		if (type == 2) {	//编辑分组成员
    		for (int i = 0; i < MDSAGPFragment.ALL_GROUPS.size(); i++) {
    			if (MDSAGPFragment.ALL_GROUPS.get(i).getGorupname().equals(gpname)) {
					ArrayList<String> mems = MDSAGPFragment.ALL_GROUPS.get(i).getMembers();
					for(AGPMemberBean bean:memberlist){
						for(String onlineno:mems){
							// Matching is by online serial, so a serial listed in the group but
							// absent from ALL_MEMBERS ticks nothing.
							if(bean.getOnlineserial().equals(onlineno)){
								bean.setHasSelected(true);
								break;
							}
						}
					}
					break;
				}
    		}
		}
	}
	
	private void initView() {
		
		ll_back = findViewById(R.id.ll_back);
		
		tv_top_title = (TextView) findViewById(R.id.tv_top_title);
		right_text_title = (TextView) findViewById(R.id.right_text_title);
		
		tv_top_title.setText(gpname);

		right_text_title.setOnClickListener(this);
		ll_back.setOnClickListener(this);
		
		gv_group_members = (GridView) findViewById(R.id.gv_group_memberlist);
		adapter = new MDSAgpMembersAdapter(this, memberlist, 2, gpname);
		
		gv_group_members.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.right_text_title: // 更新讨论组成员
			updateGroupMembers();
			break;
		default:
			break;
		}
	}
	/**
	 * 更新讨论组成员
	 */
	private void updateGroupMembers() {
		ArrayList<String> list = new ArrayList<String>();
		// 收集已选中的成员
		for(AGPMemberBean bean:memberlist){
			if(bean.isHasSelected()){
				list.add(bean.getOnlineserial());
			}
		}
		boolean hasExist = false;		// 是否已经存在相同名称的讨论组
		for (int i = 0; i < MDSAGPFragment.ALL_GROUPS.size(); i++) {
			// An existing group keeps its object and its list; only the list contents are
			// replaced, so every holder of that list sees the new members.
			if (MDSAGPFragment.ALL_GROUPS.get(i).getGorupname().equals(gpname)) {
				ArrayList<String> mems = MDSAGPFragment.ALL_GROUPS.get(i).getMembers();
				mems.clear();
				mems.addAll(list);
				// 设置好 刷新数据 标志
				MDSAGPFragment.group_chang_flag = 2;
				hasExist = true;
				break;
			}
		}
		// A new group gets type 2, which MDSAGPMembersFragment treats as a discussion group with
		// an add-member entry. Its name is also appended to the tab list.
		if (!hasExist) {	//新创建的群组
			AGPGroup gp = new AGPGroup();
			gp.setGorupname(gpname);
			gp.setGrouptype(2);
			gp.setMembers(list);
    		MDSAGPFragment.ALL_GROUPS.add(gp);
    		// 设置好 刷新数据 标志
			MDSAGPFragment.group_chang_flag = 1;
			MDSAGPFragment.tabTagList.add(gpname);
		}
		setResult(3);
		finish();
	}
	
	/**
	 * 选择成员时调用此方法进行回调，更新title上的人数
	 */
	public void onSelectMember(){
		Log.e(TAG, "  onSelectMember");
		int count = 0;
		for(AGPMemberBean bean:memberlist){
			if(bean.isHasSelected()){
				count++;
			}
		}
		// 人数不为0
		if (count != 0) {
			// The count is appended with no separator, so group "Team" with two ticked members
			// shows "Team2". When the count falls back to zero, the previous title stays.
			tv_top_title.setText(gpname+count);
		}
	}
}
