/*
 * Drives the address list through add, edit and delete. Each change is made in its own screen,
 * started from the list's intent. Every form is first sent with one bad field, and the error on
 * that field is checked. After each save the list is paused and resumed so it reloads. The test
 * then waits for the rows to show the change.
 */
package com.welderen.ycm.activity;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import com.welderen.ycm.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class AddressActivityTest extends ShopTest {

	/** Fills the form, presses the button; the error the field shows. */
	private static String fill(Object a, String name, String address, String tel, int button, int field) {
		((EditText) view(a, R.id.et_name)).setText(name);
		((EditText) view(a, R.id.et_address)).setText(address);
		((EditText) view(a, R.id.et_tel)).setText(tel);
		view(a, button).performClick();
		return String.valueOf(((EditText) view(a, field)).getError());
	}

	@Test
	public void addressesAreListedAddedEditedAndDeletedWithTheirFieldChecks() throws Exception {
		signIn();
		ActivityController<AddressActivity> ctl = Robolectric.buildActivity(AddressActivity.class).setup();
		AddressActivity list = ctl.get();
		final ListView rows = (ListView) list.findViewById(R.id.list_view);
		// The signed-in user starts with one address.
		waitFor(() -> rows.getChildCount() == 1);

		list.findViewById(R.id.bt_add).performClick();
		AddAddressActivity add = open(AddAddressActivity.class, next(list));
		String where = "北京市朝阳区建国路1号";
		// A lone space counts as no name, so the name is trimmed before it is checked.
		assertEquals("请输入姓名", fill(add, " ", where, "13900139000", R.id.bt_submit, R.id.et_name));
		assertEquals("请输入地址", fill(add, "李师傅", "", "13900139000", R.id.bt_submit, R.id.et_address));
		// Ten digits are refused; the eleven-digit number in the next call passes.
		assertEquals("请输入正确的电话号码", fill(add, "李师傅", where, "1390013900", R.id.bt_submit, R.id.et_tel));
		fill(add, "李师傅", where, "13900139000", R.id.bt_submit, R.id.et_tel);
		assertEquals("添加成功", waitForToast());
		// Pausing and resuming the list is what makes it fetch again and show the new row.
		ctl.pause().resume();
		waitFor(() -> rows.getChildCount() == 2);
		assertEquals("李师傅", text(rows.getChildAt(1), R.id.tv_name));

		// Position 1 is the address just added; the null view is accepted by performItemClick.
		rows.performItemClick(null, 1, 0);
		EditAddressActivity edit = open(EditAddressActivity.class, next(list));
		final String moved = "北京市海淀区中关村大街2号";
		// A number of eleven digits that starts with 2 is still refused.
		assertEquals("请输入正确的电话号码", fill(edit, "李师傅", moved, "23900139000", R.id.bt_save, R.id.et_tel));
		fill(edit, "李师傅", moved, "13900139000", R.id.bt_save, R.id.et_tel);
		assertEquals("保存成功", waitForToast());
		ctl.pause().resume();
		waitFor(() -> text(rows.getChildAt(1), R.id.tv_address).equals(moved));

		// Position 0 is the address the user started with, so deleting it leaves only the added
		// one.
		rows.performItemClick(null, 0, 0);
		open(EditAddressActivity.class, next(list)).findViewById(R.id.bt_del).performClick();
		// Delete first asks for confirmation; the positive button confirms it.
		dialogAfter(null).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("删除成功", waitForToast());
		ctl.pause().resume();
		waitFor(() -> rows.getChildCount() == 1 && text(rows.getChildAt(0), R.id.tv_name).equals("李师傅"));
	}
}
