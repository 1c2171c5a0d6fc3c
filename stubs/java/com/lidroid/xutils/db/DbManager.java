// Stand-in for the app's database factory in the xUtils db package (not served): the Clover and chat databases, one DbUtils each.
package com.lidroid.xutils.db;

import android.content.Context;

import cn.com.belterix.clover.entity.Account;
import cn.com.belterix.clover.service.xmpp.XmppMsg;

import com.lidroid.xutils.db.sqlite.WhereBuilder;

/**
 * "clover.db" holds the app's own tables (accounts, settings, contacts, upload queues);
 * "chat.db" holds the chat messages (t_message). A null context means the one given to init.
 */
public class DbManager {

    private static Context appContext;
    private static DbUtils cloverDb;
    private static DbUtils chatDb;

    /** Called by the Application; later calls (a new Application) start over with fresh handles. */
    public static synchronized void init(Context context) {
        appContext = context;
        cloverDb = null;
        chatDb = null;
    }

    public static synchronized DbUtils getCloverDbUtils(Context context) {
        if (cloverDb == null) {
            cloverDb = new DbUtils(context(context), "clover.db");
        }
        return cloverDb;
    }

    /** t_message is created at once, as callers also reach it with plain SQL. */
    public static synchronized DbUtils getChatDbUtils(Context context) {
        if (chatDb == null) {
            DbUtils db = new DbUtils(context(context), "chat.db");
            try {
                db.table(XmppMsg.class);
            } catch (DbException e) {
                throw new IllegalStateException(e);
            }
            chatDb = db;
        }
        return chatDb;
    }

    /** Removes the stored account row of the user who signs out. */
    public static void clearCurUserRecord(Context context, String userId) throws DbException {
        getCloverDbUtils(context).delete(Account.class, WhereBuilder.b("userId", "=", userId));
    }

    private static Context context(Context context) {
        return context != null ? context : appContext;
    }
}
