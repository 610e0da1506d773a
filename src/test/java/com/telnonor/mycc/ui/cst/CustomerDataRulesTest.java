/*
 * Checks data-manager rules straight through IDataManager, without screens. The first test covers
 * ids written back on saved customers and records, and tag counts per tag type. It counts types 1
 * and 2 from tags on businesses and customers, and types 3 and 4 from relation labels. The second
 * covers customer relations that are stored once whichever way round they are saved, and
 * removeCustomer, which deletes the customer's own data but leaves other customers and business
 * records alone. The helpers save beans and read a tag count for one value.
 */
package com.telnonor.mycc.ui.cst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.telnonor.mycc.MyccApplication;
import com.telnonor.mycc.data.bean.Business;
import com.telnonor.mycc.data.bean.Customer;
import com.telnonor.mycc.data.bean.Record;
import com.telnonor.mycc.data.bean.Tag;
import com.telnonor.mycc.data.manager.IDataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomerDataRulesTest {

	/**
	 * Every helper and test saves into and reads from this one manager.
	 */
	private final IDataManager dm = MyccApplication.getDataManager();

	// rules: ids written back on records and customers; tag counts by type, relation labels as types 3 and 4
	@Test
	public void idsWrittenBackAndTagCountsByType() {
		Customer c1 = customer("赵一");
		Customer c2 = customer("钱二");
		// Saving writes a real id back into the customer, distinct for each customer.
		assertNotEquals(-1, c1.id);
		assertNotEquals(c1.id, c2.id);
		c1.company = "新公司";
		// Saving an existing customer returns the same object and updates the stored row.
		assertSame(c1, dm.saveCstInfo(c1));
		assertEquals("新公司", dm.getCstInfo(c1.id).company);
		Record r = record(Record.typeCst, c1.id);
		assertNotEquals(-1, r.id);
		assertEquals(r.id, dm.getCstRecords(c1.id).get(0).id);

		// The nanoTime suffix makes the tag value unique, so the counts below come from this test
		// only.
		String t = "标" + System.nanoTime();
		Business b1 = biz();
		Business b2 = biz();
		dm.saveBizTag(b1.id, t);
		// Saving the same tag twice on b1 and once on b2 gives a count of 2, so a repeat on one
		// business is not counted again.
		dm.saveBizTag(b1.id, t);
		dm.saveBizTag(b2.id, t);
		dm.saveCstTag(c1.id, t);
		// Three business relations with this label give a type 3 count of 3, and the one customer
		// relation gives a type 4 count of 1.
		dm.saveBizRelation(b1.id, c1.id, t);
		dm.saveBizRelation(b2.id, c1.id, t);
		dm.saveBizRelation(b2.id, c2.id, t);
		dm.saveCstsRelation(c1.id, c2.id, t);
		assertEquals(2, count(1, t));
		assertEquals(1, count(2, t));
		assertEquals(3, count(3, t));
		assertEquals(1, count(4, t));
		dm.removeBizTag(b2.id, t);
		dm.removeBizRelation(b2.id, c2.id);
		// Removing b2's tag and one business relation drops the counts from 2 to 1 and from 3 to
		// 2.
		assertEquals(1, count(1, t));
		assertEquals(2, count(3, t));
	}

	// rules: customer relations either way round; deleting a customer cascades to its tags, relations and records only
	@Test
	public void relationsEitherWayAndCascadingDelete() {
		Customer a = customer("孙三");
		Customer b = customer("周四");
		dm.saveCstsRelation(a.id, b.id, "同事");
		// Saving b to a after a to b replaces the pair instead of adding one. Each side sees the
		// other as its target, with the newer label.
		dm.saveCstsRelation(b.id, a.id, "老同事");
		assertEquals(1, dm.getCstRelation(a.id).size());
		assertEquals(b.id, dm.getCstRelation(a.id).get(0).targetId);
		assertEquals(a.id, dm.getCstRelation(b.id).get(0).targetId);
		assertEquals("老同事", dm.getCstRelation(b.id).get(0).relation);
		// Removing with the ids the other way round still removes the relation.
		assertTrue(dm.removeCstsRelation(b.id, a.id));
		assertTrue(dm.getCstRelation(a.id).isEmpty());

		String t = "删" + System.nanoTime();
		Business biz = biz();
		dm.saveCstTag(a.id, t);
		dm.saveCstTag(b.id, t);
		record(Record.typeCst, a.id);
		record(Record.typeCst, b.id);
		// This business record uses a customer's id as its target. Its survival below shows that
		// removal keeps business records.
		record(Record.typeBiz, a.id);
		dm.saveCstsRelation(b.id, a.id, "同乡");
		dm.saveBizRelation(biz.id, a.id, "客户");
		assertTrue(dm.existDataForCst(a.id));
		dm.removeCustomer(a.id);
		assertNull(dm.getCstInfo(a.id));
		assertTrue(dm.getCstRecords(a.id).isEmpty());
		assertTrue(dm.getCstRelation(b.id).isEmpty());
		assertTrue(dm.getBizRelations(biz.id).isEmpty());
		assertFalse(dm.existDataForCst(a.id));
		// Only b's tag remains, so the type 2 count for this value is 1.
		assertEquals(1, count(2, t));
		assertEquals(1, dm.getCstRecords(b.id).size());
		assertEquals(1, dm.getBizRecords(a.id).size());
		assertEquals(t, dm.getCstInfo(b.id).tagList.get(0));
	}

	/**
	 * Returns the object it was given, relying on the save writing the new id into it.
	 */
	private Customer customer(String name) {
		Customer c = new Customer();
		c.name = name;
		dm.saveCstInfo(c);
		return c;
	}

	private Business biz() {
		Business b = new Business();
		b.name = "规则业务";
		return dm.saveBizInfo(b);
	}

	private Record record(int type, long targetId) {
		Record r = new Record();
		r.type = type;
		r.targetId = targetId;
		r.text = "记录";
		r.createTime = System.currentTimeMillis();
		dm.saveRecord(r);
		return r;
	}

	/**
	 * Returns 0 when no tag of that type has the value.
	 */
	private int count(int type, String value) {
		for (Tag tag : dm.getTagsByType(type)) {
			if (tag.value.equals(value)) {
				return tag.count;
			}
		}
		return 0;
	}
}
