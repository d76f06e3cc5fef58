/*
 * Shows one discussion group's members as a grid, with one fragment per group name. onCreateView
 * reads the group name from the fragment arguments. It builds memberlist from the shared
 * ALL_GROUPS and ALL_MEMBERS lists and binds it to an MDSAgpMembersAdapter in mode 1. resetMemList
 * rebuilds the same list later and refreshes the adapter, so onCreateView must have run first.
 */
package com.valtanor.ui.agp.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.valtanor.R;
import com.valtanor.ui.agp.adapter.MDSAgpMembersAdapter;
import com.valtanor.ui.agp.result.AGPGroup;
import com.valtanor.ui.agp.result.AGPMemberBean;

import java.util.ArrayList;

/**
 * 显示群组成员的列表每一页面
 */
public class MDSAGPMembersFragment extends Fragment {

	public static final String KEY = "AGP_MEMBERS"; 
	public static final String NAME = "name"; 
	public static final String ONLINENO = "onlineno"; 
	public static final String TAG = "MDSAGPMembersFragment";
	/* 显示的内容text */
	public String mContent; 
	public String fg_name;
	public String fg_onlineno;
	
	// 内容布局
	private View fg_members;
	private MDSAgpMembersAdapter adapter;
	
	/*
	 * 底部list
	 */
	private GridView mMembersView;
	
	private ArrayList<AGPMemberBean> memberlist = new ArrayList<AGPMemberBean>();
	
	/**
	 * 创建一个Membersfragment实例
	 */
	public static MDSAGPMembersFragment newInstance( ) { 
		MDSAGPMembersFragment fragment = new MDSAGPMembersFragment();
        return fragment; 
    }
	
	@SuppressWarnings("unused")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// newInstance sets no arguments, so whoever creates the fragment must supply a bundle
		// holding NAME before the view is created.
		fg_name = getArguments().getString(NAME); 
		
		initMemList(fg_name);
		
		fg_members = inflater.inflate(R.layout.fragment_agp_members, null);
		mMembersView = (GridView)fg_members.findViewById(R.id.gv_group_members);
		adapter = new MDSAgpMembersAdapter(getActivity(), memberlist, 1, fg_name);
		
        mMembersView.setAdapter(adapter);

		return fg_members; 
	}
	
	/**
	 * 获取讨论组成员列表
	 */
	public void initMemList(String name){
		// Serials become beans in the group's own order, and any serial not found in ALL_MEMBERS
		// is skipped. For members [A, C] with only A known, a type 2 group yields [A, add entry].
		memberlist.clear();
		for(AGPGroup group:MDSAGPFragment.ALL_GROUPS){
			if (group.getGorupname().equals(name)) {
				ArrayList<String> members = group.getMembers();
        		
        		// 获取组成员的综合信息
        		for(String onlineno:members){
        			for(AGPMemberBean bean:MDSAGPFragment.ALL_MEMBERS){
        				if(onlineno.equals(bean.getOnlineserial())){
        					memberlist.add(bean);
        					break;
        				}
        			}
        		}
        		
        		// The placeholder bean carries only the add flag and is placed after every member
        		// bean.
        		if (members.size() >= 0 && group.getGrouptype() == 2) {	// 讨论组才显示添加按钮
	            	AGPMemberBean bean = new AGPMemberBean();
	            	bean.setAddMemberFlag(true);
	            	memberlist.add(bean);
				}
        		
        		break;
        	}
		}
	}
	
	@SuppressWarnings("unused")
	public void resetMemList(){
		memberlist.clear();
		for(AGPGroup group:MDSAGPFragment.ALL_GROUPS){
			if (group.getGorupname().equals(fg_name)) {
				ArrayList<String> members = group.getMembers();

				// 获取组成员的综合信息
        		for(String onlineno:members){
        			for(AGPMemberBean bean:MDSAGPFragment.ALL_MEMBERS){
        				if(onlineno.equals(bean.getOnlineserial())){
        					memberlist.add(bean);
        					break;
        				}
        			}
        		}
        		
        		if (group.getGrouptype() == 2) {	// 讨论组才显示添加按钮
	            	AGPMemberBean bean = new AGPMemberBean();
	            	bean.setAddMemberFlag(true);
	            	Log.e(TAG, "getGorupname: is : " + group.getGorupname());
	            	memberlist.add(bean);
				}
        		
        		break;
        	}
		}
		adapter.setAGPList(memberlist);
        adapter.notifyDataSetChanged();
	}
}
