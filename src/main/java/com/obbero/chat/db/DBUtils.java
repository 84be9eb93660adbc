/*
 * Wraps LitePal DataSupport calls that store, query, update and delete chat data: private
 * messages, group messages, notice contacts and recent contacts. Every method except save and
 * clearChatTable adds a userId filter taken from UserInfoBean.getUserInfo(context).getId(). Rows
 * for several logged-in accounts can therefore share the same tables, while each call sees only
 * the current account's rows. Callers usually reach the shared object through getInstance, and its
 * stored Context is what each lookup of the current user relies on. Paged queries return the
 * newest messageDate first, and the exist checks report whether a matching message is already
 * stored.
 */
package com.obbero.chat.db;

import android.content.ContentValues;
import android.content.Context;

import com.obbero.helpbuild.util.StringUtil;
import com.obbero.helpbuild.view.model.UserInfoBean;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 *
 * 功能描述：数据库操作的接口类
 */
public class DBUtils {

    /**
     * Shared object handed out by getInstance; once created it stays set, so later calls reuse it.
     */
    private static DBUtils instance = null;
    private Context context;

    /**
     * Synchronized so two threads cannot both see null and build two objects; any context passed
     * after the first call is ignored, so the first caller's Context serves every later user
     * lookup.
     */
    public static synchronized DBUtils getInstance( Context context) {
        if (instance == null) {
            instance = new DBUtils(context);
        }
        return instance;
    }


    /**
     * Public, so a caller can also build a separate object with its own Context outside the shared
     * one.
     */
    public DBUtils(Context context) {
        this.context = context;
    }

    /**
     * 保存数据到表中
     *
     * @param dataSupport
     * @return
     */
    public boolean save(DataSupport dataSupport) {
        // LitePal's save inserts a new row or updates the row already stored for this object, and
        // returns false instead of throwing when the write fails.
        return dataSupport.save();
    }

    /**
     * 清空聊天的表格
     */
    public void clearChatTable() {
        // Deletes every row of all four chat tables with no userId filter, so the stored chats of
        // every account are removed, not only the current user's.
        DataSupport.deleteAll(GroupChatMessages.class);
        DataSupport.deleteAll(PrivateChatMessagesEntity.class);
        DataSupport.deleteAll(NoticeContacts.class);
        DataSupport.deleteAll(RecentlyContacts.class);
    }

    /**
     * 查询聊天记录
     *
     * @param sendedId
     * @param receiveId
     * @param startNum
     * @param endNum
     * @return
     */
    public ArrayList<PrivateChatMessagesEntity> queryPrivateChatRecord(String sendedId, String receiveId, int startNum, int endNum) {
        // Results are copied into an ArrayList so callers get the concrete type.
        ArrayList<PrivateChatMessagesEntity> list = new ArrayList<PrivateChatMessagesEntity>();
        String uidString = UserInfoBean.getUserInfo(context).getId();
        // Matches the conversation in both directions between the two ids, limited to the current
        // user's rows and ordered newest first; endNum is used as a row count, not an end index,
        // so startNum 20 and endNum 20 return the 21st to 40th newest messages.
        List<PrivateChatMessagesEntity> newlist = DataSupport
                .where("(sendedId = ? and receiveId = ? and userId = ?) or (receiveId = ? and sendedId = ? and userId = ?)",
                        sendedId, receiveId, uidString, sendedId, receiveId, uidString)
                .order("messageDate desc").limit(endNum).offset(startNum)
                .find(PrivateChatMessagesEntity.class);
        list.addAll(newlist);
        return list;
    }

    /**
     * 根据发送和接收者以及messageDate确定是否已经保存
     *
     * @param sendedId
     * @param receiveId
     * @param messageDate
     * @return boolean isExist =true代表存在,否则不存在
     */
    public boolean isPrivateMsgExist(String sendedId, String receiveId, String messageDate) {
        boolean b = false;
        // Only the one direction from sendedId to receiveId is checked, so a message is identified
        // by sender, receiver, messageDate and current user; the result is true when at least one
        // row matches.
        List<PrivateChatMessagesEntity> newlist = DataSupport
                .where("sendedId=? and receiveId=? and messageDate=? and userId =?", sendedId, receiveId, messageDate, UserInfoBean.getUserInfo(context).getId())
                .find(PrivateChatMessagesEntity.class);
        if (newlist != null && newlist.size() > 0) {
            b = true;
        }
        return b;
    }

    /**
     * 删除与该好友的聊天记录
     *
     * @param sendedId
     * @param receiveId
     * @return
     */
    public int deletePrivateChat(String sendedId, String receiveId) {
        String uidString = UserInfoBean.getUserInfo(context).getId();
        // Removes messages in both directions between the two ids for the current user and returns
        // LitePal's count of deleted rows.
        return DataSupport.deleteAll(PrivateChatMessagesEntity.class, "(sendedId = ? and receiveId = ? and userId = ?) or (receiveId = ? and sendedId = ? and userId = ?)",
                sendedId, receiveId, uidString, sendedId, receiveId, uidString);
    }

    /**
     * 功能描述:根据groupid和start以及endnum查询记录
     *
     * @param groupId
     * @param startNum
     * @param endNum
     * @return
     */
    public ArrayList<GroupChatMessages> queryGroupChatRecord(String groupId, int startNum, int endNum) {
        ArrayList<GroupChatMessages> list = new ArrayList<GroupChatMessages>();
        String uidString = UserInfoBean.getUserInfo(context).getId();
        // Uses the same paging as the private history: skip startNum rows, return at most endNum
        // rows, newest messageDate first, and only the current user's rows of this group.
        List<GroupChatMessages> newlist = DataSupport
                .where("groupId =? and userId = ?", groupId, uidString)
                .order("messageDate desc").limit(endNum).offset(startNum)
                .find(GroupChatMessages.class);
        list.addAll(newlist);
        return list;
    }

    public boolean isGroupMsgExist(String groupId, String sendedId, String messageDate) {
        // A message counts as stored when group, sender, messageDate and current user all match an
        // existing row.
        List<GroupChatMessages> newlist = DataSupport
                .where("groupId=? and sendedId=? and messageDate=? and userId =?", groupId, sendedId, messageDate, UserInfoBean.getUserInfo(context).getId())
                .find(GroupChatMessages.class);
        boolean b = false;
        if (newlist != null && newlist.size() > 0) {
            b = true;
        }
        return b;
    }

    public int deleteGroupChat(String groupId) {
        String uidString = UserInfoBean.getUserInfo(context).getId();
        // Returns the number of rows removed, which is 0 when the group has no stored messages for
        // this user.
        return DataSupport.deleteAll(GroupChatMessages.class, "groupId=? and userId =?", groupId, uidString);
    }


    /**
     * 设置群聊的已读
     *
     * @param groupId
     * @param sendedId
     * @param messageDate
     */
    public int setGroupChatReaded(String groupId, String sendedId, String messageDate, String isRead) {
        String uidString = UserInfoBean.getUserInfo(context).getId();
        ContentValues cv = new ContentValues();
        // isRead is stored as the given string, and only that column changes.
        cv.put("isRead", isRead);
        // Targets the messages identified by group, sender and date, and returns how many rows
        // were updated, 0 if none matched.
        return DataSupport
                .updateAll(GroupChatMessages.class, cv, "groupId=? and sendedId=? and messageDate=? and userId = ?", groupId, sendedId, messageDate, uidString);
    }


    public int updateNoticeContacts(ContentValues cv, String Gid) {
        String uidString = UserInfoBean.getUserInfo(context).getId();
        // Applies whatever columns the caller put in cv to the current user's notice rows for this
        // Gid and returns the updated row count.
        return DataSupport
                .updateAll(NoticeContacts.class, cv, "Gid=? and userId = ?", Gid, uidString);
    }

    public NoticeContacts queryNoticeContacts(String Gid) {
        String uidString = UserInfoBean.getUserInfo(context).getId();
        List<NoticeContacts> newlist = DataSupport
                .where("Gid =? and userId = ?", Gid, uidString)
                .find(NoticeContacts.class);
        // Returns the first match, or null when this Gid has no notice row for the current user,
        // so callers must check for null.
        if (newlist != null && newlist.size() > 0) {
            return newlist.get(0);
        }
        return null;
    }

    public boolean queryRecently(String receiveId) {

        boolean b = false;
        String uidString = UserInfoBean.getUserInfo(context).getId();
        // True when at least one recent-contact row exists for this receiver and user.
        List<RecentlyContacts> newlist = DataSupport
                .where("receiveId = ? and userId = ?", receiveId, uidString)
                .order("messageDate desc")
                .find(RecentlyContacts.class);
        if (newlist != null && newlist.size() > 0) {
            b = true;
        }
        return b;
    }

    public int updateRecentlyContacts(ContentValues cv, String receiveId) {
        String uidString = UserInfoBean.getUserInfo(context).getId();
        // Writes the columns set in cv to this receiver's recent-contact rows for the current user
        // and returns how many were updated.
        return DataSupport
                .updateAll(RecentlyContacts.class, cv, "receiveId = ? and userId = ?", receiveId, uidString);

    }

    public int queryRecentlyUnRead(String receiveId) {
        int num = 0;
        String uidString = UserInfoBean.getUserInfo(context).getId();
        List<RecentlyContacts> newlist = DataSupport
                .where("receiveId = ? and userId = ?", receiveId, uidString)
                .find(RecentlyContacts.class);
        if (newlist != null && newlist.size() > 0) {
            // unReadNumber is held as text and converted with StringUtil.strToInt; only the first
            // matching row is read, and 0 is returned when no row matches.
            num = StringUtil.strToInt(newlist.get(0).getUnReadNumber());
        }
        return num;
    }


    public ArrayList<RecentlyContacts> queryRecentlyRecord() {
        String uidString = UserInfoBean.getUserInfo(context).getId();

        ArrayList<RecentlyContacts> list = new ArrayList<RecentlyContacts>();
        // Returns every recent-contact row of the current user; the result is an empty list, never
        // null, when there are none.
        List<RecentlyContacts> newlist = DataSupport
                .where("userId = ?", uidString)
                .find(RecentlyContacts.class);
        if (newlist != null && newlist.size() > 0) {
            list.addAll(newlist);
        }
        return list;
    }

    public int deleteRecentlyRecord(String receiveId) {
        String uidString = UserInfoBean.getUserInfo(context).getId();
        return DataSupport
                .deleteAll(RecentlyContacts.class, "receiveId = ? and userId = ?", receiveId, uidString);

    }

    public int clearUnReadNumber(String receiveId) {
        String uidString = UserInfoBean.getUserInfo(context).getId();
        ContentValues cv = new ContentValues();
        // Stored as the string "0", the same text form that queryRecentlyUnRead parses, so the
        // count reads back as 0.
        cv.put("unReadNumber", "0");
        return DataSupport
                .updateAll(RecentlyContacts.class, cv, "receiveId = ? and userId = ?", receiveId, uidString);
    }
}
