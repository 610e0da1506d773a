/*
 * Contract for all app data access: businesses, customers, their tags, relations and records, push
 * messages, app parameters, notes, note templates and track points. DBDataManager implements it
 * over a database helper. An id equal to newObjectId marks an object not yet stored, and lookups
 * that return several items use ArrayList.
 */
package com.telnonor.mycc.data.manager;

import com.telnonor.mycc.data.bean.Business;
import com.telnonor.mycc.data.bean.Customer;
import com.telnonor.mycc.data.bean.Note;
import com.telnonor.mycc.data.bean.NoteTemplate;
import com.telnonor.mycc.data.bean.PushMessage;
import com.telnonor.mycc.data.bean.Record;
import com.telnonor.mycc.data.bean.Relation;
import com.telnonor.mycc.data.bean.Tag;
import com.telnonor.mycc.ui.search.SearchResultData;
import com.telnonor.mycc.ui.track.TrackBean;

import java.util.ArrayList;
import java.util.HashMap;

public interface IDataManager {
    /**
     * -1, the default id of Business, Customer, Note and NoteTemplate; DBDataManager.saveBizInfo
     * inserts when the id equals it and updates otherwise.
     */
    public final static long newObjectId = -1;

    public ArrayList<Business> getBizInfos();

    public Business getBizInfo(long bizId);

    /**
     * DBDataManager throws IllegalArgumentException for null and may return null when the database
     * step fails.
     */
    public Business saveBizInfo(Business biz);

    public void removeBusiness(long bizId);

    public boolean existDataForBiz(long businessId);

    public void updateBizMark(boolean isMark, long businessId);

    /**
     * Takes a single tag; the implementation wraps it into a list.
     */
    public void saveBizTag(long bizId, String tag);

    public void removeBizTag(long bizId, String tag);

    public ArrayList<Relation> getBizRelations(long bizId);

    public boolean saveBizRelation(long bizId, long cstId, String relation);

    public boolean removeBizRelation(long bizId, long cstId);

    /**
     * Records whose target is this business, fetched with type Record.typeBiz in DBDataManager.
     */
    public ArrayList<Record> getBizRecords(long bizId);

    public ArrayList<String> getRecordLatLngs();

    public ArrayList<Record> getRecords(ArrayList<Long> targetIdList, int type);

    /**
     * DBDataManager passes pageSize and pageIndex through unchanged; getRecordsWithLocationCount
     * gives the total for paging.
     */
    public ArrayList<Record> getRecordsWithLocation(int pageSize, int pageIndex);

    public int getRecordsWithLocationCount();

    public void insertRecords(ArrayList<Record> recordList);

    /**
     * DBDataManager always inserts here, whatever the record id.
     */
    public Record saveRecord(Record record);

    public void removeRecord(long recordId);

    public ArrayList<Tag> getTagsByType(int tagType);

    public Customer saveCstInfo(Customer cst);

    public void saveCstInfos(ArrayList<Customer> customerList);

    public ArrayList<Customer> getCstSimpleInfosForImportRecord();

    public ArrayList<Customer> getCstSimpleInfos(boolean withLastRecordTime);

    public HashMap<Long, Customer> getCstMobileContactIds();

    public Customer getCstInfo(long customerId);

    public void removeCustomer(long customerId);

    public boolean existDataForCst(long customerId);

    public ArrayList<Record> getCstRecords(long cstId);

    public ArrayList<Relation> getCstRelation(long cstId);

    /**
     * Ids are handed on in the given order; removeCstsRelation takes the same pair.
     */
    public boolean saveCstsRelation(long cstId1, long cstId2, String relation);

    public boolean removeCstsRelation(long cstId1, long cstId2);

    public void saveCstTag(long cstId, String tag);

    public void removeCstTag(long cstId, String tag);

    public ArrayList<SearchResultData> searchBizAndCst(String keyword, int type);

    public void savePushMessage(PushMessage msg);

    public int setAllPushMessageReaded();

    public void removePushMessage(long messageId);

    public ArrayList<PushMessage> getAllPushMessages();

    public int getUnReadPushMessageCount();

    public PushMessage getFristPushMessage();

    public String getAppParameter(String name);

    public void saveAppParameter(String name, String value, String detail);

    public void deleteAppParameter(String name);

    public Note getNote(long id);

    public ArrayList<Note> getNoteList();

    public Note saveNote(Note note);

    public void deleteNote(long noteId);

    public void saveNoteMark(long nId, boolean isMark);

    public ArrayList<NoteTemplate> getNoteTemplateList();

    public NoteTemplate saveNoteTemplate(NoteTemplate tmp);

    public void deleteNoteTemplate(long tmpId);

    public ArrayList<TrackBean> getTrackInPage(int pageSize, int pageIndex);

    public int getTrackCount();

    public ArrayList<String> getTrackLatLngs();

    /**
     * String constant with value RELATION, defined on the interface so every implementation shares
     * it.
     */
    public final static String deleteFailByRelation = "RELATION";
}
