/*
 * Static helpers that read, write and delete application-wide string parameters through the
 * application's data manager, and use those parameters as one-time setup flags and as a cached
 * distance value. initApplicationParams seeds the default note templates and then the default
 * notes; each step is guarded by its own stored flag, which is written only after its inserts.
 * getRecordDistance returns the cached total track length, or 0 when it is missing, and in that
 * case starts a background recompute. The recompute sums the distances between consecutive stored
 * track points and saves the total under the same key. The class itself holds only key names; all
 * state lives in the parameter store.
 */
package com.telnonor.mycc.resource;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.telnonor.mycc.MyccApplication;
import com.telnonor.mycc.data.bean.Note;
import com.telnonor.mycc.data.bean.NoteTemplate;

import java.util.ArrayList;

/**
 * 好客App应用程序级别公共参数管理器
 */
public class MyccParamManager {
    
    //好客App记录行程的总距离参数    
    private static final String recordDistanceParamKey = "recordDistance";
    //好客App默认便签是否已初始化标志参数    
    private static final String initNoteParamKey = "initNotes";
    //好客App默认便签模板是否已初始化标志参数    
    private static final String initNoteTemplateParamKey = "initNoteTemplate";
    
    
    
    /**
     * 初始化应用参数
     */
    public static void initApplicationParams() {
        // Each step checks only its own flag, so templates and notes are seeded independently and
        // either can run again without the other.
        initDefaultNoteTmplate();
        initDefaultNotes();
    }
    
    
    /**
     * 获取指定的应用参数值
     * @param parameterName 参数名
     * @return 指定的应用参数值，若不存在，将返回null
     */
    public static String getParameter(String parameterName) {
        // Callers in this class treat a null result as "parameter absent", which drives both the
        // distance recompute and the seeding decisions.
        return MyccApplication.getDataManager().getAppParameter(parameterName);
    }
    
    
    /**
     * 保存应用参数
     * @param parameterName 参数名
     * @param value 参数值
     */
    public static void saveParameter(String parameterName, String value) {
        // Delegates with a null comment.
        saveParameter(parameterName, value, null);
    }
    
    
    /**
     * 保存应用参数
     * @param parameterName 参数名
     * @param value 参数值
     * @param comment 说明
     */
    public static void saveParameter(String parameterName, String value, String comment) {
        MyccApplication.getDataManager().saveAppParameter(parameterName, value, comment);
    }
    
    
    /**
     * 删除应用参数
     * @param parameterName 参数名
     */
    public static void deleteParameter(String parameterName) {
        MyccApplication.getDataManager().deleteAppParameter(parameterName);
    }
    
    
    /**
     * 获取记录位置信息的行程总长度，单位为米；参数尚不存在时返回0，并异步重新计算
     * @return 记录位置信息的行程总长度，单位为米
     */
    public static double getRecordDistance() {
        double recordDistance = 0;
        
        // A missing value makes this call return 0 while the recompute runs in the background;
        // calls made after it saves will read the stored total instead.
        String recordDistanceText = getParameter(recordDistanceParamKey);
        if (recordDistanceText != null) {
            recordDistance = Double.parseDouble(recordDistanceText);
        } else {
            reBuildRecordDistance();
        }
        
        return recordDistance;
    }
    
    
    /**
     * 异步重新计算记录位置信息的行程总长度
     */
    public static void reBuildRecordDistance() {
        // Runs on its own thread so that reading every stored track point and summing the segments
        // does not block the caller; getRecordDistance does not wait for the result.
        new Thread() {
            @Override
            public void run() {
                ArrayList<String> trackLatLngs = MyccApplication.getDataManager().getTrackLatLngs();
                // No points, or a null list, stores "0", so later reads parse 0.0 and do not
                // trigger another recompute.
                if (trackLatLngs == null || trackLatLngs.size() == 0) {
                    saveParameter(recordDistanceParamKey, String.valueOf(0));
                } else {
                    ArrayList<LatLng> latLngs = new ArrayList<LatLng>();
                    
                    for (String trackLatLng : trackLatLngs) {
                        // Each entry is "latitude,longitude" text; the first field goes to LatLng
                        // as latitude and the second as longitude.
                        String[] items = trackLatLng.split(",");
                        latLngs.add(new LatLng(Double.parseDouble(items[0]), Double.parseDouble(items[1])));
                    }
                    
                    double distance = 0;
                    // n points give n-1 segments: three points A, B, C add A–B and B–C, and a
                    // single point gives size 0 and a total of 0.
                    int size = latLngs.size() - 1;
                    for (int i=0; i<size; i++) {
                        // The per-segment distance is in meters, which matches the unit that
                        // getRecordDistance documents.
                        distance += DistanceUtil.getDistance(latLngs.get(i), latLngs.get(i + 1));
                    }
                    
                    // The double is stored as text, for example "1234.5", and getRecordDistance
                    // reads it back with Double.parseDouble.
                    saveParameter(recordDistanceParamKey, String.valueOf(distance));
                }
            }
        }.start();
    }
    
    /**
     * 初始化默认的便签模板
     */
    private static void initDefaultNoteTmplate() {
        String isInit = getParameter(initNoteTemplateParamKey);
        
        // Any stored value other than exactly "YES", including null, counts as not initialised,
        // and all three templates are saved again.
        if (isInit == null || !isInit.equals("YES")) {
            NoteTemplate tmp1 = new NoteTemplate();
            tmp1.name = "会议记录模板";
            tmp1.content = "会议主题：\n"
                    + "时间：\n"
                    + "地点：\n"
                    + "参加人员：\n"
                    + "记录人：\n\n"
                    + "会议主要内容：\n"
                    + "1、\n2、\n3、\n4、\n"
                    + "会议结论：\n"
                    + "1、\n2、\n3";
            tmp1.modifyTime = System.currentTimeMillis();
            MyccApplication.getDataManager().saveNoteTemplate(tmp1);
            
            NoteTemplate tmp2 = new NoteTemplate();
            tmp2.name = "客户拜访汇报模板(快消)";
            tmp2.content = "我今天拜访  家客户，  家订货，拜访成功  ，总共订货量  ，平均单店下货量  。";
            tmp2.modifyTime = System.currentTimeMillis();
            MyccApplication.getDataManager().saveNoteTemplate(tmp2);
            
            NoteTemplate tmp3 = new NoteTemplate();
            tmp3.name = "销售工作汇报模板";
            tmp3.content = "2015年 月 日- 月 日，拜访了多位客户，了解到以下需求：\n"
                    + "1)\n"
                    + "2)\n"
                    + "3)";
            tmp3.modifyTime = System.currentTimeMillis();
            MyccApplication.getDataManager().saveNoteTemplate(tmp3);
            
            // The flag is written last, so if a save above throws before reaching it, the next
            // startup inserts the templates again.
            saveParameter(initNoteTemplateParamKey, "YES", "便签默认模板已初始化");
        }
    }
    
    /**
     * 初始化默认的便签
     */
    private static void initDefaultNotes() {
        String isInit = getParameter(initNoteParamKey);
        
        // The flag must equal exactly "YES3"; any other stored value, "YES" included, causes all
        // five notes below to be saved again.
        if (isInit == null || !isInit.equals("YES3")) {
            Note note1 = new Note();
            note1.createTime = System.currentTimeMillis();
            // Setting modifyTime to createTime makes each seeded note start out as unedited.
            note1.modifyTime = note1.createTime;
            note1.content = "Tip：很多时候，因为一些事，才会认识一些人。"
                    + "当然，也可能因为认识一些人，“无中生有“发生一些事。"
                    + "因此好客App提炼了”业务“概念，"
                    + "业务是指商机、线索、项目、服务、合同等需要持续跟进以促进业绩增长的事务。";
            MyccApplication.getDataManager().saveNote(note1);
            
            Note note2 = new Note();
            note2.createTime = System.currentTimeMillis();
            note2.modifyTime = note2.createTime;
            note2.content = "Tip:我的客户，准确的说，应该是”客户联系人“，或者就是”联系人“。"
                    + "联系人，可能是企业客户（合作伙伴、来往单位）的项目接口人、管理者、"
                    + "负责人、老板等等，一般来说他们有所属单位，统称”公司“。"
                    + "在”我的客户“中，可以根据所属公司进行排序，按客户所属公司进行分组。";
            MyccApplication.getDataManager().saveNote(note2);
            
            Note note4 = new Note();
            note4.createTime = System.currentTimeMillis();
            note4.modifyTime = note4.createTime;
            note4.content = "Tip:添加新的便签，点击顶部的“点击签到”，"
                    + "不用录入具体内容，就可以快速记录一次位置信息--快速签到。"
                    + "等待有空的时候，再补充文字内容。如果需要，还可以删除以前的位置信息，或重新定位。";
            MyccApplication.getDataManager().saveNote(note4);
            
            Note note6 = new Note();
            note6.createTime = System.currentTimeMillis();
            note6.modifyTime = note6.createTime;
            note6.content = "Tip:我的足迹，抽取便签、业务、客户的记录中有定位的信息，"
                    + "组成一个特殊的视图，方便你通过地图回顾行程，形成总结，"
                    + "归纳总结而成的文字，记录到便签。为提升效率，还提供如”会议纪要“、”客户拜访“的模板，"
                    + "也可以定义自己的模板。";
            MyccApplication.getDataManager().saveNote(note6);
            
            Note note8 = new Note();
            note8.createTime = System.currentTimeMillis();
            note8.modifyTime = note8.createTime;
            note8.content = "Tip:试试看，便签、业务跟进记录、客户跟进记录，"
                    + "都可以”发送“：短信、邮件、微博、微信、拷贝文字。"
                    + "好客App是你和外界的通信的一种媒介。";
            MyccApplication.getDataManager().saveNote(note8);
            
            // Written only after all five saves, and with the same "YES3" value that the check
            // above compares against.
            saveParameter(initNoteParamKey, "YES3", "默认便签已初始化");
        }
    } 
}
