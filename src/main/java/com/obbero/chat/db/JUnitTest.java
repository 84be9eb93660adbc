/*
 * Android test case whose dbTest gets the shared DBUtils with the test context and runs
 * queryRecentlyRecord.
 */
package com.obbero.chat.db;

import android.test.AndroidTestCase;

public class JUnitTest extends AndroidTestCase {
    public JUnitTest() {
        super();
    }

    public void dbTest() {
        DBUtils db = DBUtils.getInstance(this.getContext());
        new PrivateChatMessagesEntity();
        db.queryRecentlyRecord();
    }

    public void dbTest1() {
    }
}
