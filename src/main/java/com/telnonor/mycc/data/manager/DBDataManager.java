/*
 * Implements IDataManager by forwarding every call to one MyccDataBaseHelper built over a
 * MyccDsatabaseContext that wraps the given Context. Most methods pass arguments and results
 * through unchanged; the exceptions are saveBizInfo, which rejects null and picks update or insert
 * from the id, and the tag methods, which wrap a single tag in a one-element list because the
 * helper takes lists. Record lookups for one target fix the record type to Record.typeBiz or
 * Record.typeCst. The helper is the only state, so after construction the calls need no particular
 * order.
 */
package com.telnonor.mycc.data.manager;

import android.content.Context;

import com.telnonor.appBase.utils.MLog;
import com.telnonor.mycc.data.bean.Business;
import com.telnonor.mycc.data.bean.Customer;
import com.telnonor.mycc.data.bean.Note;
import com.telnonor.mycc.data.bean.NoteTemplate;
import com.telnonor.mycc.data.bean.PushMessage;
import com.telnonor.mycc.data.bean.Record;
import com.telnonor.mycc.data.bean.Relation;
import com.telnonor.mycc.data.bean.Tag;
import com.telnonor.mycc.data.dao.MyccDataBaseHelper;
import com.telnonor.mycc.data.dao.MyccDsatabaseContext;
import com.telnonor.mycc.ui.search.SearchResultData;
import com.telnonor.mycc.ui.track.TrackBean;

import java.util.ArrayList;
import java.util.HashMap;

public class DBDataManager implements IDataManager {
    /**
     * Single helper shared by all methods, created once in the constructor and never replaced.
     */
    private MyccDataBaseHelper dataDao;

    /**
     * The Context is wrapped in MyccDsatabaseContext before it reaches the helper, so the helper
     * sees that wrapper and not the raw Context.
     */
    public DBDataManager(Context context) {
        dataDao = new MyccDataBaseHelper(new MyccDsatabaseContext(context));
    }

    @Override
    public ArrayList<Business> getBizInfos() {
        return dataDao.getBizInfos();
    }

    @Override
    public Business getBizInfo(long bizId) {
        return dataDao.getBizInfo(bizId);
    }

    /**
     * Returns whatever the helper returns for the chosen insert or update, which can be null; in
     * that case a warning is logged and null still goes back to the caller, who must check it.
     */
    @Override
    public Business saveBizInfo(Business biz) {
        // Null is rejected up front with IllegalArgumentException instead of reaching the helper.
        if (biz == null) {
            throw new IllegalArgumentException("biz is null");
        }
        Business b = null;
        // Any id other than newObjectId (-1) counts as already stored, e.g. id 7 goes to
        // updateBizInfo while a fresh Business with id -1 goes to insertBizInfo.
        if (biz.id != newObjectId) {
            b = dataDao.updateBizInfo(biz);
            if (b == null) {
                MLog.w("[DB-DATA-MNG]更新业务失败，DB返回update结果为null，id={},name={}", biz.id, biz.name);
            }
        } else {
            b = dataDao.insertBizInfo(biz);
            if (b == null) {
                MLog.w("[DATA-MANAGER]新建业务失败，DB返回insert结果为null");
            }
        }
        return b;
    }

    @Override
    public void removeBusiness(long bizId) {
        dataDao.deleteBizInfo(bizId);
    }

    @Override
    public boolean existDataForBiz(long businessId) {
        return dataDao.existDataForBiz(businessId);
    }

    @Override
    public void updateBizMark(boolean isMark, long businessId) {
        dataDao.updateBizMark(isMark, businessId);
    }

    /**
     * Adds one tag by wrapping it in a one-element list for updateBizTag; a null tag is wrapped as
     * it is.
     */
    @Override
    public void saveBizTag(long bizId, String tag) {
        ArrayList<String> tagList = new ArrayList<String>();
        tagList.add(tag);
        dataDao.updateBizTag(tagList, bizId);
    }

    /**
     * Mirrors saveBizTag, sending a one-element list to deleteBizTag.
     */
    @Override
    public void removeBizTag(long bizId, String tag) {
        ArrayList<String> tagList = new ArrayList<String>();
        tagList.add(tag);
        dataDao.deleteBizTag(tagList, bizId);
    }

    @Override
    public ArrayList<Relation> getBizRelations(long bizId) {
        return dataDao.getBizRelations(bizId);
    }

    @Override
    public boolean saveBizRelation(long bizId, long cstId, String relation) {
        return dataDao.saveBizRelations(bizId, cstId, relation);
    }

    @Override
    public boolean removeBizRelation(long bizId, long cstId) {
        return dataDao.deleteBizRelations(bizId, cstId);
    }

    /**
     * Fixes the type to Record.typeBiz so only business records for this id are requested;
     * getCstRecords does the same with typeCst.
     */
    @Override
    public ArrayList<Record> getBizRecords(long bizId) {
        return dataDao.getRecordsByTargetId(bizId, Record.typeBiz);
    }

    /**
     * The type is passed through, so the caller chooses Record.typeBiz or Record.typeCst for every
     * id in the list.
     */
    @Override
    public ArrayList<Record> getRecords(ArrayList<Long> targetIdList, int type) {
        return dataDao.getRecords(targetIdList, type);
    }

    /**
     * Paging values reach the helper unchanged; pair this with getRecordsWithLocationCount to know
     * how many pages exist.
     */
    @Override
    public ArrayList<Record> getRecordsWithLocation(int pageSize, int pageIndex) {
        return dataDao.getRecordsWithLocation(pageSize, pageIndex);
    }

    @Override
    public void insertRecords(ArrayList<Record> recordList) {
        dataDao.insertRecords(recordList);
    }

    @Override
    public int getRecordsWithLocationCount() {
        return dataDao.getRecordsWithLocationCount();
    }

    @Override
    public ArrayList<String> getRecordLatLngs() {
        return dataDao.getRecordLatLngs();
    }

    /**
     * Always inserts; unlike saveBizInfo, no id check is made here.
     */
    @Override
    public Record saveRecord(Record record) {
        return dataDao.insertRecord(record);
    }

    @Override
    public void removeRecord(long recordId) {
        dataDao.deleteRecord(recordId);
    }

    @Override
    public ArrayList<Tag> getTagsByType(int tagType) {
        return dataDao.getAllTagsByType(tagType);
    }

    /**
     * The customer goes straight to the helper with no null check or id branch here, unlike
     * saveBizInfo.
     */
    @Override
    public Customer saveCstInfo(Customer cst) {
        return dataDao.saveCstInfo(cst);
    }

    @Override
    public void saveCstInfos(ArrayList<Customer> customerList) {
        dataDao.saveCstInfos(customerList);
    }

    @Override
    public ArrayList<Customer> getCstSimpleInfosForImportRecord() {
        return dataDao.getCstSimpleInfosForImportRecord();
    }

    @Override
    public ArrayList<Customer> getCstSimpleInfos(boolean withLastRecordTime) {
        return dataDao.getCstSimpleInfos(withLastRecordTime);
    }

    @Override
    public HashMap<Long, Customer> getCstMobileContactIds() {
        return dataDao.getCstMobileContactIds();
    }

    @Override
    public Customer getCstInfo(long customerId) {
        return dataDao.getCstInfoById(customerId);
    }

    @Override
    public void removeCustomer(long customerId) {
        dataDao.deleteCstInfo(customerId);
    }

    @Override
    public boolean existDataForCst(long customerId) {
        return dataDao.existDataForCst(customerId);
    }

    @Override
    public ArrayList<Record> getCstRecords(long cstId) {
        return dataDao.getRecordsByTargetId(cstId, Record.typeCst);
    }

    @Override
    public ArrayList<Relation> getCstRelation(long cstId) {
        return dataDao.getCstsRelation(cstId);
    }

    /**
     * Both customer ids and the label go to the helper in the given order.
     */
    @Override
    public boolean saveCstsRelation(long cstId1, long cstId2, String relation) {
        return dataDao.saveCstsRelation(cstId1, cstId2, relation);
    }

    @Override
    public boolean removeCstsRelation(long cstId1, long cstId2) {
        return dataDao.deleteCstsRelation(cstId1, cstId2);
    }

    /**
     * Same one-element-list wrapping as saveBizTag, sent to updateCstTag.
     */
    @Override
    public void saveCstTag(long cstId, String tag) {
        ArrayList<String> tagList = new ArrayList<String>();
        tagList.add(tag);
        dataDao.updateCstTag(tagList, cstId);
    }

    @Override
    public void removeCstTag(long cstId, String tag) {
        ArrayList<String> tagList = new ArrayList<String>();
        tagList.add(tag);
        dataDao.deleteCstTag(tagList, cstId);
    }

    @Override
    public ArrayList<SearchResultData> searchBizAndCst(String keyword, int type) {
        return dataDao.searchBizAndCst(keyword, type);
    }

    @Override
    public void savePushMessage(PushMessage msg) {
        dataDao.insertMessage(msg);
    }

    /**
     * Returns the helper's int result unchanged.
     */
    @Override
    public int setAllPushMessageReaded() {
        return dataDao.setAllMessageReaded();
    }

    @Override
    public void removePushMessage(long messageId) {
        dataDao.deleteMessage(messageId);
    }

    @Override
    public ArrayList<PushMessage> getAllPushMessages() {
        return dataDao.getAllMessages();
    }

    @Override
    public int getUnReadPushMessageCount() {
        return dataDao.getUnReadMsgCount();
    }

    /**
     * Delegates to the helper's getFirstMessage.
     */
    @Override
    public PushMessage getFristPushMessage() {
        return dataDao.getFirstMessage();
    }

    @Override
    public String getAppParameter(String name) {
        return dataDao.getAppParameter(name);
    }

    @Override
    public void saveAppParameter(String name, String value, String detail) {
        dataDao.saveAppParameter(name, value, detail);
    }

    @Override
    public void deleteAppParameter(String name) {
        dataDao.deleteAppParameter(name);
    }

    @Override
    public Note getNote(long id) {
        return dataDao.getNote(id);
    }

    @Override
    public ArrayList<Note> getNoteList() {
        return dataDao.getNoteList();
    }

    /**
     * Returns the helper's Note result, not the argument that was passed in.
     */
    @Override
    public Note saveNote(Note note) {
        return dataDao.saveNote(note);
    }

    @Override
    public void deleteNote(long noteId) {
        dataDao.deleteNote(noteId);
    }

    /**
     * Arguments reach the helper as (nId, isMark), the reverse order of updateBizMark's (isMark,
     * businessId).
     */
    @Override
    public void saveNoteMark(long nId, boolean isMark) {
        dataDao.saveNoteMark(nId, isMark);
    }

    @Override
    public ArrayList<NoteTemplate> getNoteTemplateList() {
        return dataDao.getNoteTemplateList();
    }

    @Override
    public NoteTemplate saveNoteTemplate(NoteTemplate tmp) {
        return dataDao.saveNoteTemplate(tmp);
    }

    @Override
    public void deleteNoteTemplate(long tmpId) {
        dataDao.deleteNoteTemplate(tmpId);
    }

    /**
     * Same paging pass-through as getRecordsWithLocation, paired with getTrackCount.
     */
    @Override
    public ArrayList<TrackBean> getTrackInPage(int pageSize, int pageIndex) {
        return dataDao.getTrackInPage(pageSize, pageIndex);
    }

    @Override
    public int getTrackCount() {
        return dataDao.getTrackCount();
    }

    @Override
    public ArrayList<String> getTrackLatLngs() {
        return dataDao.getTrackLatLngs();
    }
}
