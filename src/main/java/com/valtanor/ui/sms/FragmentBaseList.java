/*
 * Supplies the shared list screen that subclasses fill with data. onCreate builds the data list
 * and an async query helper that reports back to this fragment, and onActivityCreated creates the
 * checked-id set and a 50-entry cache. onCreateView inflates the pull-to-refresh list, attaches
 * the inner adapter and then calls the subclass's startQueryFormData. The adapter asks the
 * subclass for a row view on every getView and binds it from mDataList, wiring each row's check
 * events back to onCheckedUpdate, which keys mChecked by item id. mIsNormal switches delete mode,
 * and startDelete asks for confirmation before handing off to the subclass's deleteMessage.
 */
package com.valtanor.ui.sms;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.util.LruCache;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.valtanor.R;
import com.valtanor.sms.AsyncMessageQuery;
import com.valtanor.sms.BaseCache;
import com.valtanor.sms.MessageCache;
import com.valtanor.sms.SmsProviderHelp;
import com.valtanor.sms.ThreadCache;
import com.valtanor.system.MDSSystem;
import com.valtanor.ui.sms.pull2refresh.PullableListView;
import com.valtanor.ui.sms.pull2refresh.PulltoRefreshLayout;

import java.util.ArrayList;

/**
 * 继承至该fragment填充相关数据，通过 {@link getListItemView()} 绑定相应的ViewHolder 实现列表显示和绑定，
 * 通过抽象函数 {@link startQueryFormData()} 实现数据加载，通过 {@link deleteMessage()} 实现数据删除，
 * 通过抽象函数 {@link itemEnabled()} 实现item的是否可点击.
 */
public abstract class FragmentBaseList extends Fragment implements
		AdapterView.OnItemClickListener, BaseLayout.EventAction, FragmentRelation,
		AsyncMessageQuery.EventCompleteListener, PulltoRefreshLayout.OnRefreshListener {
	
    public static final String TAG = "ThreadsFragment";
    public static final boolean DEBUG = true;
    
    /**
     * Tokens that label the kinds of asynchronous query; the four values are distinct.
     */
    public static final int QUERY_MESSAGE_TOKEN = 101;
    public static final int QUERY_THREAD_TOKEN = 102;
    public static final int QUERY_MESSAGE_COUNT_TOKEN = 103;
    public static final int QUERY_USERINFO_TOKEN = 104;
    
    public static final Uri CONTENT_URI = Uri.parse("content://zxts.gotasms");
    
    public static final String KEY_ISNORMAL = "isnormal";
    
    public static final int ACTION_RESEND = 16;
    
    /** item选中事件接口 */
    private BaseLayout.EventAction mAction; 
    /**当前activity*/
	protected ActivitySmsBase mActivity; 
	/**数据库相关操作*/
	protected SmsProviderHelp mProviderHelp; 
	/**异步查询*/
	protected AsyncMessageQuery mAsyncQuery; 
	protected MDSSystem mSystem;
	
	/**存放所有item的值*/
	protected ArrayList<? extends BaseCache> mDataList; 
	/**存放所有item是否被选中的值*/
	protected SparseBooleanArray mChecked; 
	/**item列表是否全选*/
	protected boolean mIsAllChecked=false; 

	/**是否是正常状态（非删除状态）*/
	protected boolean mIsNormal = true;
	/**
	 * Cleared by removeCache; no other code here changes it.
	 */
	protected boolean mUpdateToLast = true; 
    protected ViewGroup mListItem;
    
    /**是否支持下拉刷新*/
	protected boolean canPulldowntoRefresh = true;
	protected PullableListView mListView;
	/**下拉刷新布局*/
	protected PulltoRefreshLayout ptrl;
	protected SmsThreadAdapter mAdapter;
    private ProgressBar mLoadingProg;
    
    /**
     * LruCache's default sizeOf counts each entry as 1, so the cache holds at most 50 items and
     * evicts the least recently used one after that.
     */
    private static final int CACHE_SIZE = 50;
    /**
     * Keyed by item id, the same key used in mChecked, so removeCacheItemDelete can evict checked
     * items directly. Null until onActivityCreated.
     */
    protected LruCache<Integer,BaseCache> mCache = null;
	
	/**
	 * Copied onto every MessageCache as it is bound, so message rows see this fragment's chat
	 * type.
	 */
	protected String mChatType = "chat";
    
    protected LayoutInflater mInflater;

    @Override
    public void onCreate(Bundle savedInstanceState){
    	super.onCreate(savedInstanceState);
    	mSystem = MDSSystem.getInstance();
		mDataList = new ArrayList<BaseCache>();
    	// Rows get this fragment as their check listener in bindView, so their check changes land
    	// in onCheckedUpdate.
    	mAction = this;
        // The host activity must be an ActivitySmsBase, or this cast throws ClassCastException.
        mActivity = (ActivitySmsBase)getActivity();
        mInflater = LayoutInflater.from(mActivity);
        mProviderHelp = SmsProviderHelp.getInstance();
        mAsyncQuery = new AsyncMessageQuery(mSystem, FragmentBaseList.this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
    	super.onActivityCreated(savedInstanceState);
        // The framework calls onActivityCreated after onCreateView, so mChecked and mCache are
        // still null while startQueryFormData runs there; code it starts must not use them
        // synchronously.
        mChecked = new SparseBooleanArray();
        mCache = new LruCache<Integer,BaseCache>(CACHE_SIZE);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // Inflates with mInflater from onCreate rather than the inflater parameter.
        View root = mInflater.inflate(R.layout.sms_base_list, container, false);
        ptrl = ((PulltoRefreshLayout) root.findViewById(R.id.refresh_layout));
		ptrl.setOnRefreshListener(this);
		
        mListView = (PullableListView) root.findViewById(R.id.refresh_listview);
        // The flag is read only here, so a subclass has to set canPulldowntoRefresh before
        // onCreateView runs.
        mListView.setCanPullDowntoRefresh(canPulldowntoRefresh);
        mLoadingProg = ((ProgressBar)root.findViewById(R.id.loading_prog));
        
        // The spinner keeps rotating until updateListView stops the animation and hides it.
        mLoadingProg.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.rotating));
        mAdapter = new SmsThreadAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
		mListView.setClickable(false);

        // The query starts only after the adapter is attached, so loaded results have a list to
        // show in.
        startQueryFormData();
        return root;
    }
    
    /*-----------------------abstract--------------------*/
    
    /**
     * 加载数据
     */
    public abstract void startQueryFormData();
    
    public abstract void startQuerForUseInfo(String mUd);
    /**
     * 获取每条item是否置灰
     */
    public abstract boolean itemEnabled();
    
    /** 删除选中的item*/
    protected abstract void deleteMessage();

    /**删除对话框
     * <p>如果没有item被选中点击删除弹出提示<br/>否则弹出删除dialog确认是否删除
     * */
    protected void startDelete() {
        // A Toast is shown only when no id is checked and select-all is off; with mIsAllChecked
        // set, the dialog opens even if mChecked is empty.
        if (mChecked.size() == 0 && !mIsAllChecked) {
            Toast.makeText(mActivity, R.string.message_no_delete, Toast.LENGTH_SHORT).show();
        } else {
            AlertDialog mDialog = new AlertDialog.Builder(mActivity)
                    .setTitle(R.string.sms_delete).setPositiveButton(R.string.sms_confirm,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // deleteMessage runs only from the positive button. The
                                    // negative button's empty handler lets AlertDialog just
                                    // dismiss.
                                    deleteMessage();
                                }
                            }).setNegativeButton(R.string.sms_cancel,
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).create();
            mDialog.show();
        }
    }
    
    /**-----------------------public----------------------*/
    /*--------------------implements EventAction--------------*/
    
    /**
     * 删除item之前的缓存
     */
    protected void removeCacheItemDelete(){
        //remove mCache item;
        for(int i = 0;i < mChecked.size();i ++ ){
        	// Keys are item ids. onCheckedUpdate removes unchecked ids, so only checked items are
        	// evicted. This has to run before mChecked is cleared.
        	int id = mChecked.keyAt(i);
        	mCache.remove(id);
        }
    }

    /**
	 * @see EventAction#onCheckedUpdate(int, boolean)
	 */
    @Override
    public void onCheckedUpdate(int cid, boolean option) {
        // put on check and delete on uncheck keep only true entries, so size() is the checked
        // count. For example, checking 5 and 9 and then unchecking 5 leaves size 1.
        if (option) {
            mChecked.put(cid, true);
        } else {
            mChecked.delete(cid);
        }
    }
    
    /** 删除item时更新删除数目*/
    @Override
    public void updateDeleteCount() {
        // update number
        Message message = new Message();
        // what 4 matches the delete-count case in FragmentBottom.updateFragment, which shows arg1
        // as the number.
        message.what = 4;
        message.arg1 = mChecked.size();
    }
    
    /** 
     *  取消该item的选中状态
     *@param cid 点击的ItemId
     */
    @Override
    public void removeCache(int cid){
    	// Only unchecks the id and clears mUpdateToLast; mCache is not touched.
    	mUpdateToLast = false;
    	mChecked.delete(cid);
    }
    
    /**
     * 取消全选
     */
    @Override
    public void updateChecked(){
    	mIsAllChecked = false;
    }
    
    @Override
	public void updateListView() {
		// The visibility check lets repeated calls skip work after the first one has stopped and
		// hidden the spinner.
		if (mLoadingProg != null && View.GONE != mLoadingProg.getVisibility()) {
			mLoadingProg.clearAnimation();
			mLoadingProg.setVisibility(View.GONE);
		}
	}
    
    @Override
    public void onClick(int cid, Intent intent){}

    /**------------------------override---------------------------*/
    @Override
    public void onResume(){
    	super.onResume();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        mChecked.clear();
    }
    
    /**------------------------item adapter---------------------------*/
    public void toggleState() {
        // Flips between normal and delete mode. The notify rebinds every row so that
        // setIsHideCheckbox gets the new value.
        mIsNormal = !mIsNormal;
        
        mAdapter.notifyDataSetChanged();
    }
    
    class SmsThreadAdapter extends BaseAdapter {
    	/**
    	 * Evicts one cache entry by item id.
    	 */
    	public void removeCache(int mCacheID){
    		mCache.remove(mCacheID);
    	}
    	
    	@Override
    	public boolean isEnabled(int position) {
    		// The result does not depend on position, so every row is enabled or disabled
    		// together.
    		return itemEnabled();
    	}
    	
    	@Override
    	public boolean areAllItemsEnabled() {
    		return itemEnabled();
    	}
    	
        public void bindView(View view, BaseCache cache) {
        	// The class of the view returned by getListItemView picks the branch, and the
        	// BaseCache must be of the matching subtype or the cast throws. Any other view is
        	// returned unbound.
        	if(view instanceof ThreadLayout){
        		ThreadCache item = (ThreadCache) cache;
        		if (item != null) {
        			ThreadLayout mli = (ThreadLayout) view;
        			mli.setOnCheckedListener(mAction);// 设置事件
        			mli.setIsHideCheckbox(mIsNormal);// 设置是否显示复选框
        			mli.bindItemView(item, item.mThreadId);// 绑定内容
        			// Only ever sets the checked state to true. A fresh view is built on each
        			// getView, so no stale checked state has to be cleared.
        			if (mChecked.get(cache.mID)) {// 是否处于选中状态
        				mli.setChecked(true);
        			}
        		}
        	}else if(view instanceof MessageLayout){
        		MessageCache item = (MessageCache) cache;
        		if (item != null) {
        			// Stamps the fragment's chat type onto the item before the row reads it.
        			item.mChatType = mChatType;
        			MessageLayout mli = (MessageLayout) view;
        			mli.setIsHideCheckbox(mIsNormal);
        			mli.setOnCheckedListener(mAction);// 设置事件
        			Log.d("yhl","=-----------------");
        			mli.bindItemView(item, cache.mID);
        			if (mChecked.get(cache.mID)) {// 是否处于选中状态
        				mli.setChecked(true);
        			}
        		}
        	}
        }
        
        @Override
        public int getCount() {
            // An empty or null list gives 0 rows.
            return (mDataList != null) ? mDataList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return (mDataList != null) ? mDataList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Returns the position, not the item's mID.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	// convertView is ignored: every call builds a new row view, so rows are never
        	// recycled.
        	View view = getListItemView();
        	 // If the position is past the end of the list, the row view is returned without data.
        	 if ((mDataList != null) && (position < mDataList.size()) ) {
        		bindView(view, mDataList.get(position));// 绑定项数据
        	}
            return view;
        }
        
        @Override
        public void notifyDataSetChanged(){
        	Log.d("FragmentBaseList", "--notifyDataSetChanged--mDataList size:" + (mDataList != null ? mDataList.size() : 0));
        	super.notifyDataSetChanged();
        }
    }
    
    /**
	 * 获取列表中每条item的视图
	 */
    protected abstract View getListItemView();
	
	/**
	 * True when the cursor is closed or not on a row. For example, a fresh cursor before
	 * moveToFirst is before-first, so it counts as invalid.
	 */
	protected boolean isInvalid(Cursor c){
    	return c.isClosed() || c.isBeforeFirst() || c.isAfterLast();
    }
}
