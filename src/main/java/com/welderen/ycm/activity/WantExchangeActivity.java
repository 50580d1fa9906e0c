/*
 * Shows exchangeable goods in a grid through GoodsAdapter. The first load uses an empty keyword,
 * and each search action from the keyboard loads again with the trimmed search text. Every search
 * replaces the adapter instead of updating it. Tapping a cell opens GoodsDetailActivity with the
 * tapped GoodsModel under the MODEL extra.
 */
package com.welderen.ycm.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welderen.mjkd.superclass.MjkdActivity;
import com.welderen.ycm.R;
import com.welderen.ycm.adapter.GoodsAdapter;
import com.welderen.ycm.model.GoodsModel;

/**
 * 我要兑换
 * 
 *
 */
public class WantExchangeActivity extends MjkdActivity implements AdapterView.OnItemClickListener{
	
	ImageButton bt_back;
	EditText et_search;
	GridView gv_goods;
	GoodsAdapter mGoodsAdapter;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:
			finish();
			break;
		}
		
	}

	@Override
	protected int setLayoutResID() {
		return R.layout.want_exchange_activity;
	}

	@Override
	protected void onCreateView() {
		bt_back = (ImageButton) findViewById(R.id.bt_back);
		bt_back.setOnClickListener(this);
		gv_goods = (GridView) findViewById(R.id.gv_goods);
		et_search = (EditText) findViewById(R.id.et_search);
		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                	// A new adapter is bound before refresh so that both the grid and onItemClick
                	// read the new results. Returning true consumes the search action, while other
                	// editor actions fall through to the default handling.
                	mGoodsAdapter = new GoodsAdapter(context,et_search.getText().toString().trim());
                	gv_goods.setAdapter(mGoodsAdapter);
                	mGoodsAdapter.refresh();
                	return true;
                }
                
                return false;
            }
        });
		
		// The initial load passes an empty keyword rather than null.
		mGoodsAdapter = new GoodsAdapter(context,"");
		gv_goods.setAdapter(mGoodsAdapter);
		mGoodsAdapter.refresh();

		gv_goods.setOnItemClickListener(this);
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Reads from whichever adapter the last search installed, so the position matches what is
		// on screen. A null item opens nothing.
		GoodsModel model = mGoodsAdapter.getItem(position);
		if(model != null){
			Intent intent = new Intent(context,GoodsDetailActivity.class);
			intent.putExtra("MODEL", model);
			startActivity(intent);
		}
	}

}
