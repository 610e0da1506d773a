/*
 * Holds shared constants: the tag limit, storage paths built under the external storage directory,
 * dictionary file names, and the event ids passed to MobclickAgent.onEvent. The paths are computed
 * once when the class loads, so they reflect the external storage location at that moment.
 */
package com.telnonor.mycc;

import android.os.Environment;

import java.io.File;

public class MyccConstants {
	// 备注最大标签数
	public static final int tagSize = 8;
	// 根路径
	public static final String rootPath = Environment
			.getExternalStorageDirectory() + File.separator + "mycc";
	// 缓存路径
	public static final String cachePath = rootPath + File.separator + "cache";
	// 数据库路径
	public static final String dbFileName = "openFile.cache";
	/**
	 * Joined with File.separator from external storage through mycc and cache to dbFileName, e.g.
	 * /sdcard/mycc/cache/openFile.cache when external storage is /sdcard.
	 */
	public static final String dbFilePath = cachePath + File.separator + dbFileName;

	// 有效日期配置文件所存位置
	public static final String datesDictFilePath = "dates.dict";

	// cst关联关系配置文件所存位置
	public static final String cstRelationDictFilePath = "cst_relations.dict";

	// 友盟业务事件
	// 主体记录
	public static final String eventBizAdd = "biz_add";
	/**
	 * Each value is the event name reported to analytics, so changing one reports it under a
	 * different event.
	 */
	public static final String eventBizModify = "biz_modify";
	public static final String eventBizDelete = "biz_delete";
	// 主体标签
	public static final String eventBizTagAdd = "biz_tag_add";
	public static final String eventBizTagDelete = "biz_tag_delete";
	// 主体备注
	public static final String eventBizRecordAdd = "biz_record_add";
	public static final String eventBizRecordDelete = "biz_record_delete";
	// 主体任务
	public static final String eventBizMarkAdd = "biz_mark_add";
	public static final String eventBizMarkDelete = "biz_mark_delete";
	// 主体关系
	public static final String eventBizRelationAdd = "biz_relation_add";
	public static final String eventBizRelationModify = "biz_relation_modify";
	public static final String eventBizRelationDelete = "biz_relation_delete";
	// 主体关系成为人脉
	public static final String eventBizRelation2Cst = "biz_relation_to_cst";
	// 主体备注分享
	public static final String eventBizRecordShare = "biz_record_share";
	//人脉记录
	public static final String eventCstAdd = "cst_add";
	public static final String eventCstModify = "cst_modify";
	public static final String eventCstDelete = "cst_delete";
	// 人脉标签
	public static final String eventCstTagAdd = "cst_tag_add";
	public static final String eventCstTagDelete = "cst_tag_delete";
	// 人脉备注
	public static final String eventCstRecordAdd = "cst_record_add";
	public static final String eventCstRecordDelete = "cast_record_delete";
	// 人脉关系
	public static final String eventCstRelationAdd = "cst_relation_add";
	public static final String eventCstRelationModify = "cst_relation_modify";
	public static final String eventCstRelationDelete = "cst_relation_delete";
	// 人脉备注分享
	public static final String eventCstRecordShare = "cst_record_share";
	// 便签
	public static final String eventNoteAdd = "note_add";
	public static final String eventNoteModify = "note_modify";
	public static final String eventNoteDelete = "note_delete";
	// 便签分享
	public static final String eventNoteShare = "note_share";
	// 拍照便签模板调用
	public static final String eventNoteUseTemplate = "note_use_template";
	// 我的轨迹
	public static final String eventTracksView = "tracks_view";
	// push消息事件
	public static final String eventPushMsgOpenAppFromNotification = "push_msg_open_app_from_notification";
	/**
	 * The open-from-notification event is logged both when MainActivity opens from a custom
	 * notification and whenever MyccApplication handles an incoming message; the view-list event
	 * is logged when the push row is tapped.
	 */
	public static final String eventPushMsgViewList = "push_msg_view_list";
	public static final String eventPushMsgViewContent = "push_msg_view_content";
	// 人脉列表页面查看名片
	public static final String eventCstViewFromList = "cst_view_from_list";
	public static final String eventCstViewFromRelation = "cst_view_from_relation";
	// 查看便签
	public static final String eventNoteView = "note_view";
}
