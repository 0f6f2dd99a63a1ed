/*
 * Shows a list of city names taken from the shared MainActivity.menuBean and returns the tapped
 * city's list position to the caller. The caller supplies "curCity" for the title format and "loc"
 * for the location line. Each name becomes a single-entry map so that a SimpleAdapter can bind it
 * to the row's text view. A tap sets RESULT_OK with the extra "selectCityNo" and finishes. The
 * back area finishes without a result, which leaves RESULT_CANCELED.
 */
package com.tallario;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.tallario.bean.MenuBean;
import com.tallario.bean.MenuData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelectCity extends Activity implements android.view.View.OnClickListener {

	private ListView lv_cityList;
	private TextView tv_curCity;
	private MenuBean menuBean;
	private List<String> city_list = new ArrayList<String>();
	private String curCityName;
	private List<HashMap<String,String>> maps = new ArrayList<HashMap<String,String>>();

	private String actionBarTitle;
	private TextView tv_actionBar;
	private LinearLayout ll_back;
	private int selectCityNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_city);

		// The views looked up here are used by the lines below, so this call has to come first.
		initView();

		String str_cityNameString = getResources().getString(R.string.str_curLocation);
		curCityName = String.format(str_cityNameString, getIntent().getStringExtra("curCity"));

		String str_actionBarTitle = getResources().getString(R.string.str_curCity);
		actionBarTitle = String.format(str_actionBarTitle, getIntent().getStringExtra("curCity"));

		tv_curCity.setText(getIntent().getStringExtra("loc"));
		tv_actionBar.setText(actionBarTitle);
		// menuBean and its citys list must already be set when this screen opens.
		menuBean = MainActivity.menuBean;
		for (MenuData menuData : menuBean.citys) {
			city_list.add(menuData.name);
		}

		// Row i of maps matches entry i of city_list and of menuBean.citys, so the returned index
		// refers to the same city list.
		for (String string : city_list) {
			HashMap<String, String> map = new HashMap<String, String>(); 
			map.put("cityname", string);
			maps.add(map);
		}
		SimpleAdapter simpleAdapter = new SimpleAdapter(SelectCity.this, maps,R.layout.city_list_item,
				new String[]{"cityname"}, new int[]{R.id.citylist_tv_cityname});
		lv_cityList.setAdapter(simpleAdapter);

		lv_cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				String str_cityNameString = getResources().getString(R.string.str_curLocation);
				curCityName = String.format(str_cityNameString, city_list.get(position));
				// The returned value is the row index, not a city id. For example, tapping the
				// third row returns 2.
				selectCityNo = position;

				// 使用intent返回得到的数据
				Intent intent = new Intent();
				intent.putExtra("selectCityNo", selectCityNo);
				setResult(RESULT_OK, intent);
				finish();
			}
		});

	}

	public void initView() {
		lv_cityList = (ListView) findViewById(R.id.selectCity_lv_citylist);
		tv_curCity = (TextView) findViewById(R.id.selectCity_tv_showCityName);

		tv_actionBar = (TextView) findViewById(R.id.tv_actionbar_title);

		ll_back = (LinearLayout) findViewById(R.id.ll_actionbar_left);
		// The back area is the only view registered with this listener.
		ll_back.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_actionbar_left:
			finish();
			break;
		default:
			break;
		}
	}
}
