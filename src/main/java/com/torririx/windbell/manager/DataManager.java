/*
 * Routes chat-message and new-notice storage through DbHelper and announces changes on the default
 * EventBus so listeners can refresh. Message writes post the ChatMessage itself, and notice writes
 * post a NewNoticeEvent built with an empty string. One shared instance comes from the holder
 * class. Deletions and saveNewNotice post no event.
 */
package com.torririx.windbell.manager;

import com.kesar.library.utils.KLog;
import com.torririx.windbell.common.parser.MessageParser;
import com.torririx.windbell.common.parser.NewNoticeParser;
import com.torririx.windbell.helper.DbHelper;
import com.torririx.windbell.model.domain.ChatMessage;
import com.torririx.windbell.model.domain.NewNotice;
import com.torririx.windbell.model.domain.Notice;
import com.torririx.windbell.model.event.NewNoticeEvent;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Observable;

public class DataManager extends Observable{

    private DataManager(){

    }
    
    public static DataManager getInstance(){
        return SingleTon.singleTon;
    }
    
    static final class SingleTon {
        public static final DataManager singleTon = new DataManager();
    }

    /**
     * Looks up the conversation by target and chat type and ignores it if absent. Otherwise it
     * zeroes the unread count and broadcasts the change through updateMessage.
     */
    public void reSetUnReadMessage(String target, String chatType){
        ChatMessage cm = getMessage(target, chatType);
        if(cm!=null){
            cm.setUnReadNum(0);
            updateMessage(cm);
        }
    }

    public void updateMessage(ChatMessage cm){
        DbHelper.updateMessage(cm);
        EventBus.getDefault().post(cm);
    }
    
    public ChatMessage getMessage(String target, String chatType){
        return DbHelper.findMessage(target, chatType);
    }
    
    public List<ChatMessage> getMessages(){
        return DbHelper.findMessages();
    }

    public void deleteMessage(ChatMessage cm){
        DbHelper.deleteMessage(cm);
    }
    
    /**
     * Merges into the stored row for the same target and chat type, or inserts msg.
     * ChatMessage.equals compares only those two fields and returns false for a null lookup
     * result, so the first message of a conversation takes the insert branch. The posted event
     * carries msg, not the merged row.
     */
    public void addMessage(ChatMessage msg){
        ChatMessage message = DbHelper.findMessage(msg.getTarget(), msg.getChatType().toString());
        KLog.debug("" + message);
        if(msg.equals(message)){
            MessageParser.update(message, msg);
            DbHelper.updateMessage(message);
        } else {
            DbHelper.addMessage(msg);
        }
        EventBus.getDefault().post(msg);
    }

    public List<NewNotice> getNewNotices() {
        return DbHelper.findNewNotices();
    }

    public void deleteNewNotice(NewNotice nn){
        DbHelper.deleteNewNotice(nn);
    }

    /**
     * Keyed by content_type_id. Inserts nn when no row exists; otherwise lets
     * NewNoticeParser.update combine the incoming and stored notices, then saves nn. It posts no
     * event, so saveNotice2NewNotice sends one after the loop.
     */
    public void saveNewNotice(NewNotice nn){
        NewNotice db_nn = DbHelper.findNewNoticeById(nn.getContent_type_id());
        if(db_nn==null){
            DbHelper.addNewNotice(nn);
        } else {
            NewNoticeParser.update(nn, db_nn);
            DbHelper.updateNewNotice(nn);
        }
    }
    public void updateNewNotice(NewNotice nn){
        DbHelper.updateNewNotice(nn);
        EventBus.getDefault().post(new NewNoticeEvent(""));
    }

    /**
     * A null or empty list returns before any event is posted. Otherwise each converted notice is
     * saved, then one event is posted for the whole batch.
     */
    public void saveNotice2NewNotice(List<Notice> notices){
        KLog.debug("有新消息通知保存到数据库啦");
        if(notices==null||notices.isEmpty()){
            return;
        }
        List<NewNotice> nns = NewNoticeParser.from(notices);
        for(NewNotice nn: nns) {
            saveNewNotice(nn);
        }
        EventBus.getDefault().post(new NewNoticeEvent(""));
    }
    
}
