/*
 * Province and city picker built from province_city.txt in assets. The constructor parses the file
 * into mAreas, fills the province wheel, and calls onValueChange once to load the first province's
 * cities. Changing the province reloads the city wheel. Confirm sends message 0 with "province
 * city" to the handler, and both buttons dismiss the dialog.
 */
package com.welderen.ycm.weidget;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.NumberPicker;

import com.welderen.ycm.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 省市选择：两个滚轮，数据来自assets中的province_city.txt（每行一个省，后面是它的市，以空格分隔），
 * 确定后把"省 市"发给handler
 */
public class WheelDialog extends Dialog implements View.OnClickListener,
		NumberPicker.OnValueChangeListener {

	private final Handler mHandler;
	private final List<String[]> mAreas = new ArrayList<String[]>();
	private NumberPicker wv_province;
	private NumberPicker wv_city;

	public WheelDialog(Context context, Handler handler) {
		super(context);
		mHandler = handler;
		setContentView(R.layout.wheel_layout);
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					context.getAssets().open("province_city.txt"), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// Blank lines are skipped, and runs of spaces split as one, so "A  b c" gives [A,
				// b, c].
				if (line.trim().length() > 0)
					mAreas.add(line.trim().split(" +"));
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		String[] provinces = new String[mAreas.size()];
		for (int i = 0; i < provinces.length; i++)
			provinces[i] = mAreas.get(i)[0];
		wv_province = (NumberPicker) findViewById(R.id.wv_province);
		wv_city = (NumberPicker) findViewById(R.id.wv_city);
		wv_province.setDisplayedValues(provinces);
		// The max is the last index; the min stays at NumberPicker's default of 0.
		wv_province.setMaxValue(provinces.length - 1);
		wv_province.setOnValueChangedListener(this);
		// With oldVal and newVal at 0, the wheel holds the first province's cities before the
		// dialog shows.
		onValueChange(wv_province, 0, 0);
		findViewById(R.id.bt_cancel).setOnClickListener(this);
		findViewById(R.id.bt_confirm).setOnClickListener(this);
	}

	/** 换省时换成该省的市 */
	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		String[] area = mAreas.get(newVal);
		String[] cities = new String[area.length - 1];
		System.arraycopy(area, 1, cities, 0, cities.length);
		// The old city names are dropped before the range changes, so the picker never pairs the
		// new range with the previous province's array, whose length may differ.
		wv_city.setDisplayedValues(null);
		// Resetting the value before the max changes puts the selection on the first city of the
		// new province.
		wv_city.setValue(0);
		wv_city.setMaxValue(cities.length - 1);
		wv_city.setDisplayedValues(cities);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.bt_confirm) {
			String[] area = mAreas.get(wv_province.getValue());
			// The city index is shifted by one because area[0] is the province, so [A, b, c] with
			// city value 1 sends "A c".
			mHandler.obtainMessage(0, area[0] + " " + area[wv_city.getValue() + 1])
					.sendToTarget();
		}
		dismiss();
	}
}
