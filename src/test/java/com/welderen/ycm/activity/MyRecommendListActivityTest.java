/*
 * Covers the recommendations list and its detail screen. Three recommendations appear with their
 * state appended to the name, and each detail shows its own state text. The refused one can be
 * resubmitted through a prefilled recommendation form, after which the reopened list shows that
 * row as awaiting review with the new factory address. openList waits for more than two positions
 * because the header and footer are always counted. open taps a row, takes the intent it started
 * and builds the detail activity from it.
 */
package com.welderen.ycm.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.welderen.ycm.AppTest;
import com.welderen.ycm.R;
import com.welderen.ycm.weidget.PullListView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MyRecommendListActivityTest extends AppTest {

	private static PullListView openList() throws Exception {
		final PullListView lv = (PullListView) Robolectric.buildActivity(MyRecommendListActivity.class).setup().get()
				.findViewById(R.id.list_view);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// More than two positions means at least one data row beyond the header and
				// footer.
				return lv.getCount() > 2;
			}
		});
		return lv;
	}

	/** Taps row i (after the header) and opens the detail screen it starts; its state text. */
	private static MyRecommendActivity open(PullListView lv, int i) {
		// i is an adapter position, so 1 is the first data row; the row view passed is rendered
		// fresh by the adapter.
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, 0);
		// The list's context is its hosting activity, whose shadow records the started intent.
		Intent next = shadowOf((MyRecommendListActivity) lv.getContext()).getNextStartedActivity();
		return Robolectric.buildActivity(MyRecommendActivity.class, next).setup().get();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	@Test
	public void listsRowsShowsEachStateAndResendsTheRefusedOne() throws Exception {
		signIn();
		PullListView lv = openList();
		assertEquals(5, lv.getCount()); // header, three rows, footer
		assertEquals(View.GONE, lv.getAdapter().getView(4, null, lv).getVisibility()); // nothing more to load
		assertEquals("陈师傅(管理员审核中)", text(lv.getAdapter().getView(1, null, lv), R.id.tv_name));
		assertEquals("2026-11-28 09:00:00", text(lv.getAdapter().getView(1, null, lv), R.id.tv_time));

		assertEquals("管理员审核中", text(open(lv, 1), R.id.tv_state));
		assertEquals("审核已通过，获得400积分", text(open(lv, 3), R.id.tv_state));
		// Position 2 holds the refused recommendation, between the pending one at 1 and the
		// approved one at 3.
		MyRecommendActivity refused = open(lv, 2);
		assertEquals("审核未通过，原因：维修厂地址与营业执照不符", text(refused, R.id.tv_state));
		assertEquals("女 广东省 东莞市", text(refused, R.id.tv_sex) + " " + text(refused, R.id.tv_area));

		// Resubmitting starts the recommendation form, prefilled from the refused entry's name,
		// area, birthday and sex.
		refused.findViewById(R.id.bt_recommit).performClick();
		RecommendMemberActivity form = Robolectric.buildActivity(RecommendMemberActivity.class,
				shadowOf(refused).getNextStartedActivity()).setup().get();
		assertEquals("王女士 广东省 东莞市 1990.3.8 女", text(form, R.id.et_name) + " " + text(form, R.id.tv_area) + " "
				+ text(form, R.id.tv_birthday) + " " + ((Spinner) form.findViewById(R.id.sp_sex)).getSelectedItem());
		((EditText) form.findViewById(R.id.et_factory_address)).setText("东莞市南城区鸿福路5号");
		form.findViewById(R.id.bt_submit).performClick();
		assertEquals("提交成功", waitForToast());

		lv = openList();
		assertEquals(5, lv.getCount());
		// The resubmitted entry stays at position 2 and now shows as awaiting review.
		assertEquals("王女士(管理员审核中)", text(lv.getAdapter().getView(2, null, lv), R.id.tv_name));
		assertEquals("东莞市南城区鸿福路5号", text(open(lv, 2), R.id.et_factory_address));
	}
}
