package com.velnovel.android.mdm.engine.monitor;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.velnovel.android.mdm.engine.database.MbmContentProvider;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Groups the engine's writes to mbm.db in a transaction: begin() and end() pair up on one thread
 * and nest. A begin() while the database is closed opens none, and its end() ends none.
 */
public final class Transactions
{
    private static final Object NONE = new Object();

    private static final ThreadLocal<Deque<Object>> open = new ThreadLocal<Deque<Object>>() {
        @Override
        protected Deque<Object> initialValue()
        {
            return new ArrayDeque<Object>();
        }
    };

    private static Context context = null;

    private Transactions()
    {
    }

    public static void init(Context context)
    {
        Transactions.context = context.getApplicationContext();
    }

    public static void begin()
    {
        MbmContentProvider provider = MbmContentProvider.getInstance();
        SQLiteDatabase db = provider != null && provider.isDatabaseOpen() ? provider.getDatabase() : null;
        if (db != null)
        {
            db.beginTransaction();
        }
        open.get().push(db != null ? db : NONE);
    }

    public static void end()
    {
        Deque<Object> stack = open.get();
        Object db = stack.isEmpty() ? NONE : stack.pop();
        if (db != NONE && ((SQLiteDatabase) db).isOpen())
        {
            ((SQLiteDatabase) db).setTransactionSuccessful();
            ((SQLiteDatabase) db).endTransaction();
        }
    }
}
