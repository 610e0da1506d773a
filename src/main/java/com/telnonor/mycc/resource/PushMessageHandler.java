/*
 * Converts an incoming Umeng UMessage into a PushMessage and optionally stores it. The body is
 * taken from custom, or from text when custom is blank. A leading "#theme#" supplies the theme,
 * and a trailing http or https link is split off into url. The intro is the remaining text, cut to
 * at most 300 encoded bytes and marked with "...". decodeAndSaveMessage persists only non-null
 * results; decode returns null for blank input, for an encoding failure, or for any exception.
 */
package com.telnonor.mycc.resource;

import android.content.Context;

import com.telnonor.appBase.AppConstants;
import com.telnonor.appBase.utils.MLog;
import com.telnonor.appBase.utils.StringUtils;
import com.telnonor.mycc.MyccApplication;
import com.telnonor.mycc.R;
import com.telnonor.mycc.data.bean.PushMessage;
import com.umeng.message.entity.UMessage;

import java.io.UnsupportedEncodingException;

/**
 * 推送消息处理
 *
 */
public class PushMessageHandler {
    
    /**
     * 解码，并保存消息
     * @param umsg UMessage实例
     * @param context 上下文
     * @return 解码，并保存成功的PushMessage实例，若解码失败，将返回null
     */
    public static PushMessage decodeAndSaveMessage(UMessage umsg, Context context) {
        PushMessage msg = decode(umsg, context);
        
        // A failed or blank decode is never saved.
        if (msg == null) return null;
        
        MyccApplication.getDataManager().savePushMessage(msg);
        
        return msg;
    }
    
    /**
     * 解码
     * @param uMessage UMessage实例
     * @param context 上下文
     * @return 如果解码成功，将返回PushMessage实例，若解码失败，将返回null
     */
    public static PushMessage decode(UMessage uMessage, Context context) {
        try {
            String text = uMessage.custom;
            // custom is preferred; text is used only when StringUtils.isBlank reports custom as
            // blank.
            if (StringUtils.isBlank(text)) text = uMessage.text;
            
            if (StringUtils.isBlank(text)) { //若custom和text都为空，忽略
                MLog.i("[消息推送解析]收到一条UMessage的custom、text都为空的推送消息，客户端不处理并丢弃,title={}", uMessage.title);
                return null;
            } else {
                String theme = null;
                String content = null;
                String intro = null;
                String url = null;
                
                int index;
                
                //如果以“#主题#”开头，解码出消息主题，原文保持不变
                if (text.startsWith("#")) {
                    // Drops the leading '#' so the search below finds the closing '#'. For
                    // "#Sale#50% off" the theme becomes "Sale"; with no second '#', the theme
                    // falls back to the default string resource.
                    text = text.substring(1);
                    
                    index = text.indexOf("#");
                    if (index == -1) {
                        theme = context.getString(R.string.default_push_message_theme);
                    } else {
                        theme =  text.substring(0, index);
                    }
                    
                    // The '#' is put back so that content keeps the theme marker exactly as it was
                    // received.
                    text = "#" + text;
                }
                
                index = text.lastIndexOf("http://");
                if (index == -1) index = text.lastIndexOf("https://");
                if (index != -1) {
                    url = text.substring(index);
                    
                    text = text.substring(0, index); //内容
                }
                
                // content keeps the theme marker but not the link; only intro is truncated below.
                content = text;
                
                //文本长度编码后大于300后，截取
                try {
                    byte[] contentTextBytes = text.getBytes(AppConstants.charset);
                    if (contentTextBytes.length > 300) {
                        // Removes one character at a time until the encoded length is at most 300
                        // bytes. For example, 305 one-byte characters lose 5 and become 300 bytes
                        // plus "...". Text already within 300 bytes is left unchanged and gets no
                        // "...".
                        while (contentTextBytes.length > 300) {
                            text = text.substring(0, text.length() - 1);
                            contentTextBytes = text.getBytes(AppConstants.charset);
                        }
                        text += "...";
                    }
                } catch (UnsupportedEncodingException e) {
                    MLog.e("[消息推送解析]截取摘要信息发错误", e);
                    return null;
                }
                
                intro = text;
                
                PushMessage pushMessage = new PushMessage();
                pushMessage.title = uMessage.title;
                pushMessage.content = content;
                pushMessage.intro = intro;
                pushMessage.theme = theme;
                pushMessage.url = url;
                pushMessage.pushTime = System.currentTimeMillis();
                // Every newly decoded message starts out unread.
                pushMessage.isRead = PushMessage.typeUnRead;
                
                return pushMessage;
            }
        } catch (Exception e) {
            MLog.e("[消息推送解析]发生错误", e);
            return null;
        }
    }
    
}
