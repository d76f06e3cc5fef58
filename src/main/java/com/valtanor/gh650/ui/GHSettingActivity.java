/*
 * Shows the settings menu and opens each sub-screen with an explicit Intent when its entry is
 * tapped. The network and GPS entries are text views whose focus listeners restyle the enclosing
 * row, while the other entries are whole rows. The GPS text and its icon are hidden with GONE.
 */
package com.valtanor.gh650.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtanor.R;
import com.valtanor.gh650.common.GotaActivity;

/**
 * 设置显示界面活动类
 * */
public class GHSettingActivity extends GotaActivity implements View.OnClickListener {
	private TextView tvnetwork, tvgps;
	private RelativeLayout rlnetwork, rlsms, rlgps, rllocal, rlabout;
	private ImageView imggps;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.gh_setting_activity);
		InitView();
		this.setTitle(getString(R.string.dms_setting));
	}

	private void InitView() {
		rlnetwork = (RelativeLayout) findViewById(R.id.rlnetwork);
		rlsms = (RelativeLayout) findViewById(R.id.rlsms);
		rlgps = (RelativeLayout) findViewById(R.id.rlgps);
		rllocal = (RelativeLayout) findViewById(R.id.rllocal);
		rlabout = (RelativeLayout) findViewById(R.id.rlabout);

		tvnetwork = (TextView) findViewById(R.id.tvnetwork);

		// Swaps the row background and the text colour as focus changes, so the focused entry
		// stands out even though focus sits on the text view and not on the row.
		tvnetwork.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					rlnetwork.setBackgroundResource(R.drawable.listbg_selected);
					tvnetwork.setTextColor(getResources().getColor(
							R.color.gh_common_textsize_focuscolor));// 设置字体颜色
				} else {
					rlnetwork.setBackgroundResource(R.drawable.listbg);
					tvnetwork.setTextColor(getResources().getColor(
							R.color.gh_common_textsize_color));
				}
			}

		});
		tvgps = (TextView) findViewById(R.id.tvgps);
		// GONE takes the text out of the layout, and a gone view takes neither focus nor clicks,
		// so its listeners below do not fire while it stays hidden.
		tvgps.setVisibility(View.GONE);
		tvgps.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					rlgps.setBackgroundResource(R.drawable.listbg_selected);
					tvgps.setTextColor(getResources().getColor(
							R.color.gh_common_textsize_focuscolor));// 设置字体颜色
				} else {
					rlgps.setBackgroundResource(R.drawable.listbg);
					tvgps.setTextColor(getResources().getColor(
							R.color.gh_common_textsize_color));
				}
			}

		});
		imggps = (ImageView) findViewById(R.id.imggps);
		imggps.setVisibility(View.GONE);

		// The network and GPS entries listen on their text views and the rest on their rows, and
		// onClick switches on these same ids; rlnetwork and rlgps have no listener of their own.
		tvnetwork.setOnClickListener(this);
		rlsms.setOnClickListener(this);
		tvgps.setOnClickListener(this);
		rllocal.setOnClickListener(this);
		rlabout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each case starts its screen with a bare explicit Intent carrying no extras; any id not
		// listed here is ignored.
		Intent mIntent;
		int id = v.getId();
		switch (id) {
		case R.id.tvnetwork:// 网络设置界面
			mIntent = new Intent();
			mIntent.setClass(GHSettingActivity.this,
					GHNetworkSettingActivity.class);
			startActivity(mIntent);
			break;

		case R.id.rlsms:// 短信设置界面
			Intent smsIntent = new Intent();
			smsIntent.setClass(GHSettingActivity.this,
					GHSmsSettingActivity.class);
			startActivity(smsIntent);
			break;

		case R.id.rllocal:
			Intent lIntent = new Intent();
			lIntent.setClass(GHSettingActivity.this,
					GHLocalSettingActivity.class);
			startActivity(lIntent);
			break;

		case R.id.rlabout:// 关于
			Intent aIntent = new Intent();
			aIntent.setClass(GHSettingActivity.this,
					GHAboutMDSActivity.class);
			startActivity(aIntent);
			break;
		case R.id.tvgps:// gps设置
			Intent gIntent = new Intent();
			gIntent.setClass(GHSettingActivity.this,
					GHLocationSettingActivity.class);
			startActivity(gIntent);
			break;
		default:
			break;
		}
	}

}
