/*
 * Collects a name for a new discussion group and hands it to GroupSelectionActivity with operate
 * type 3, where members are picked and the group is stored. Any return from that screen closes
 * this one as well, so the user lands back past it. The back arrow finishes this screen directly,
 * while the hardware back key is kept from the base handler.
 */
package com.valtanor.ui.agp.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.valtanor.R;

public class CreateGroupActivity extends Activity implements View.OnClickListener {

	private EditText et_input_group;
	/*
	 * 顶部标题
	 */
	private TextView tv_top_title;

	/*
	 * 顶部右边文字按钮
	 */
	private TextView right_text_title;

	/*
	 * 底部list
	 */
	private GridView gv_group_members;

	/*
	 * 顶部返回按钮
	 */
	private View ll_back;

	/**
	 * 操作类型
	 */
	private int OPERATE_TYPE = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_create_group);
		initView();
	}

	private void initView() {

		ll_back = findViewById(R.id.ll_back);

		tv_top_title = (TextView) findViewById(R.id.tv_top_title);
		right_text_title = (TextView) findViewById(R.id.right_text_title);

		tv_top_title.setText(getString(R.string.create_new_group));
        
		et_input_group = (EditText) findViewById(R.id.et_input_group);

		// 下一步
		right_text_title.setOnClickListener(this);
		right_text_title.setText(getString(R.string.next_step));

		// 返回按钮
		ll_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.right_text_title:
			// 跳转到选择界面
			createGroup();
			break;
		default:
			break;
		}
	}

	/**
	 *创建新讨论组
	 */
	private void createGroup() {
		String groupname = et_input_group.getText().toString();
		// A blank field shows a toast and keeps the screen open; the text is not trimmed, so a
		// name of only spaces still counts as a name.
		if (groupname != null && groupname.length() != 0) {
			// 跳转到选择讨论组界面
			Intent intent = new Intent(CreateGroupActivity.this, GroupSelectionActivity.class);

			intent.putExtra("group_name", groupname);
			// Type 3 is not the edit type 2, so the selection screen starts with nothing ticked,
			// and its confirm step adds a new group unless one with this name already exists.
			intent.putExtra("operate_type", 3);
			startActivityForResult(intent,3);
		} else {
			Toast.makeText(getApplicationContext(), getString(R.string.input_group_isnull), Toast.LENGTH_SHORT).show();
			et_input_group.setFocusable(true);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the request code is checked, not the result code, so leaving the selection screen
		// by confirm or by its back arrow closes this screen too.
		if (requestCode == 3){
			finish();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){  
			// Returning false without calling the base handler reports the back key as unhandled,
			// so the default back handling is not reached from here.
			return false;
		}  
		return super.onKeyDown(keyCode, event); 
	}
}
