package com.welderen.ycm.activity;

import static org.junit.Assert.assertEquals;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;

import com.welderen.ycm.R;
import com.welderen.ycm.model.GoodsModel;

import org.junit.Test;

public class WantExchangeActivityTest extends ShopTest {

	@Test
	public void gridShowsGoodsWithPicturesAndPointsAndTheSearchFiltersIt() throws Exception {
		signIn();
		WantExchangeActivity a = open(WantExchangeActivity.class, null);
		final GridView grid = (GridView) a.findViewById(R.id.gv_goods);
		waitFor(() -> grid.getChildCount() == 5);
		assertEquals("车载吸尘器", text(grid.getChildAt(0), R.id.tv_name));
		assertEquals("兑换积分：200分", text(grid.getChildAt(0), R.id.tv_preferential_point));
		assertEquals("兑换积分：120分", text(grid.getChildAt(1), R.id.tv_preferential_point));
		waitForPicture(grid.getChildAt(0));

		EditText search = (EditText) a.findViewById(R.id.et_search);
		search.setText(" 保温 ");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> grid.getAdapter().getCount() == 1);
		grid.performItemClick(null, 0, 0);
		assertEquals("P002", ((GoodsModel) next(a).getSerializableExtra("MODEL")).num_prize);
	}
}
