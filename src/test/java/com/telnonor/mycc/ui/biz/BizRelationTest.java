/*
 * Relates a customer to a business through the relation graph on BizMainActivity, using
 * Robolectric. The customer is picked on SelectCustomerActivity, and the label is typed into a
 * dialog. The test then edits that label, opens the customer from its leaf and deletes the
 * relation by long-pressing the label. Each step is checked both in the data manager and in the
 * graph's views, and the graph is searched with TestSupport.find.
 */
package com.telnonor.mycc.ui.biz;

import static com.telnonor.mycc.TestSupport.find;
import static com.telnonor.mycc.TestSupport.idle;
import static com.telnonor.mycc.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.telnonor.appBase.ui.wedget.SlantTextView;
import com.telnonor.appBase.ui.wedget.relationview.MyccRelationLeafView;
import com.telnonor.mycc.MyccApplication;
import com.telnonor.mycc.R;
import com.telnonor.mycc.data.bean.Business;
import com.telnonor.mycc.data.bean.Customer;
import com.telnonor.mycc.data.bean.Relation;
import com.telnonor.mycc.data.manager.IDataManager;
import com.telnonor.mycc.ui.cst.CustomerMainActivity;
import com.telnonor.mycc.ui.cst.SelectCustomerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class BizRelationTest {

	// Relate a customer to a business with a label, edit the label, open the customer, delete the relation
	@Test
	public void relateCustomerEditOpenDelete() {
		IDataManager dm = MyccApplication.getDataManager();
		Business biz = new Business();
		biz.name = "关系业务";
		biz = dm.saveBizInfo(biz);
		Customer cst = new Customer();
		cst.name = "王经理";
		cst = dm.saveCstInfo(cst);
		// The activity is started with the saved Business, whose id is set, under the "biz" extra.
		BizMainActivity main = Robolectric.buildActivity(BizMainActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), BizMainActivity.class).putExtra("biz", biz)).setup().get();
		main.findViewById(R.id.biz_main_relation_tab).performClick();
		ViewGroup graph = (ViewGroup) main.findViewById(R.id.biz_main_relation_view);
		// Child 1 of the graph is the node whose click starts SelectCustomerActivity.
		graph.getChildAt(1).performClick();
		Intent pick = shadowOf(main).getNextStartedActivity();
		assertEquals(SelectCustomerActivity.class.getName(), pick.getComponent().getClassName());
		SelectCustomerActivity select = Robolectric.buildActivity(SelectCustomerActivity.class, pick).setup().get();
		ListView list = (ListView) select.findViewById(R.id.select_cst_list);
		// The customer list fills asynchronously, so the test waits until it has rows before
		// searching it.
		waitUntil(() -> list.getAdapter().getCount() > 0);
		// Every row is scanned for the saved customer's id, because the store can also hold
		// customers created by other tests.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((Customer) list.getAdapter().getItem(i)).id == cst.id) {
				list.performItemClick(null, i, i);
			}
		}
		assertTrue(select.isFinishing());
		// The picker's result Intent is handed to the business screen, which then shows the
		// relation dialog used next.
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, shadowOf(select).getResultIntent());
		Dialog dialog = ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.my_relation_dialog_relation_input)).setText("同学");
		dialog.findViewById(R.id.my_relation_dialog_ok).performClick();
		// The typed label is stored as the relation's text for this business.
		assertEquals("同学", dm.getBizRelations(biz.id).get(0).relation);
		SlantTextView label = find(graph, SlantTextView.class);
		assertEquals("同学", label.getText().toString());

		// A tap on the label reopens the dialog. Submit is pressed there before the new label is
		// typed and confirmed.
		label.performClick();
		dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.my_relation_dialog_submit).performClick();
		((TextView) dialog.findViewById(R.id.my_relation_dialog_relation_input)).setText("合伙人");
		dialog.findViewById(R.id.my_relation_dialog_ok).performClick();
		ArrayList<Relation> relations = dm.getBizRelations(biz.id);
		// Editing replaces the label rather than adding a relation, so exactly one relation
		// remains.
		assertEquals(1, relations.size());
		assertEquals("合伙人", relations.get(0).relation);
		assertEquals("合伙人", label.getText().toString());

		// The leaf view opens the related customer and passes its id as "cstId".
		find(graph, MyccRelationLeafView.class).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(cst.id, open.getLongExtra("cstId", -1));
		CustomerMainActivity cstMain = Robolectric.buildActivity(CustomerMainActivity.class, open).setup().get();
		assertEquals("王经理", ((TextView) cstMain.findViewById(R.id.title_name)).getText().toString());
		// The customer screen is expected to show its relation section.
		assertEquals(View.VISIBLE, cstMain.findViewById(R.id.biz_main_relation).getVisibility());

		// A long press on the label asks for confirmation. Pressing the positive button removes
		// the relation, and after idle() the leaf is gone from the graph.
		label.performLongClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(dm.getBizRelations(biz.id).isEmpty());
		assertNull(find(graph, MyccRelationLeafView.class));
	}
}
