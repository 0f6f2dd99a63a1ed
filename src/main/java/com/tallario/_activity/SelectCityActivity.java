/*
 * Lists the city names passed in by the caller and returns the tapped city's name as the
 * selectCity extra with RESULT_OK. The title is built from the current city name.
 */
package com.tallario._activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.tallario.R;
import com.tallario._bean.HomeItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 列表选择城市
 * 
 */
public class SelectCityActivity extends BaseActionBarActivity  implements  View.OnClickListener {
	private String cityName;   //  当前城市名字
	private String cityTitle;
	private List<HomeItem.SeguserEntity> cityList = new ArrayList<HomeItem.SeguserEntity>();
	private ListView cityListView;
	private List<HashMap<String,String>> cityItems = new ArrayList<HashMap<String,String>>();

	@Override
	int getLayoutId() {
		return R.layout.activity_select_city;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The extras are read before super.onCreate because initViews formats cityName into the
		// title, and cityListView, set only in initViews, is used right after the base call
		// returns. The intent must carry cityList, since the loop below iterates it directly.
		cityName = getIntent().getStringExtra("cityName");
		cityList = (List<HomeItem.SeguserEntity>) getIntent().getSerializableExtra("cityList");
		super.onCreate(savedInstanceState);
		
		// Each city becomes a one-key map so SimpleAdapter can bind the cityname value to the
		// row's text view. The maps keep cityList's order, so a tapped row's position indexes the
		// same city in cityList.
		for(HomeItem.SeguserEntity city:cityList)  //把获取的城市列表转成列表项数据
		{
			HashMap<String, String> item = new HashMap<String, String>();
			item.put("cityname", city.name);
			cityItems.add(item);
		}
		
		SimpleAdapter simpleAdapter = new SimpleAdapter(this, cityItems,R.layout.city_list_item, 
				new String []{"cityname"},new int[] {R.id.citylist_tv_cityname});
		cityListView.setAdapter(simpleAdapter);
		cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) 
			{
				getResources().getString(R.string.str_curLocation);
				Intent intent = new Intent();
				intent.putExtra("selectCity",cityList.get(position).name);					
				setResult(RESULT_OK, intent);
				finish();
			}
			
		});
	}

	@Override
	public void initViews() {
		super.initViews();
		cityListView = (ListView) findViewById(R.id.selectCity_lv_citylist);
		cityTitle = String.format(getResources().getString(R.string.str_curCity), cityName);
		setTitle(cityTitle, "");
		setActionbarLeftDrawable(R.drawable.ico50_arrow);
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
