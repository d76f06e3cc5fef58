/*
 * Shows AGP member groups as a row of tabs above a ViewPager of two-column grids, and keeps them
 * current by polling a server. onCreateView sends the first AGP and SMTZ requests, builds the tabs
 * and pages from the static tabTagList and ALL_GROUPS, and starts a Timer. The Timer's ticks are
 * posted to a Handler, so all parsing and view updates run on that Handler's thread. AGP replies
 * add or update members in ALL_MEMBERS and add team groups to ALL_GROUPS, creating tabs for new
 * team names. SMTZ replies update members matched by serial number and relabel the tabs with
 * member counts. tabTagList, ALL_GROUPS, the tab views and the pager pages are kept in the same
 * order, so one index names the same group in each.
 */
package com.valtanor.ui.agp.ui;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabWidget;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.valtanor.R;
import com.valtanor.http.util.HttpUtils;
import com.valtanor.httpclient.util.Callbacks;
import com.valtanor.httpclient.util.GsonUtils;
import com.valtanor.httpclient.util.HttpClientUtil;
import com.valtanor.httpclient.util.RequestParam;
import com.valtanor.system.GotaCallManager;
import com.valtanor.ui.MDSSettingUtils;
import com.valtanor.ui.agp.adapter.AGPPagerAdapter;
import com.valtanor.ui.agp.adapter.MDSAgpMembersAdapter;
import com.valtanor.ui.agp.config.Constants;
import com.valtanor.ui.agp.result.AGPBean;
import com.valtanor.ui.agp.result.AGPGroup;
import com.valtanor.ui.agp.result.AGPMemberBean;
import com.valtanor.ui.agp.result.BaseResult;
import com.valtanor.ui.agp.result.SMTZBean;
import com.valtanor.ui.agp.result.SMTZResult;
import com.valtanor.ui.sms.ActivitySmsBase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.linphone.LinphoneManager;

@SuppressLint("ValidFragment")
public class MDSAGPFragment extends Fragment implements OnClickListener {
	
	private static String TAG = "MDSAGPFragment";
	
	private static int CURRENT_POSITION = 0;
	/**
	 * Message codes for handler: GET_AGP is the timer tick, and the other three carry a reply body
	 * string in obj for the request of the matching name.
	 */
	private static final int GET_AGP = 1;
	private static final int EVACUATE_MEMBER_REQ = 101;
	private static final int SEND_SMTZ_REQ = 102;
	private static final int SEND_AGP_REQ = 103;
	
	/**
	 * Read only in onResume: 1 is reset to 0 with no refresh, and 2 makes every page adapter
	 * reload; being static, it can be set before this fragment resumes.
	 */
	public static int group_chang_flag = 0;
	
	private LayoutInflater mInflater;

	private ActivitySmsBase mActivity = null;
	private Context mContext = null;
	
	private ImageView add_group, del_group;
	private TextView evacute_all;	
	private View mMdsAGP, agp_title;

	private HorizontalScrollView mHorizontalScroll;
	private TabWidget mTabWidget;
	
	private ViewPager pager;
	private AGPPagerAdapter pagerAdapter;

	/**
	 * Static, so these three lists outlive any one fragment instance, and initView rebuilds from
	 * tabTagList when it is not empty; index 0 of tabTagList and ALL_GROUPS is the all-members
	 * group made by initView, which addMember2Group relies on.
	 */
	public static ArrayList<String> tabTagList = new ArrayList<String>();
    public static ArrayList<AGPMemberBean> ALL_MEMBERS = new ArrayList<AGPMemberBean>();
    public static ArrayList<AGPGroup> ALL_GROUPS = new ArrayList<AGPGroup>();
    
	private Timer timer;
	/**
	 * Counts GET_AGP ticks since the last AGP request; it only advances while registered.
	 */
	private int count;
	private ArrayList<String> models = new ArrayList<String>();
	
	/**
	 * Request gates: a flag is false while a request of that kind is outstanding, and the repeat
	 * count counts calls since the last reply, so a lost reply does not block polling forever.
	 */
	private boolean isSMTZReqResponse = true;
	private boolean isARGResponse = true;
	private int mSMTZRepeatcount;
	private int mARGRepeatcount;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host activity must be an ActivitySmsBase or the cast fails; onCreateView relies on
		// its title, action bar and tab bar getters.
		mActivity = (ActivitySmsBase)getActivity();
		mInflater = LayoutInflater.from(mActivity);
		mContext = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {		
		
		// Inflated with the activity's inflater and no parent, so the root's XML layout params are
		// not resolved against container.
		mMdsAGP = mInflater.inflate(R.layout.fragment_agp_main, null);		
		// The activity's own bars are hidden and the AGP title bar shown; no method in this class
		// restores them.
		mActivity.getAcitonBar().setVisibility(View.GONE);
		mActivity.getTabbar().setVisibility(View.GONE);
		
		agp_title = mActivity.getAGPTitle();
		agp_title.setVisibility(View.VISIBLE);
		
		// initData only starts asynchronous requests, whose replies reach handler as queued
		// messages that run after this method returns, so initView has set up mTabWidget and
		// pagerAdapter before any reply is handled.
		initData();
		initView();
		initTimerTask();
		Log.d(TAG, "onCreateView  ");
		return mMdsAGP;
	}
	
	private void initData() {
		MDSSettingUtils util = MDSSettingUtils.getInstance();
		if(util != null) {
			// The OkHttp request methods append a colon and the port to this base, while the loopj
			// helpers use it as is.
			Constants.DOMAINURL = "http://" + util.getHTTPServerIP();
		}
		// Reset both gates so both first requests are sent even if a previous instance left a
		// request pending.
		isARGResponse = true;
		mARGRepeatcount = 0;
		sendAGPReqOkHttp();
		isSMTZReqResponse = true;
		mSMTZRepeatcount = 0;
		sendSMTZReqOkHttp();
	}

	/**
	 * This TimerTask is a field, and a TimerTask can be scheduled only once. initTimerTask
	 * therefore replaces it with a new task before each schedule.
	 */
	TimerTask task = new TimerTask(){
		public void run(){
				Message message = handler.obtainMessage();
				message.what = GET_AGP;
				handler.sendMessage(message);	
		}
	};

	/**
	 * Created in a field initializer with no Looper, so it is bound to the thread constructing the
	 * fragment; reply merges and view changes happen here, not on the HTTP or timer threads.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_AGP: {
				// While GotaCallManager reports not registered, ticks still arrive but send
				// nothing and do not advance count.
				if(GotaCallManager.getInstance().isRegistered()) {
					sendSMTZReqOkHttp();
					
					// AGP data is refreshed every third tick
					count++;
					if (count == 3) {
						sendAGPReqOkHttp();
						count = 0;
					}
				}
				break;
			}
			case SEND_SMTZ_REQ: {
				// A parse error drops the reply; the gate was already reopened in the callback, so
				// the next tick sends again.
				SMTZResult smtzResult = new SMTZResult();
				
				try {
					smtzResult = GsonUtils.jsonToBean2((String)msg.obj, SMTZResult.class);
				} catch (JsonSyntaxException e) {
					Log.e(TAG, "SEND_SMTZ_REQ e " + e);
					break;
				}	
				
				// Only a successful result is merged; a failed one leaves members and tab labels
				// as they were.
				if (smtzResult.isSuccess()) {

					ArrayList<SMTZBean> data = smtzResult.getObj();
					dealSMTZData(data);
					
					// Each tab is relabelled as its name, a space and its group's member count,
					// e.g. "Team A 4"; the loop stops at the first index with no tab view.
					for(int i=0; i<tabTagList.size(); i++){
						if (ALL_GROUPS.get(i) == null) {
							Log.e(TAG, "tabname:" + ALL_GROUPS.get(i).getGorupname());
							continue;
						}
						String tabname = tabTagList.get(i)+" "+ALL_GROUPS.get(i).getMembers().size();
						if(mTabWidget.getChildAt(i) != null && tabname != null) {
							((TextView)mTabWidget.getChildAt(i)).setText(tabname);
						}else {
							Log.e(TAG, "tabname: is : " + tabname);
							break;
						}
					}
				}
				break;
			}
			case SEND_AGP_REQ: {
				BaseResult strResult = new BaseResult();			
				try {
					 strResult = GsonUtils.jsonToBean2((String)msg.obj, BaseResult.class);
				} catch (JsonSyntaxException e) {
					Log.e(TAG, "SEND_AGP_REQ e " + e);
					break;
				}	
				Log.i(TAG, " SEND_AGP_REQ ");
				if (strResult.isSuccess()) {
					String liststr = strResult.getObj();
									
					liststr = liststr.replaceAll("\\\"","\"" );
					
					// obj holds a JSON array of AGP records; each element is mapped to an AGPBean
					// with a plain Gson instance before dealAGPData merges them all.
					Gson gson = new Gson();
					JsonParser parser = new JsonParser();
					JsonArray jsonArray = null;
					JsonElement el = parser.parse(liststr);
					if (el.isJsonArray()) {
						jsonArray = el.getAsJsonArray();
					}
					
					ArrayList<AGPBean> agplist=new ArrayList<AGPBean>();
					Iterator iterator = jsonArray.iterator();
					while(iterator.hasNext()){
						JsonElement e = (JsonElement)iterator.next();
						AGPBean bean = gson.fromJson(e, AGPBean.class);
						agplist.add(bean);
					}
					
					dealAGPData(agplist);
					
					// After the merge, every page's adapter is reset and redrawn, since new
					// members or groups can change any page.
					View[] fgs = pagerAdapter.getViews();
	
					GridView grid;
					MDSAgpMembersAdapter adpter;
					for(View fg : fgs) {
						grid = (GridView)fg;
						adpter = (MDSAgpMembersAdapter) grid.getAdapter();
						if(adpter != null){
							adpter.resetAGPList();
							adpter.notifyDataSetChanged();
						}else {
							Log.d(TAG, "adpter is null ");
						}
					}
				}
				break;
			}
			case EVACUATE_MEMBER_REQ: {
				BaseResult strResult = new BaseResult();	
				try {
					strResult = GsonUtils.jsonToBean2((String) msg.obj, BaseResult.class);
				} catch (JsonSyntaxException e) {
					Log.e(TAG, "EVACUATE_MEMBER_REQ e " + e);
					break;
				}
				// Evacuation replies are only logged; the local status was already set by
				// evacuacteAll.
				if (strResult.isSuccess()) {
					Log.d(TAG, "evacuteAll onSuccess ");
				}else {
					Log.d(TAG, "evacuteAll fail ");
				}
				break;
			}
			default:
				break;
			}
		}
	};
	
	/**
	 * Cancels any earlier timer before making a new one, so repeated calls do not leave two timers
	 * ticking.
	 */
	private void initTimerTask(){
		if(timer != null){
			timer.cancel();
			timer = null;
		}
		timer = new Timer();
		task = new TimerTask(){
			public void run(){
				Message message = handler.obtainMessage();
				message.what = GET_AGP;
				handler.sendMessage(message);
			}
		};
		// First tick after 3 s, then every 5 s; with AGP on each third tick, SMTZ is requested
		// every 5 s and AGP about every 15 s.
		timer.schedule(task, 3000, 5000);
	}
	

	private void initView() {
		
		Log.d(TAG, "initview ");
		
		// The title views belong to the activity, so they are looked up again on each initView and
		// get this fragment as their listener.
		evacute_all = (TextView) agp_title.findViewById(R.id.tv_evacuacteall);
		add_group = (ImageView) agp_title.findViewById(R.id.iv_add_group);
		del_group = (ImageView) agp_title.findViewById(R.id.iv_del_group);
		add_group.setOnClickListener(this);
		del_group.setOnClickListener(this);
		evacute_all.setOnClickListener(this);
		
		mHorizontalScroll = (HorizontalScrollView) mMdsAGP.findViewById(R.id.mHorizontalScroll);
		// Posted so the scroll runs after layout, when the scroll view has a measured width.
		mHorizontalScroll.post(new Runnable() {
			public void run() {
				mHorizontalScroll.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
			}
		});
		
		mTabWidget = (TabWidget) mMdsAGP.findViewById(R.id.tw_agp_groups);
		// Dividers and the strip are off; the selected tab is marked by its own background and
		// text colour, set in the listeners below.
		mTabWidget.setShowDividers(0);
		mTabWidget.setBackgroundResource(R.drawable.tab);
		mTabWidget.setStripEnabled(false);
		
		pager = (ViewPager) mMdsAGP.findViewById(R.id.vp_agp_members);
		// Keeps up to 10 pages on each side alive, so the grids of nearby groups are not destroyed
		// while paging.
		pager.setOffscreenPageLimit(10);
		pagerAdapter = new AGPPagerAdapter();
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(mPageChangeListener);
		
		// First run with empty lists: create the all-members group, type 1, as index 0 of
		// tabTagList, ALL_GROUPS, the tab row and the pager.
		if(tabTagList.size() == 0){
			tabTagList.clear();
			String group = this.getString(R.string.all_members);
			tabTagList.add(group);
			TextView tv = getTextView(group);
			tv.setBackgroundResource(R.drawable.tab_indicator_holo);
			mTabWidget.addView(tv);
			tv.setOnClickListener(mTabClickListener);
			AGPGroup grp = new AGPGroup();
			grp.setGrouptype(1);
			grp.setGorupname(group);					
			ALL_GROUPS.add(grp);
			
			View f = getFragment(group);
			addView(f);
			
			mTabWidget.setCurrentTab(0);
			pager.setCurrentItem(0);
		}else{
			// Lists already filled by an earlier instance or a rebuild: drop the old tab views and
			// add a tab and a fresh page for each stored name, in stored order.
			mTabWidget.removeAllViews();
			View f;
			for(String gpname : tabTagList){
				TextView tv = getTextView(gpname);
				mTabWidget.addView(tv);
				tv.setOnClickListener(mTabClickListener);
				f = this.getFragment(gpname);
				addView(f);
			}
		}
	}
	
	/**
	 * Builds one group's page: a two-column grid whose adapter receives the group name and that
	 * group's members from getMemberlist.
	 */
	public View getFragment(String name) {
		
		GridView mMembersView = new GridView(mContext);
		mMembersView.setNumColumns(2);
		MDSAgpMembersAdapter adapter = new MDSAgpMembersAdapter(getActivity(), getMemberlist(name), 1, name);
		mMembersView.setAdapter(adapter);
		
		return mMembersView;
	}
	
	/**
	 * Resolves a group name to member beans: it finds the first group with that name, then for
	 * each online serial takes the first ALL_MEMBERS bean with the same serial; serials with no
	 * bean are skipped, and an unknown name gives an empty list.
	 */
	private ArrayList<AGPMemberBean> getMemberlist(String name) {
		ArrayList<AGPMemberBean> memberlist = new ArrayList<AGPMemberBean>();

		ArrayList<String> members;
		for(AGPGroup group : ALL_GROUPS){
			if(group.getGorupname().equals(name)){
				members = group.getMembers();
				
				AGPMemberBean tmpbean; 
				for(String onlineno : members){
					for (AGPMemberBean bean : ALL_MEMBERS) {
						if(onlineno.equals(bean.getOnlineserial())){
							memberlist.add(bean);
							break;
						}
					}	
				}
				
				// Groups of type 2 get one extra bean, flagged as the add-member entry, after the
				// real members.
				if (members.size() >= 0 && group.getGrouptype() == 2) {
					tmpbean = new AGPMemberBean();
					tmpbean.setAddMemberFlag(true);
					memberlist.add(tmpbean);
				}
				
				break;
			}
		}
		return memberlist;
	}
	
	/**
	 * Tab label with a fixed 180 by 60 pixel size and centred white text at 16 sp.
	 */
	private TextView getTextView(String string){
		TextView tv = new TextView(mMdsAGP.getContext());
		tv.setLayoutParams(new LinearLayout.LayoutParams(180, 60));
		tv.setGravity(Gravity.CENTER);
		tv.setPadding(5, 5, 5, 5);
		tv.setTextColor(getResources().getColor(R.color.white));
		tv.setTextSize(16);
		tv.setText(string);
		return tv;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_evacuacteall:
			evacuacteAll();
			break;
		case R.id.iv_add_group:
			// Request code 10000 is matched in onActivityResult, which rebuilds all tabs whatever
			// the result code.
			Intent intent = new Intent(mActivity, CreateGroupActivity.class);
			startActivityForResult(intent, 10000);
			break;
		case R.id.iv_del_group: // deletes the shown group if it was made on the terminal
			// The pager index is also the index into ALL_GROUPS, the tab row and tabTagList, so
			// all four are removed at one position; the page goes first while cur still points to
			// it.
			int cur = pager.getCurrentItem();
			if (ALL_GROUPS.get(cur).getGrouptype() == Constants.GROUP_TYPE_CUSTOM) {
				delView(getCurrentPage());
				mTabWidget.removeViewAt(cur);
				ALL_GROUPS.remove(cur);
				tabTagList.remove(cur);
			}
			break;

		default:
			break;
		}
	}
	
	public void onActivityResult (int requestCode, int resultCode, Intent data) {
		
		 if (requestCode == 10000) {
			initView();
		} 
	}
	
	private void addView(View f) {
		// Appends the page and jumps to it with animation, so after several adds the last one is
		// shown.
		int index = pagerAdapter.addView(f);
		pager.setCurrentItem(index, true);	
	}
	
	private void addViewAtPostion(View f, int postion) {
		pagerAdapter.addView(f, postion);
		pager.setCurrentItem(postion, true);
	}
	
	private void delView(View f)  {
		int index = pagerAdapter.removeView(pager, f);
		// If the removed page was last, its index now equals the count, so step back one: removing
		// index 2 of 3 pages selects index 1.
		if(index == pagerAdapter.getCount()) index--;
		pager.setCurrentItem(index);
	}
	
	public View getCurrentPage() {
		return pagerAdapter.getView(pager.getCurrentItem());
	}
	
	public View getCustomPage(int postion) {
		return pagerAdapter.getView(postion);
	}
	
	public void setCurrentPage(View f) {
		pager.setCurrentItem(pagerAdapter.getItemPosition(f), true);
	}
	
	/**
	 * Adds a tab and a page only for a name not already in tabTagList; ALL_GROUPS is left to the
	 * caller, as addMember2Group does after this call.
	 */
	public void addGroupView(String groupname) {
		boolean isexit = false;
		
		for(int i=0;i<tabTagList.size();i++) {
			if(tabTagList.get(i).equals(groupname)) {
				isexit = true;
				break;
			}
		}

		if(isexit == false){
			tabTagList.add(groupname);
			TextView tv = getTextView(groupname);
			mTabWidget.addView(tv);
			tv.setOnClickListener(mTabClickListener);
			
			View f = getFragment(groupname);
			addView(f);
		}
	}
	
	private OnClickListener mTabClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			
			int item = 0;

			// Tabs are found by their current text, so if two tabs share a label the last of them
			// is selected.
			String tab = (String) ((TextView) v).getText();

			for (int i = 0; i < mTabWidget.getChildCount(); i++) {
				TextView tv = (TextView) mTabWidget.getChildAt(i);
				tv.setBackgroundColor(getResources().getColor(R.color.transparent));
				tv.setTextColor(getResources().getColor(R.color.white));
				if (tv.getText().equals(tab)) {
					item = i;
				}
			}

			TextView tv = (TextView) mTabWidget.getChildAt(item);
			tv.setBackgroundResource(R.drawable.tab_indicator_holo);
			tv.setTextColor(getResources().getColor(R.color.yellow));

			// Also moves the pager; when the page changes, onPageSelected repaints the same tab.
			mTabWidget.setCurrentTab(item);
			pager.setCurrentItem(item);			
		}
	};
	
	private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
	
		@Override
		public void onPageSelected(int item) {
			
			for (int i = 0; i < mTabWidget.getChildCount(); i++) {
				TextView tv = (TextView) mTabWidget.getChildAt(i);
				tv.setBackgroundColor(getResources().getColor(R.color.transparent));
				tv.setTextColor(getResources().getColor(R.color.white));
			}
				
			// item must have a tab view, which holds because tabs and pages are added and removed
			// in the same order.
			TextView tv = (TextView) mTabWidget.getChildAt(item);			
			tv.setBackgroundResource(R.drawable.tab_indicator_holo);			
			tv.setTextColor(getResources().getColor(R.color.yellow));
			mTabWidget.setCurrentTab(item);
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            View tabView = mTabWidget.getChildAt(position);
            if (tabView != null) {
            	// Centres the tab of the page being scrolled from by scrolling to its left edge
            	// minus half the spare width: left 360, view width 720 and tab 180 give 360 - 270
            	// = 90.
            	int width = mHorizontalScroll.getWidth();
                final int scrollPos = tabView.getLeft()
                        - (width - tabView.getWidth()) / 2;
                mHorizontalScroll.scrollTo(scrollPos, 0);
            } else {
            	// With no tab at this position, it nudges the row by the page offset instead.
            	mHorizontalScroll.scrollBy(positionOffsetPixels, 0);
            }	
            
		}
		
		@Override
		public void onPageScrollStateChanged(int state) {
		}	
	};
	
    public void evacuacteAll() {
    	Log.d(TAG, "evacuacteAll  ");
    	// Each member is marked status 2 (evacuating, as a member's own evacuate button leaves it)
    	// locally before its request is sent, without waiting for the reply.
    	for (AGPMemberBean bean : ALL_MEMBERS) {
    		bean.setEvacuate_status(2);
			// Uses the OkHttp variant with the port; its replies are only logged through
			// EVACUATE_MEMBER_REQ.
			evacuateMemberOkHttp(bean);
		}
   }
    
    /**
     * loopj variant: posts the member's online serial as a form field to the reset evacuation path
     * on DOMAINURL without a port, and forwards a non-null body to handler as EVACUATE_MEMBER_REQ.
     */
    private void evacuateMember(AGPMemberBean bean) {
    	
    	String onlineserial = bean.getOnlineserial();
    	Log.d(TAG, "evacuateMember  onlineserial = " + onlineserial);
    	String url = Constants.DOMAINURL + Constants.SEND_RESET_AGPEVACUATION;
		RequestParams params = new RequestParams();
		params.put("onlineserial", onlineserial);
		HttpUtils.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				// A null error body is logged as the text null.
				Log.d(TAG, "evacuateMember onFailure  arg0 = " + arg0 + " arg2 = " + new String((arg2 == null) ? "null".getBytes() : arg2));
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] responseBody) {
				String rt = null;
				Message message;
				if(responseBody == null){
					Log.d(TAG, "evacuateMember response null ");
					return;
				}
				rt = new String(responseBody);				
				Log.d(TAG, "evacuateMember response rt = " + rt );
				message = handler.obtainMessage();
				message.what = EVACUATE_MEMBER_REQ;
				message.obj = rt;
				handler.sendMessage(message);
			}
		});
    }
    
    /**
     * 
     * Description:sendAGPEvacuationReq
     */
    public void evacuateMemberOkHttp(AGPMemberBean bean) {
    	
    	int port = LinphoneManager.getInstance().getHttpPort();
    	
    	String onlineserial = bean.getOnlineserial();
    	// URL is DOMAINURL, a colon, the HTTP port reported by LinphoneManager and the evacuation
    	// path; the body carries only the online serial.
    	String url = Constants.DOMAINURL + ":" + port + Constants.SEND_AGPEVACUATION;
		RequestParam param = new RequestParam();
		param.put("onlineserial", onlineserial);
		HttpClientUtil.getInstance().asyncHttpPost(url, param, new Callbacks() {
			
			@Override
			public void onFailure(int statuscode) {
				Log.d(TAG, "evacuateMemberOkHttp onFailure statuscode = " + statuscode);
			}
			
			@Override
			public void onResponse(Object response) {
				String res = null;
				Message message;
				// Failures and null responses are only logged; the member keeps the status
				// evacuacteAll gave it.
				if (response == null) {
					Log.d(TAG, "evacuateMemberOkHttp response null ");
				} else {
					res = response.toString();
					Log.d(TAG, "evacuateMemberOkHttp() onResponse " + res);
					message = handler.obtainMessage();
					message.what = EVACUATE_MEMBER_REQ;
					message.obj = res;
					handler.sendMessage(message);
				}
			}

			@Override
			public void onError(IOException e) {
				Log.d(TAG, "evacuateMemberOkHttp onError ");
			}
		});
	}

	/**
	 * loopj variant of the SMTZ poll; unlike sendSMTZReqOkHttp it has no gate and uses DOMAINURL
	 * with no port.
	 */
	private void sendSMTZReq() {
		String url = Constants.DOMAINURL + Constants.GET_SMTZDATA;
		
		Log.d(TAG, "sendSMTZReq() " + url);
		
		HttpUtils.post(url, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				Log.d(TAG, "sendSMTZReq onFailure ");
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] responseBody) {
				String rt = null;
				Message message;
				if(responseBody == null){
					Log.d(TAG, "sendSMTZReq response null ");
					return;
				}
				rt = new String(responseBody);
				Log.d(TAG, "sendSMTZReq onSuccess: =" + rt);
				message = handler.obtainMessage();
				message.what = SEND_SMTZ_REQ;
				message.obj = rt;
				handler.sendMessage(message);
			}
		});
	}
	
	/**
	 * Skips the request while a previous one is still pending,
	 * unless it has been pending for too many attempts.
	 */
	private void sendSMTZReqOkHttp() {
		// Trace from count 0 with no reply ever coming: call 1 sends, calls 2 to 5 return early,
		// and call 6 takes the else branch, resets the count and sends again, so a lost reply
		// blocks at most four ticks.
		mSMTZRepeatcount++;
		if (mSMTZRepeatcount < 6) {
			if (isSMTZReqResponse == false) {
				return;
			}
		} else {
			mSMTZRepeatcount = 0;
		}
		isSMTZReqResponse = false;
		
		int port = LinphoneManager.getInstance().getHttpPort();
		String url = Constants.DOMAINURL + ":" + port + Constants.GET_SMTZDATA;
		Log.d(TAG, "sendSMTZReqOkHttp() " + url);
		HttpClientUtil.getInstance().asyncHttpGet(url, null, new Callbacks() {
			@Override
			public void onFailure(int statuscode) {
				Log.d(TAG, "sendSMTZReq onFailure statuscode =" + statuscode);
				isSMTZReqResponse = true;
				mSMTZRepeatcount = 0;
			}

			@Override
			public void onResponse(Object response) {
				String res = null;
				Message message;

				// A null response leaves the gate closed until a later callback or the forced
				// resend on the sixth call.
				if (response == null) {
					Log.d(TAG, "sendSMTZReqOkHttp response null ");
				} else {
					// The gate reopens here on the callback thread, before the body is queued, so
					// the next tick may send while this reply still waits in handler.
					isSMTZReqResponse = true;
					mSMTZRepeatcount = 0;
					res = response.toString();
					Log.d(TAG, "sendSMTZReqOkHttp() onResponse =" + res + "=");
					message = handler.obtainMessage();
					message.what = SEND_SMTZ_REQ;
					message.obj = res;
					handler.sendMessage(message);
				}
			}

			@Override
			public void onError(IOException e) {
				Log.d(TAG, "sendSMTZReq onError ");
				isSMTZReqResponse = true;
				mSMTZRepeatcount = 0;
			}
		});
	}

	/**
	 * loopj variant of the AGP poll; it has no gate, and failures are ignored without a log.
	 */
	private void sendAGPReq() {		
		Log.d(TAG, "sendAGPReq() ");
		String url = Constants.DOMAINURL + Constants.GET_APGDATA;
		HttpUtils.post(url, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] responseBody) {
				String rt = null;
				Message message;				
				if(responseBody == null){
					Log.d(TAG, "sendAGPReq response null ");
					return;
				}
			
				rt = new String(responseBody);
				Log.d(TAG, "sendAGPReq onSuccess rt =" + rt);
				message = handler.obtainMessage();
				message.what = SEND_AGP_REQ;
				message.obj = rt;
				handler.sendMessage(message);
				
			}
		});
	}
	
	/**
	 * Same gate as sendSMTZReqOkHttp with its own flag and count; because the timer calls this
	 * only every third tick, a lost reply is forced past on the sixth call, about 75 s after the
	 * first send.
	 */
	private void sendAGPReqOkHttp() {
		mARGRepeatcount++;
		if (mARGRepeatcount < 6) {
			if (isARGResponse == false) {
				return;
			}
		} else {
			mARGRepeatcount = 0;
		}
		isARGResponse = false;
		
		Log.d(TAG, "sendAGPReqOkHttp() ");
		
		int port = LinphoneManager.getInstance().getHttpPort();
		String url = Constants.DOMAINURL + ":" + port + Constants.GET_APGDATA;
		HttpClientUtil.getInstance().asyncHttpGet(url, null, new Callbacks() {
			@Override
			public void onFailure(int statuscode) {
				Log.d(TAG, "sendAGPReqOkHttp onFailure  statuscode = " + statuscode);
				isARGResponse = true;
				mARGRepeatcount = 0;
			}

			@Override
			public void onResponse(Object response) {
				String res = null;
				Message message;				
				if (response == null) {
					Log.d(TAG, "sendAGPReqOkHttp response null ");
				} else {
					isARGResponse = true;
					mARGRepeatcount = 0;
					res = response.toString();
					Log.d(TAG, "sendAGPReqOkHttp() onResponse " + res);
					message = handler.obtainMessage();
					message.what = SEND_AGP_REQ;
					message.obj = res;
					handler.sendMessage(message);
				}
			}

			@Override
			public void onError(IOException e) {
				Log.d(TAG, "sendAGPReqOkHttp onError ");
				isARGResponse = true;
				mARGRepeatcount = 0;
			}
		});
	}

	/**
	 * Only records with a non-blank online serial and packet flag 7 are merged; all others are
	 * skipped.
	 */
	public void dealAGPData(ArrayList<AGPBean> data) {
		for(AGPBean bean : data){
			if(bean.getOnlineserial() == null || bean.getOnlineserial().trim().length() == 0) {
				continue;
			}
			
			int flag = Integer.valueOf(bean.getPacketflag());
			switch (flag) {
			case 7:
				dealHostFlag(bean);
				break;
			default:
				break;
			}
		}
	}
	
	
	/*
	 * evacuate_status depends only on the evacuation signal value.
	 */
	public void dealHostFlag(AGPBean bean) {
		// Group membership is recorded for every host flag value; flag 4 brings the readings, and
		// flag 5 only marks the member offline.
		AGPMemberBean ab = new AGPMemberBean();
		ab.setOnlineserial(bean.getOnlineserial());
		ab.setSerialnumber(bean.getSerialnumber());
		ab.setMember_name(bean.getMembername());
		addMember2Group(bean);

		int status = Integer.valueOf(bean.getHostflag());
		switch (status) {
		case 4:
			ab.setHeight(bean.getHeight());
			ab.setTemperature(bean.getTemperature());
			ab.setPressure_value(bean.getPressurevalue());
			// Remaining time is stored as the hh:mm text from second2Date.
			ab.setRemaining_time(second2Date(bean.getRemainingtime()));
			
			if (bean.getPressurevalue() != null && bean.getPressurevalue().length() != 0) {
				
				Float pressurevalue = Float.valueOf(bean.getPressurevalue());
				// Pressure bands are tested in order, so 60 falls in the first band and gets 3;
				// 100 gets 2, 200 gets 1, and a negative value sets no status.
				if ( pressurevalue >= 0 && pressurevalue <= 60) {
					ab.setAir_pressure_status(3);
				}else if (pressurevalue >= 60 && pressurevalue <= 150) {
					ab.setAir_pressure_status(2);
				}else if (pressurevalue > 150) {
					ab.setAir_pressure_status(1);
				}
			}			

			//RF Signal Detected:0/1/2/3/4 
			Log.e(TAG, "getEvasignalval() : " + bean.getEvasignalval());
			// Signal 0 or 4 gives evacuate status 1, 1 to 3 gives 2, and any other value leaves
			// the bean's default.
			int evasignalval = Integer.valueOf(bean.getEvasignalval());
			switch (evasignalval) {
			case 0:
			case 4:
				ab.setEvacuate_status(1);
				break;
			case 1:
			case 2:
			case 3:
				ab.setEvacuate_status(2);
				break;
			default:
				break;
			}			
			break;
		case 5:
			ab.setOfflineflag("0");
			break;
		
		default:
			break; 
		}
		
		Log.d(TAG, "getEvasignalval()  status : " + ab.getEvacuate_status());
		addMem2ALLMemberlist(ab);
	}

	
	/**
	 * Merges by online serial: the first bean with the same serial takes the new data through
	 * setData plus the current time in milliseconds; otherwise the bean is appended unless its
	 * serial is blank, so ALL_MEMBERS keeps first-seen order.
	 */
	public void addMem2ALLMemberlist(AGPMemberBean ab) {
		
		boolean isexit =false;
		for(int i=0;i<ALL_MEMBERS.size();i++) {
			if(ALL_MEMBERS.get(i).getOnlineserial().equals(ab.getOnlineserial())) {
				ALL_MEMBERS.get(i).setData(ab);
				
				/*最后修改时间*/
				ALL_MEMBERS.get(i).setLastmodifytime(String.valueOf(System.currentTimeMillis()));
				isexit = true;
				break;
			}
		}
		if(isexit==false) {
			if(ab.getOnlineserial().trim().length()!=0) {
				/*最后修改时间*/
				ab.setLastmodifytime(String.valueOf(System.currentTimeMillis()));
				ALL_MEMBERS.add(ab);
			}
		}
	}
	
	
	public void addMember2Group(AGPBean bean) {
		
		boolean isOldTeam=false;
		
		// A missing or blank team name only joins the all-members group below.
		if(bean.getTeamname() != null && bean.getTeamname().trim().length()!=0) {
		
			for(int i=0;i<ALL_GROUPS.size();i++) {
				if(ALL_GROUPS.get(i).getGorupname().equals(bean.getTeamname())) {
					ArrayList<String> mems = ALL_GROUPS.get(i).getMembers();
					boolean isHasThisMem = false;
					for(String onlineno : mems) {
						if(onlineno.equals(bean.getOnlineserial())) {
							isHasThisMem = true;
							break;
						}
					}
					if(isHasThisMem == false) {
						mems.add(bean.getOnlineserial());
					}
					isOldTeam=true;
					break;
				}
			}
				
			if(isOldTeam==false) {
				// addGroupView builds the page before gp is in ALL_GROUPS, so getMemberlist finds
				// no such group and the page starts empty until the page adapters are reset after
				// this reply's merge.
				this.addGroupView(bean.getTeamname());
				AGPGroup gp = new AGPGroup();
				gp.setGorupname(bean.getTeamname());
				gp.setGrouptype(1);
				gp.getMembers().add(bean.getOnlineserial());
				ALL_GROUPS.add(gp);			
			}
		}
		
		// every member also belongs to the first (all members) group
		ArrayList<String> allmems = ALL_GROUPS.get(0).getMembers();
		// Relies on ALL_GROUPS index 0 existing, which initView sets up before any reply is
		// handled.
		boolean isHasThisMem = false;
		for(String onlineno : allmems) {
			if(onlineno.equals(bean.getOnlineserial())) {
				isHasThisMem = true;
				break;
			}
		}
		if(isHasThisMem == false) {
			allmems.add(bean.getOnlineserial());
		}
	}
	
	/**
	 * Formats a count as two zero-padded fields: value / 60 is the hour and value % 60 the minute,
	 * so "125" gives "02:05" and "725" gives "12:05"; null, blank or "-1" gives "00:00", and an
	 * hour above 99 keeps all its digits.
	 */
	private static String second2Date(String remainingtime) {
		
		String time = "00:00";
		if(remainingtime == null || remainingtime.trim().length() ==0 || remainingtime.equals("-1")) {
			return time;
		}
		
		int hour = Integer.valueOf(remainingtime) /60;
		int min = Integer.valueOf(remainingtime) % 60;
		if(hour<10) {
			time = "0" + hour;
		}else {
			time = "" + hour;
		}
		time += ":";
		if(min<10) {
			time += "0" + min;
		}else{
			time += min;
		}
		return time;
	}

	/**
	 * Matches each SMTZ record's kh_id to member serial numbers; the first match takes the
	 * record's data and a new timestamp, members without a serial number are skipped, and
	 * unmatched records are dropped, so SMTZ never adds members.
	 */
	public void dealSMTZData(ArrayList<SMTZBean> data) {
		for (SMTZBean bean : data) {
			for (int i = 0; i < ALL_MEMBERS.size(); i++) {
				if(ALL_MEMBERS.get(i).getSerialnumber() == null) {
					continue;
				}
				if (ALL_MEMBERS.get(i).getSerialnumber().equals(bean.getKh_id())) {
					
					ALL_MEMBERS.get(i).setData(bean);
					
					/*最后修改时间*/
					ALL_MEMBERS.get(i).setLastmodifytime(
							String.valueOf(System.currentTimeMillis()));
				
					break;
				}
			}
		}

	}
	
	@Override
	public void onResume() {
		// A value of 1 is cleared without a refresh; 2 makes every page adapter reset and redraw
		// and is not cleared here.
		if(group_chang_flag == 1) {
			group_chang_flag =0;
		}else if(group_chang_flag == 2) {
		
			View[] fgs = pagerAdapter.getViews();
			
			GridView grid;
			MDSAgpMembersAdapter adpter;
			for(View fg : fgs) {
				grid = (GridView)fg;
				adpter = (MDSAgpMembersAdapter) grid.getAdapter();
				if(adpter != null){
					adpter.resetAGPList();
					adpter.notifyDataSetChanged();
				}else {
					Log.d(TAG, "adpter is null ");
				}
			}
			
		}
		super.onResume();
		Log.e(TAG, " on resume ");
	}

	@Override
	public void onDestroy() {
		Log.e(TAG, " onDestroy ");
		// Cancelling the timer ends polling; no new GET_AGP ticks are scheduled after this.
		if (timer != null){
			timer.cancel();
			timer = null;
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		Log.e(TAG, " onPause ");
		super.onPause();
	}

	
	
}
