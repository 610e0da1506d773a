/*
 * Keeps the app's businesses, customers, tags, relations, records, notes, note templates, push
 * messages and app parameters in one SQLite database, created from SCHEMA on first open. Each
 * public method gets its connection through db(), builds ContentValues or a query, and turns
 * cursors into beans with the read* helpers, each of which closes its cursor. Tags and records of
 * businesses and customers share one table each, told apart by a type column, so deleting a
 * business or customer clears those rows in the same transaction. Objects carrying the new-object
 * id are inserted and receive the row id; others are updated in place.
 */
package com.telnonor.mycc.data.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telnonor.appBase.utils.PinyinUtils;
import com.telnonor.mycc.R;
import com.telnonor.mycc.data.bean.Business;
import com.telnonor.mycc.data.bean.Customer;
import com.telnonor.mycc.data.bean.Note;
import com.telnonor.mycc.data.bean.NoteTemplate;
import com.telnonor.mycc.data.bean.PushMessage;
import com.telnonor.mycc.data.bean.Record;
import com.telnonor.mycc.data.bean.Relation;
import com.telnonor.mycc.data.bean.Tag;
import com.telnonor.mycc.data.manager.IDataManager;
import com.telnonor.mycc.resource.AppImageResource;
import com.telnonor.mycc.ui.search.SearchActivity;
import com.telnonor.mycc.ui.search.SearchResultData;
import com.telnonor.mycc.ui.track.TrackBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * 应用的SQLite数据库：业务、客户、标签、关系、记录、便签、便签模板、推送消息和应用参数。
 * 数据库文件的位置由传入的Context(MyccDsatabaseContext)决定。
 * id为-1的对象新增，新id写回该对象；标记列存MARK(2)/UN_MARK(1)；返回的列表不为null。
 */
public class MyccDataBaseHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "com.telnonor.mycc.database";
	/**
	 * onCreate runs only when no database file exists, so a schema change here needs a higher
	 * version and matching steps in onUpgrade.
	 */
	private static final int DB_VERSION = 1;

	/**
	 * Run in order by onCreate. The composite primary keys allow one row per tag value and target,
	 * one relation per business and customer pair, and one row per ordered customer pair; the
	 * record index serves the type and target_id lookups.
	 */
	private static final String[] SCHEMA = {
			"CREATE TABLE business (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, detail TEXT,"
					+ " mark INTEGER DEFAULT 1, create_time INTEGER, modify_time INTEGER)",
			"CREATE TABLE customer (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, name_full_pinyin TEXT,"
					+ " company TEXT, duty TEXT, native_place TEXT, phone TEXT, wechat TEXT, qq TEXT, email TEXT,"
					+ " address TEXT, weibo TEXT, remark TEXT, icon_type INTEGER DEFAULT 0, icon_path TEXT,"
					+ " contact_id INTEGER DEFAULT -1, create_time INTEGER, modify_time INTEGER)",
			// 业务(type 1)和客户(type 2)的标签
			"CREATE TABLE tag (type INTEGER, target_id INTEGER, value TEXT, PRIMARY KEY (type, target_id, value))",
			"CREATE TABLE biz_cst_relation (biz_id INTEGER, cst_id INTEGER, relation TEXT, PRIMARY KEY (biz_id, cst_id))",
			// 客户之间的关系不分方向，两个id按保存时的顺序存
			"CREATE TABLE cst_relation (cst_id1 INTEGER, cst_id2 INTEGER, relation TEXT, PRIMARY KEY (cst_id1, cst_id2))",
			"CREATE TABLE record (id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, target_id INTEGER, logo TEXT,"
					+ " text TEXT, voice TEXT, photos TEXT, address TEXT, latlng TEXT, create_time INTEGER)",
			"CREATE INDEX record_target ON record (type, target_id)",
			"CREATE TABLE note (id INTEGER PRIMARY KEY AUTOINCREMENT, content TEXT, address TEXT, latlng TEXT,"
					+ " weather TEXT, mark INTEGER DEFAULT 1, create_time INTEGER, modify_time INTEGER)",
			"CREATE TABLE note_template (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, content TEXT, modify_time INTEGER)",
			"CREATE TABLE push_message (id INTEGER PRIMARY KEY AUTOINCREMENT, theme TEXT, title TEXT, intro TEXT,"
					+ " content TEXT, url TEXT, is_read INTEGER DEFAULT 0, push_time INTEGER)",
			"CREATE TABLE app_parameter (name TEXT PRIMARY KEY, value TEXT, detail TEXT)" };

	/**
	 * Matches a customer pair stored in either order; callers bind (a, b, b, a).
	 */
	private static final String CST_RELATION_WHERE = "(cst_id1=? AND cst_id2=?) OR (cst_id1=? AND cst_id2=?)";

	/**
	 * 足迹：有定位的记录和便签，两个?依次为TrackBean.typeRecord、typeNote
	 */
	private static final String TRACK_SQL = "SELECT id, text title, logo, address, latlng, create_time time, ? type"
			+ " FROM record WHERE TRIM(latlng) <> ''"
			+ " UNION ALL SELECT id, content, NULL, address, latlng, create_time, ? FROM note WHERE TRIM(latlng) <> ''";

	/**
	 * Used only to look up head icon resources during search.
	 */
	private final Context context;

	public MyccDataBaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (String sql : SCHEMA) {
			db.execSQL(sql);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 只有版本1
	}

	/**
	 * SQLiteOpenHelper keeps the connection open after the first call, so the repeated db() calls
	 * share it, and writes made while a transaction is open on it join that transaction.
	 */
	private SQLiteDatabase db() {
		return getWritableDatabase();
	}

	// ---------------------------------------------------------------- 业务

	/**
	 * 所有业务(含标签)，最近修改的在前
	 */
	public ArrayList<Business> getBizInfos() {
		// Tags for all businesses come from one query; a business with no tags keeps the empty
		// list that readBizs gave it.
		ArrayList<Business> list = readBizs(db().query("business", null, null, null, null, null, "modify_time DESC"));
		HashMap<Long, ArrayList<String>> tagMap = getTagMap(Tag.typeBiz);
		for (Business biz : list) {
			if (tagMap.containsKey(biz.id)) {
				biz.tagList = tagMap.get(biz.id);
			}
		}
		return list;
	}

	/**
	 * 不存在时返回null
	 */
	public Business getBizInfo(long bizId) {
		ArrayList<Business> list = readBizs(db().query("business", null, "id=?", args(bizId), null, null, null));
		if (list.isEmpty()) {
			return null;
		}
		list.get(0).tagList = getTags(Tag.typeBiz, bizId);
		return list.get(0);
	}

	/**
	 * 只写入不为null的名称和描述(BizMainActivity加标签后保存只带id的业务)，并更新修改时间；
	 * 标记只由updateBizMark修改。返回保存后的业务，没有更新到时返回null。
	 */
	public Business updateBizInfo(Business biz) {
		ContentValues values = new ContentValues();
		// putIfNotNull skips null fields, so a business that carries only its id changes nothing
		// but modify_time.
		putIfNotNull(values, "name", biz.name);
		putIfNotNull(values, "detail", biz.detail);
		values.put("modify_time", System.currentTimeMillis());
		// update returns the number of rows changed, which is 0 when no business has this id.
		if (db().update("business", values, "id=?", args(biz.id)) == 0) {
			return null;
		}
		// Reads the stored row back with its tags instead of returning the object passed in.
		return getBizInfo(biz.id);
	}

	/**
	 * 新增业务，新id和时间写回biz；失败返回null
	 */
	public Business insertBizInfo(Business biz) {
		// The times are set on biz before the insert, so they are filled even when null is
		// returned.
		biz.createTime = System.currentTimeMillis();
		biz.modifyTime = biz.createTime;
		ContentValues values = new ContentValues();
		values.put("name", biz.name);
		values.put("detail", biz.detail);
		values.put("mark", biz.mark ? Business.MARK : Business.UN_MARK);
		values.put("create_time", biz.createTime);
		values.put("modify_time", biz.modifyTime);
		long id = db().insert("business", null, values);
		if (id == -1) {
			return null;
		}
		biz.id = id;
		return biz;
	}

	/**
	 * 删除业务及其标签、关系和记录
	 */
	public void deleteBizInfo(long bizId) {
		SQLiteDatabase db = db();
		// The business row, its tags, its customer links and its records are removed together or
		// not at all.
		db.beginTransaction();
		try {
			db.delete("business", "id=?", args(bizId));
			db.delete("tag", "type=? AND target_id=?", args(Tag.typeBiz, bizId));
			db.delete("biz_cst_relation", "biz_id=?", args(bizId));
			db.delete("record", "type=? AND target_id=?", args(Record.typeBiz, bizId));
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 业务下还有记录或关系时返回true
	 */
	public boolean existDataForBiz(long bizId) {
		// Tags are not counted.
		return DatabaseUtils.queryNumEntries(db(), "record", "type=? AND target_id=?", args(Record.typeBiz, bizId)) > 0
				|| DatabaseUtils.queryNumEntries(db(), "biz_cst_relation", "biz_id=?", args(bizId)) > 0;
	}

	public void updateBizMark(boolean isMark, long bizId) {
		ContentValues values = new ContentValues();
		values.put("mark", isMark ? Business.MARK : Business.UN_MARK);
		db().update("business", values, "id=?", args(bizId));
	}

	public void updateBizTag(ArrayList<String> tagList, long bizId) {
		insertTags(Tag.typeBiz, bizId, tagList);
	}

	public void deleteBizTag(ArrayList<String> tagList, long bizId) {
		deleteTags(Tag.typeBiz, bizId, tagList);
	}

	/**
	 * 业务关联的客户，按关联的先后
	 */
	public ArrayList<Relation> getBizRelations(long bizId) {
		// Ordering by r.rowid keeps the order in which links were made, since renaming a relation
		// keeps its rowid. Links whose customer row no longer exists drop out of the inner join.
		return readRelations(db().rawQuery("SELECT c.*, r.relation FROM biz_cst_relation r"
				+ " JOIN customer c ON c.id=r.cst_id WHERE r.biz_id=? ORDER BY r.rowid", args(bizId)));
	}

	/**
	 * 新增关联，已关联时修改关系
	 */
	public boolean saveBizRelations(long bizId, long cstId, String relation) {
		ContentValues values = new ContentValues();
		values.put("relation", relation);
		// Update first, so an existing pair only changes its name and returns true. Otherwise
		// insert, which returns -1 on failure.
		if (db().update("biz_cst_relation", values, "biz_id=? AND cst_id=?", args(bizId, cstId)) > 0) {
			return true;
		}
		values.put("biz_id", bizId);
		values.put("cst_id", cstId);
		return db().insert("biz_cst_relation", null, values) != -1;
	}

	public boolean deleteBizRelations(long bizId, long cstId) {
		return db().delete("biz_cst_relation", "biz_id=? AND cst_id=?", args(bizId, cstId)) > 0;
	}

	// ---------------------------------------------------------------- 记录

	/**
	 * 业务(Record.typeBiz)或客户(Record.typeCst)的记录，新的在前
	 */
	public ArrayList<Record> getRecordsByTargetId(long targetId, int type) {
		// id DESC breaks ties between records created in the same millisecond.
		return readRecords(db().query("record", null, "type=? AND target_id=?", args(type, targetId), null, null,
				"create_time DESC, id DESC"));
	}

	public ArrayList<Record> getRecords(ArrayList<Long> targetIdList, int type) {
		ArrayList<Record> list = new ArrayList<Record>();
		// Results are joined per target in list order; each group is newest first, but the whole
		// list is not sorted again.
		for (Long targetId : targetIdList) {
			list.addAll(getRecordsByTargetId(targetId, type));
		}
		return list;
	}

	/**
	 * 有定位的记录，新的在前；pageIndex从0开始
	 */
	public ArrayList<Record> getRecordsWithLocation(int pageSize, int pageIndex) {
		// OFFSET is pageSize * pageIndex: pageSize 20 and pageIndex 2 skip 40 rows and return rows
		// 41 to 60. TRIM(latlng) <> '' also drops NULL latlng, because a comparison with NULL is
		// never true.
		return readRecords(db().rawQuery("SELECT * FROM record WHERE TRIM(latlng) <> ''"
				+ " ORDER BY create_time DESC, id DESC LIMIT ? OFFSET ?", args(pageSize, pageSize * pageIndex)));
	}

	public void insertRecords(ArrayList<Record> recordList) {
		SQLiteDatabase db = db();
		db.beginTransaction();
		try {
			for (Record record : recordList) {
				// insertRecord calls db() again, gets the same connection and so joins this
				// transaction; each record gets its new id back.
				insertRecord(record);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public int getRecordsWithLocationCount() {
		// Uses the same location test as getRecordsWithLocation, so it gives the total for paging.
		return (int) DatabaseUtils.queryNumEntries(db(), "record", "TRIM(latlng) <> ''");
	}

	/**
	 * 有定位的记录的"lat,lng"，按时间先后
	 */
	public ArrayList<String> getRecordLatLngs() {
		// Oldest first, the reverse of getRecordsWithLocation.
		return readStrings(db().rawQuery("SELECT latlng FROM record WHERE TRIM(latlng) <> ''"
				+ " ORDER BY create_time, id", null));
	}

	/**
	 * 新增记录，新id写回record
	 */
	public Record insertRecord(Record record) {
		ContentValues values = new ContentValues();
		values.put("type", record.type);
		values.put("target_id", record.targetId);
		values.put("logo", record.logo);
		values.put("text", record.text);
		values.put("voice", record.voice);
		values.put("photos", record.photos);
		values.put("address", record.address);
		values.put("latlng", record.latlng);
		values.put("create_time", record.createTime);
		// insert returns -1 on failure, and record.id then holds -1.
		record.id = db().insert("record", null, values);
		return record;
	}

	public void deleteRecord(long recordId) {
		db().delete("record", "id=?", args(recordId));
	}

	// ---------------------------------------------------------------- 标签

	/**
	 * 某类标签的所有不同值，用得多的在前；count为使用次数。
	 * 类型3、4是业务-客户和客户-客户关系中用过的关系名。
	 */
	public ArrayList<Tag> getAllTagsByType(int type) {
		Cursor c;
		// Type 3 and 4 counts come from relation rows rather than tag rows, and ties sort by name.
		// Relations with a NULL name group into one Tag with a null value.
		if (type == Tag.typeBizCstRelation) {
			c = db().rawQuery("SELECT relation, COUNT(*) FROM biz_cst_relation GROUP BY relation"
					+ " ORDER BY COUNT(*) DESC, relation", null);
		} else if (type == Tag.typeCstRelation) {
			c = db().rawQuery("SELECT relation, COUNT(*) FROM cst_relation GROUP BY relation"
					+ " ORDER BY COUNT(*) DESC, relation", null);
		} else {
			c = db().rawQuery("SELECT value, COUNT(*) FROM tag WHERE type=? GROUP BY value"
					+ " ORDER BY COUNT(*) DESC, value", args(type));
		}
		ArrayList<Tag> list = new ArrayList<Tag>();
		try {
			while (c.moveToNext()) {
				Tag tag = new Tag();
				tag.value = c.getString(0);
				tag.count = c.getInt(1);
				tag.type = type;
				list.add(tag);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/**
	 * 已有的标签忽略
	 */
	private void insertTags(int type, long targetId, ArrayList<String> tagList) {
		// Each tag is a separate insert with no transaction. CONFLICT_IGNORE skips a value the
		// primary key already holds, and that row keeps its rowid.
		for (String tag : tagList) {
			ContentValues values = new ContentValues();
			values.put("type", type);
			values.put("target_id", targetId);
			values.put("value", tag);
			db().insertWithOnConflict("tag", null, values, SQLiteDatabase.CONFLICT_IGNORE);
		}
	}

	private void deleteTags(int type, long targetId, ArrayList<String> tagList) {
		for (String tag : tagList) {
			// Deletes exact value matches only; a value that is not stored changes nothing.
			db().delete("tag", "type=? AND target_id=? AND value=?", args(type, targetId, tag));
		}
	}

	/**
	 * 一个业务或客户的标签，按添加顺序
	 */
	private ArrayList<String> getTags(int type, long targetId) {
		// rowid order is the order in which the tags were first added.
		return readStrings(db().query("tag", new String[] { "value" }, "type=? AND target_id=?", args(type, targetId),
				null, null, "rowid"));
	}

	/**
	 * 某类对象的标签：id -> 标签列表(按添加顺序)
	 */
	private HashMap<Long, ArrayList<String>> getTagMap(int type) {
		HashMap<Long, ArrayList<String>> map = new HashMap<Long, ArrayList<String>>();
		// Builds the map in one pass. Ids with no tags have no key, so get returns null for them.
		Cursor c = db().query("tag", null, "type=?", args(type), null, null, "rowid");
		try {
			while (c.moveToNext()) {
				long targetId = getLong(c, "target_id");
				if (!map.containsKey(targetId)) {
					map.put(targetId, new ArrayList<String>());
				}
				map.get(targetId).add(getString(c, "value"));
			}
		} finally {
			c.close();
		}
		return map;
	}

	// ---------------------------------------------------------------- 客户

	/**
	 * id为-1时新增(新id写回cst)，否则修改资料；标签和联系人id不在这里改
	 */
	public Customer saveCstInfo(Customer cst) {
		if (cst == null) {
			throw new IllegalArgumentException("cst is null");
		}
		ContentValues values = new ContentValues();
		// Every field is written, so a null field clears its column; contact_id is not touched
		// here.
		values.put("name", cst.name);
		values.put("company", cst.company);
		values.put("duty", cst.duty);
		values.put("native_place", cst.nativePlace);
		values.put("phone", cst.phone);
		values.put("wechat", cst.wechat);
		values.put("qq", cst.qq);
		values.put("email", cst.email);
		values.put("address", cst.address);
		values.put("weibo", cst.weibo);
		values.put("remark", cst.remark);
		values.put("icon_type", cst.iconType);
		values.put("icon_path", cst.iconPath);
		return saveCst(cst, values);
	}

	/**
	 * 导入手机联系人：已从同一联系人(contactId)导入过的客户只更新联系人带来的不为空的资料，
	 * 否则新增；每个客户的id都写回
	 */
	public void saveCstInfos(ArrayList<Customer> cstList) {
		SQLiteDatabase db = db();
		db.beginTransaction();
		try {
			for (Customer cst : cstList) {
				// Ids set by the caller are ignored: each customer starts as new and becomes an
				// update only when a customer with its contactId already exists.
				cst.id = IDataManager.newObjectId;
				if (cst.contactId != Customer.emptyContactId) {
					// ORDER BY id with limit "1" picks the oldest customer imported from that
					// contact.
					Cursor c = db.query("customer", new String[] { "id" }, "contact_id=?", args(cst.contactId), null,
							null, "id", "1");
					try {
						if (c.moveToFirst()) {
							cst.id = c.getLong(0);
						}
					} finally {
						c.close();
					}
				}
				ContentValues values = new ContentValues();
				// Only non-null contact fields are written, so an existing customer's other
				// columns stay as they were.
				putIfNotNull(values, "name", cst.name);
				putIfNotNull(values, "company", cst.company);
				putIfNotNull(values, "duty", cst.duty);
				putIfNotNull(values, "phone", cst.phone);
				putIfNotNull(values, "email", cst.email);
				putIfNotNull(values, "address", cst.address);
				saveCst(cst, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * id为-1时新增并写回id和时间，否则修改；写入姓名时同时写入其拼音，并更新修改时间
	 */
	private Customer saveCst(Customer cst, ContentValues values) {
		// The pinyin key follows the name: it is recomputed on insert and whenever name is
		// written. An insert with a null name gets "#".
		if (cst.id == IDataManager.newObjectId || values.containsKey("name")) {
			values.put("name_full_pinyin", PinyinUtils.toPinyin(cst.name));
		}
		cst.modifyTime = System.currentTimeMillis();
		values.put("modify_time", cst.modifyTime);
		// contact_id and create_time are written only on insert, so an update changes neither.
		if (cst.id == IDataManager.newObjectId) {
			cst.createTime = cst.modifyTime;
			values.put("create_time", cst.createTime);
			values.put("contact_id", cst.contactId);
			// insert returns -1 on failure, which leaves cst.id at -1.
			cst.id = db().insert("customer", null, values);
		} else {
			db().update("customer", values, "id=?", args(cst.id));
		}
		return cst;
	}

	/**
	 * 有电话的客户，供通话记录和短信的导入匹配
	 */
	public ArrayList<Customer> getCstSimpleInfosForImportRecord() {
		// TRIM(phone) <> '' skips NULL, empty and space-only phones.
		return readCsts(db().query("customer", null, "TRIM(phone) <> ''", null, null, null, "id"));
	}

	/**
	 * 所有客户(不含标签)，按拼音排序；withLastRecordTime为true时lastOptTime为最近一条记录的时间(没有记录为0)
	 */
	public ArrayList<Customer> getCstSimpleInfos(boolean withLastRecordTime) {
		if (withLastRecordTime) {
			// The subquery finds each customer's newest record time. With no records MAX is NULL,
			// which the cursor reads as 0.
			return readCsts(db().rawQuery("SELECT c.*, (SELECT MAX(r.create_time) FROM record r"
					+ " WHERE r.type=? AND r.target_id=c.id) last_opt_time FROM customer c ORDER BY c.name_full_pinyin",
					args(Record.typeCst)));
		}
		return readCsts(db().query("customer", null, null, null, null, null, "name_full_pinyin"));
	}

	/**
	 * 从手机联系人导入的客户：contactId -> 客户
	 */
	public HashMap<Long, Customer> getCstMobileContactIds() {
		HashMap<Long, Customer> map = new HashMap<Long, Customer>();
		// Customers are keyed by contactId; when two share one, the row read later replaces the
		// earlier one.
		for (Customer cst : readCsts(db().query("customer", null, "contact_id<>?", args(Customer.emptyContactId),
				null, null, null))) {
			map.put(cst.contactId, cst);
		}
		return map;
	}

	/**
	 * 客户的全部资料(含标签)，不存在时返回null
	 */
	public Customer getCstInfoById(long cstId) {
		// getCstSimpleInfos leaves tags out, so this is the read that includes them.
		ArrayList<Customer> list = readCsts(db().query("customer", null, "id=?", args(cstId), null, null, null));
		if (list.isEmpty()) {
			return null;
		}
		Customer cst = list.get(0);
		cst.tagList = getTags(Tag.typeCst, cstId);
		return cst;
	}

	/**
	 * 删除客户及其标签、关系(两边)和记录
	 */
	public void deleteCstInfo(long cstId) {
		SQLiteDatabase db = db();
		// The customer, its tags, relations on either side, business links and records are removed
		// together or not at all.
		db.beginTransaction();
		try {
			db.delete("customer", "id=?", args(cstId));
			db.delete("tag", "type=? AND target_id=?", args(Tag.typeCst, cstId));
			db.delete("cst_relation", "cst_id1=? OR cst_id2=?", args(cstId, cstId));
			db.delete("biz_cst_relation", "cst_id=?", args(cstId));
			db.delete("record", "type=? AND target_id=?", args(Record.typeCst, cstId));
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 客户还有记录或关系时返回true
	 */
	public boolean existDataForCst(long cstId) {
		// Tags are not counted.
		return DatabaseUtils.queryNumEntries(db(), "record", "type=? AND target_id=?", args(Record.typeCst, cstId)) > 0
				|| DatabaseUtils.queryNumEntries(db(), "cst_relation", "cst_id1=? OR cst_id2=?", args(cstId, cstId)) > 0
				|| DatabaseUtils.queryNumEntries(db(), "biz_cst_relation", "cst_id=?", args(cstId)) > 0;
	}

	/**
	 * 与该客户有关系的客户，不论关系是从哪一边建立的；target为对方
	 */
	public ArrayList<Relation> getCstsRelation(long cstId) {
		// The join puts the other customer of each pair in c, whichever column holds that
		// customer; rowid keeps creation order.
		return readRelations(db().rawQuery("SELECT c.*, r.relation FROM cst_relation r JOIN customer c"
				+ " ON (r.cst_id1=? AND c.id=r.cst_id2) OR (r.cst_id2=? AND c.id=r.cst_id1) ORDER BY r.rowid",
				args(cstId, cstId)));
	}

	/**
	 * 新增关系；两人(不论顺序)已有关系时修改关系名
	 */
	public boolean saveCstsRelation(long cstId1, long cstId2, String relation) {
		ContentValues values = new ContentValues();
		values.put("relation", relation);
		// Binding (id1, id2, id2, id1) finds the pair in either stored order. An update keeps the
		// stored order, and a new pair is stored as given.
		if (db().update("cst_relation", values, CST_RELATION_WHERE, args(cstId1, cstId2, cstId2, cstId1)) > 0) {
			return true;
		}
		values.put("cst_id1", cstId1);
		values.put("cst_id2", cstId2);
		return db().insert("cst_relation", null, values) != -1;
	}

	public boolean deleteCstsRelation(long cstId1, long cstId2) {
		return db().delete("cst_relation", CST_RELATION_WHERE, args(cstId1, cstId2, cstId2, cstId1)) > 0;
	}

	public void updateCstTag(ArrayList<String> tagList, long cstId) {
		insertTags(Tag.typeCst, cstId, tagList);
	}

	public void deleteCstTag(ArrayList<String> tagList, long cstId) {
		deleteTags(Tag.typeCst, cstId, tagList);
	}

	// ---------------------------------------------------------------- 搜索

	/**
	 * type为SearchActivity.searchTypeAll时搜索业务(名称、描述、标签)、客户和便签(内容、地址)，
	 * 为searchTypeCst时只搜索客户(姓名、公司、电话、标签)。keyWord为匹配到的文字(多处时以换行连接)。
	 */
	public ArrayList<SearchResultData> searchBizAndCst(String keyword, int type) {
		ArrayList<SearchResultData> list = new ArrayList<SearchResultData>();
		// Matching uses String.contains and is case-sensitive. Results come in this order:
		// businesses, then customers, then notes.
		if (type == SearchActivity.searchTypeAll) {
			for (Business biz : getBizInfos()) {
				addSearchResult(list, keyword, SearchResultData.typeBiz, biz.id, biz.name, biz.detail,
						R.drawable.biz_default, biz.tagList, biz.name, biz.detail);
			}
		}
		// getCstSimpleInfos returns customers without tags, so all customer tags are fetched here
		// in one query.
		HashMap<Long, ArrayList<String>> tagMap = getTagMap(Tag.typeCst);
		for (Customer cst : getCstSimpleInfos(false)) {
			int iconResId = R.drawable.cst_default;
			// Customers with a drawable icon show that resource; all others keep the default.
			if (cst.iconType == Customer.iconTypeDrawable) {
				iconResId = AppImageResource.getHeadIconResourceId(cst.iconPath, context);
			}
			addSearchResult(list, keyword, SearchResultData.typeCst, cst.id, cst.name, cst.company, iconResId,
					tagMap.get(cst.id), cst.name, cst.company, cst.phone);
		}
		if (type == SearchActivity.searchTypeAll) {
			for (Note note : getNoteList()) {
				addSearchResult(list, keyword, SearchResultData.typeNote, note.id, note.content, note.address,
						R.drawable.note, null, note.content, note.address);
			}
		}
		return list;
	}

	/**
	 * texts和tagList中包含keyword的文字组成keyWord；都不包含时不加入结果
	 */
	private static void addSearchResult(ArrayList<SearchResultData> list, String keyword, int type, long id,
			String title, String detail, int iconResId, ArrayList<String> tagList, String... texts) {
		// Texts are checked before tags, and matching ones are joined with newlines. Example:
		// keyword "Li" with name "Li Lei" and tag "Li family" gives "Li Lei\nLi family". An empty
		// keyword matches every non-null text.
		ArrayList<String> all = new ArrayList<String>(Arrays.asList(texts));
		if (tagList != null) {
			all.addAll(tagList);
		}
		StringBuilder matched = new StringBuilder();
		for (String text : all) {
			if (text != null && text.contains(keyword)) {
				matched.append(matched.length() > 0 ? "\n" : "").append(text);
			}
		}
		if (matched.length() > 0) {
			SearchResultData data = new SearchResultData();
			data.title = title;
			data.id = id;
			data.type = type;
			data.detail = detail;
			data.keyWord = matched.toString();
			data.iconType = SearchResultData.iconTypeRes;
			data.iconResId = iconResId;
			list.add(data);
		}
	}

	// ---------------------------------------------------------------- 推送消息

	public void insertMessage(PushMessage msg) {
		ContentValues values = new ContentValues();
		values.put("theme", msg.theme);
		values.put("title", msg.title);
		values.put("intro", msg.intro);
		values.put("content", msg.content);
		values.put("url", msg.url);
		values.put("is_read", msg.isRead);
		values.put("push_time", msg.pushTime);
		// The new row id, or -1 on failure, is written back.
		msg.id = db().insert("push_message", null, values);
	}

	/**
	 * 返回标为已读的条数
	 */
	public int setAllMessageReaded() {
		ContentValues values = new ContentValues();
		values.put("is_read", PushMessage.typeReaded);
		// Only unread rows change, so the count equals the number that were unread.
		return db().update("push_message", values, "is_read=?", args(PushMessage.typeUnRead));
	}

	public void deleteMessage(long msgId) {
		db().delete("push_message", "id=?", args(msgId));
	}

	/**
	 * 新的在前
	 */
	public ArrayList<PushMessage> getAllMessages() {
		// id DESC puts the later insert first when messages share a push time.
		return readMessages(db().query("push_message", null, null, null, null, null, "push_time DESC, id DESC"));
	}

	public int getUnReadMsgCount() {
		return (int) DatabaseUtils.queryNumEntries(db(), "push_message", "is_read=?", args(PushMessage.typeUnRead));
	}

	/**
	 * 最新的一条，没有时返回null
	 */
	public PushMessage getFirstMessage() {
		// Same order as getAllMessages, limited to one row.
		ArrayList<PushMessage> list = readMessages(db().query("push_message", null, null, null, null, null,
				"push_time DESC, id DESC", "1"));
		return list.isEmpty() ? null : list.get(0);
	}

	// ---------------------------------------------------------------- 应用参数

	/**
	 * 不存在时返回null
	 */
	public String getAppParameter(String name) {
		// Only the value column is read, so a stored NULL value also comes back as null.
		ArrayList<String> list = readStrings(db().query("app_parameter", new String[] { "value" }, "name=?", args(name),
				null, null, null));
		return list.isEmpty() ? null : list.get(0);
	}

	public void saveAppParameter(String name, String value, String detail) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("value", value);
		values.put("detail", detail);
		// name is the primary key, so an existing parameter is replaced as a whole row, value and
		// detail both.
		db().insertWithOnConflict("app_parameter", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void deleteAppParameter(String name) {
		db().delete("app_parameter", "name=?", args(name));
	}

	// ---------------------------------------------------------------- 便签和模板

	/**
	 * 不存在时返回null
	 */
	public Note getNote(long noteId) {
		ArrayList<Note> list = readNotes(db().query("note", null, "id=?", args(noteId), null, null, null));
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * 最近修改的在前
	 */
	public ArrayList<Note> getNoteList() {
		// Also supplies the notes searched by searchBizAndCst.
		return readNotes(db().query("note", null, null, null, null, null, "modify_time DESC"));
	}

	/**
	 * id为-1时新增(新id写回note)，否则修改内容、位置、天气和修改时间；创建时间和标记不在这里改
	 */
	public Note saveNote(Note note) {
		ContentValues values = new ContentValues();
		values.put("content", note.content);
		values.put("address", note.address);
		values.put("latlng", note.latlng);
		values.put("weather", note.weather);
		// modify_time, and on insert create_time, come from the note rather than the clock, so the
		// caller sets them.
		values.put("modify_time", note.modifyTime);
		if (note.id == IDataManager.newObjectId) {
			// mark is written only on insert; saveNoteMark changes it later.
			values.put("mark", note.mark ? Note.MARK : Note.UN_MARK);
			values.put("create_time", note.createTime);
			note.id = db().insert("note", null, values);
		} else {
			db().update("note", values, "id=?", args(note.id));
		}
		return note;
	}

	public void deleteNote(long noteId) {
		db().delete("note", "id=?", args(noteId));
	}

	public void saveNoteMark(long noteId, boolean isMark) {
		ContentValues values = new ContentValues();
		values.put("mark", isMark ? Note.MARK : Note.UN_MARK);
		db().update("note", values, "id=?", args(noteId));
	}

	/**
	 * 最近修改的在前
	 */
	public ArrayList<NoteTemplate> getNoteTemplateList() {
		ArrayList<NoteTemplate> list = new ArrayList<NoteTemplate>();
		// Read inline rather than through a read* helper; the cursor is still closed in finally.
		Cursor c = db().query("note_template", null, null, null, null, null, "modify_time DESC");
		try {
			while (c.moveToNext()) {
				NoteTemplate tmp = new NoteTemplate();
				tmp.id = getLong(c, "id");
				tmp.name = getString(c, "name");
				tmp.content = getString(c, "content");
				tmp.modifyTime = getLong(c, "modify_time");
				list.add(tmp);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/**
	 * id为-1时新增(新id写回tmp)，否则修改
	 */
	public NoteTemplate saveNoteTemplate(NoteTemplate tmp) {
		ContentValues values = new ContentValues();
		values.put("name", tmp.name);
		values.put("content", tmp.content);
		// modify_time is taken from tmp, not from the clock.
		values.put("modify_time", tmp.modifyTime);
		if (tmp.id == IDataManager.newObjectId) {
			tmp.id = db().insert("note_template", null, values);
		} else {
			db().update("note_template", values, "id=?", args(tmp.id));
		}
		return tmp;
	}

	public void deleteNoteTemplate(long tmpId) {
		db().delete("note_template", "id=?", args(tmpId));
	}

	// ---------------------------------------------------------------- 足迹

	/**
	 * 有定位的记录和便签，新的在前，每页pageSize条，pageIndex从0开始
	 */
	public ArrayList<TrackBean> getTrackInPage(int pageSize, int pageIndex) {
		ArrayList<TrackBean> list = new ArrayList<TrackBean>();
		// The first two arguments fill the type placeholders inside TRACK_SQL, the last two fill
		// LIMIT and OFFSET. UNION ALL takes its column names from the record SELECT, so note rows
		// are also read through title and time, with a NULL logo. Within one time, rows order by
		// type value, then id DESC.
		Cursor c = db().rawQuery(TRACK_SQL + " ORDER BY time DESC, type, id DESC LIMIT ? OFFSET ?",
				args(TrackBean.typeRecord, TrackBean.typeNote, pageSize, pageSize * pageIndex));
		try {
			while (c.moveToNext()) {
				TrackBean track = new TrackBean();
				track.id = getLong(c, "id");
				track.title = getString(c, "title");
				track.logo = getString(c, "logo");
				track.address = getString(c, "address");
				track.latlng = getString(c, "latlng");
				track.time = getLong(c, "time");
				track.type = getInt(c, "type");
				list.add(track);
			}
		} finally {
			c.close();
		}
		return list;
	}

	public int getTrackCount() {
		// Counts the rows of the union; the type arguments are still bound because TRACK_SQL holds
		// placeholders.
		return (int) DatabaseUtils.longForQuery(db(), "SELECT COUNT(*) FROM (" + TRACK_SQL + ")",
				args(TrackBean.typeRecord, TrackBean.typeNote));
	}

	/**
	 * 足迹的"lat,lng"，按时间先后
	 */
	public ArrayList<String> getTrackLatLngs() {
		// Oldest first: time, type and id are all flipped, so this is the exact reverse of
		// getTrackInPage's order.
		return readStrings(db().rawQuery("SELECT latlng FROM (" + TRACK_SQL + ") ORDER BY time, type DESC, id",
				args(TrackBean.typeRecord, TrackBean.typeNote)));
	}

	// ---------------------------------------------------------------- 读取游标

	/**
	 * 读取业务，标签为空列表
	 */
	private static ArrayList<Business> readBizs(Cursor c) {
		ArrayList<Business> list = new ArrayList<Business>();
		try {
			while (c.moveToNext()) {
				Business biz = new Business();
				biz.id = getLong(c, "id");
				biz.name = getString(c, "name");
				biz.detail = getString(c, "detail");
				// mark is true only for the MARK value; any other stored value reads as not
				// marked.
				biz.mark = getInt(c, "mark") == Business.MARK;
				biz.createTime = getLong(c, "create_time");
				biz.modifyTime = getLong(c, "modify_time");
				biz.tagList = new ArrayList<String>();
				list.add(biz);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/**
	 * 读取客户(不含标签)，有last_opt_time列时填入lastOptTime
	 */
	private static ArrayList<Customer> readCsts(Cursor c) {
		ArrayList<Customer> list = new ArrayList<Customer>();
		try {
			// getColumnIndex returns -1 when the query has no last_opt_time column, as in the
			// plain customer queries.
			int lastOptTimeIndex = c.getColumnIndex("last_opt_time");
			while (c.moveToNext()) {
				Customer cst = new Customer();
				cst.id = getLong(c, "id");
				cst.name = getString(c, "name");
				cst.nameFullPinyin = getString(c, "name_full_pinyin");
				cst.company = getString(c, "company");
				cst.duty = getString(c, "duty");
				cst.nativePlace = getString(c, "native_place");
				cst.phone = getString(c, "phone");
				cst.wechat = getString(c, "wechat");
				cst.qq = getString(c, "qq");
				cst.email = getString(c, "email");
				cst.address = getString(c, "address");
				cst.weibo = getString(c, "weibo");
				cst.remark = getString(c, "remark");
				cst.iconType = getInt(c, "icon_type");
				cst.iconPath = getString(c, "icon_path");
				cst.contactId = getLong(c, "contact_id");
				cst.createTime = getLong(c, "create_time");
				cst.modifyTime = getLong(c, "modify_time");
				if (lastOptTimeIndex >= 0) {
					cst.lastOptTime = c.getLong(lastOptTimeIndex);
				}
				list.add(cst);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/**
	 * 游标为客户的列加relation列，target为该客户
	 */
	private static ArrayList<Relation> readRelations(Cursor c) {
		ArrayList<Relation> list = new ArrayList<Relation>();
		try {
			while (c.moveToNext()) {
				Relation relation = new Relation();
				// The target fields come from the customer columns of the join, with company as
				// the detail.
				relation.targetId = getLong(c, "id");
				relation.targetName = getString(c, "name");
				relation.targetIconType = getInt(c, "icon_type");
				relation.targetIconPath = getString(c, "icon_path");
				relation.targetDetail = getString(c, "company");
				relation.relation = getString(c, "relation");
				list.add(relation);
			}
		} finally {
			c.close();
		}
		return list;
	}

	private static ArrayList<Record> readRecords(Cursor c) {
		ArrayList<Record> list = new ArrayList<Record>();
		try {
			while (c.moveToNext()) {
				Record record = new Record();
				record.id = getLong(c, "id");
				record.type = getInt(c, "type");
				record.targetId = getLong(c, "target_id");
				record.logo = getString(c, "logo");
				record.text = getString(c, "text");
				record.voice = getString(c, "voice");
				record.photos = getString(c, "photos");
				record.address = getString(c, "address");
				record.latlng = getString(c, "latlng");
				record.createTime = getLong(c, "create_time");
				list.add(record);
			}
		} finally {
			c.close();
		}
		return list;
	}

	private static ArrayList<Note> readNotes(Cursor c) {
		ArrayList<Note> list = new ArrayList<Note>();
		try {
			while (c.moveToNext()) {
				Note note = new Note();
				note.id = getLong(c, "id");
				note.content = getString(c, "content");
				note.address = getString(c, "address");
				note.latlng = getString(c, "latlng");
				note.weather = getString(c, "weather");
				note.mark = getInt(c, "mark") == Note.MARK;
				note.createTime = getLong(c, "create_time");
				note.modifyTime = getLong(c, "modify_time");
				list.add(note);
			}
		} finally {
			c.close();
		}
		return list;
	}

	private static ArrayList<PushMessage> readMessages(Cursor c) {
		ArrayList<PushMessage> list = new ArrayList<PushMessage>();
		try {
			while (c.moveToNext()) {
				PushMessage msg = new PushMessage();
				msg.id = getLong(c, "id");
				msg.theme = getString(c, "theme");
				msg.title = getString(c, "title");
				msg.intro = getString(c, "intro");
				msg.content = getString(c, "content");
				msg.url = getString(c, "url");
				msg.isRead = getInt(c, "is_read");
				msg.pushTime = getLong(c, "push_time");
				list.add(msg);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/**
	 * 第一列的文字
	 */
	private static ArrayList<String> readStrings(Cursor c) {
		ArrayList<String> list = new ArrayList<String>();
		try {
			while (c.moveToNext()) {
				// NULL values are added as null.
				list.add(c.getString(0));
			}
		} finally {
			c.close();
		}
		return list;
	}

	private static String getString(Cursor c, String column) {
		// getColumnIndexOrThrow throws IllegalArgumentException when the cursor lacks the column,
		// so a query that stops selecting a column fails here instead of reading another one.
		return c.getString(c.getColumnIndexOrThrow(column));
	}

	private static long getLong(Cursor c, String column) {
		return c.getLong(c.getColumnIndexOrThrow(column));
	}

	private static int getInt(Cursor c, String column) {
		return c.getInt(c.getColumnIndexOrThrow(column));
	}

	private static void putIfNotNull(ContentValues values, String key, String value) {
		// Lets partial updates leave a column untouched instead of writing NULL.
		if (value != null) {
			values.put(key, value);
		}
	}

	/**
	 * SQL参数
	 */
	private static String[] args(Object... values) {
		// Each value is bound as text through String.valueOf: args(2, 15L) gives {"2", "15"}.
		// Comparisons with INTEGER columns still match, because SQLite applies the column's
		// numeric affinity to the text operand.
		String[] args = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			args[i] = String.valueOf(values[i]);
		}
		return args;
	}
}
