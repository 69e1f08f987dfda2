/*
 * Reads gameuser_history from the secondary database. findByAccount maps a matching row into a
 * SessionInfo: account becomes nickname, the decrypted and decoded password becomes the token,
 * binded_ucid becomes secret, and last_login_time becomes the expire time. clear empties the
 * table, passing category 0.
 */
package cn.brivovia.gamemanager.biz.account.sync.store;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.brivovia.gamemanager.biz.account.database.PrivateDatabase;
import cn.brivovia.gamemanager.biz.account.core.model.SessionInfo;
import cn.brivovia.gamemanager.biz.account.a.h.crypto.AesCipher;
import cn.brivovia.gamemanager.biz.account.a.h.crypto.HashUtils;

public class GameUserDao extends PrivateDatabase {
    
    private static String[] columns = {
        "account",
        "password",
        "last_login_time",
        "binded_ucid"
    };

    public SessionInfo findByAccount(String account) {
        SessionInfo h = null;
        SQLiteDatabase db = getSecondaryDatabase();

        String sql = "select account, password, binded_ucid, last_login_time from gameuser_history where account = ?";
        String[] selectionArgs = new String[] {account};

        Cursor c = db.rawQuery(sql, selectionArgs);

        // Only the first matching row is used; no match returns null.
        if (c.moveToFirst()) {
            h = new SessionInfo();
            String nickname = c.getString(c
                    .getColumnIndex("account"));

            String password = c.getString(c
                    .getColumnIndex("password"));

            String uid = c.getString(c
                    .getColumnIndex("binded_ucid"));
            
            Long lastLoginTime = c.getLong(c
                    .getColumnIndex("last_login_time"));
            
            h.setNickname(nickname);

            try {
                // The stored value is AES-decrypted first and then passed to HashUtils.decodeMsg.
                // If either step fails, the exception is printed and the record is still returned
                // without a token.
                h.setToken(HashUtils.decodeMsg(
                        AesCipher.decrypt(password)));
            } catch (Exception e) {
                e.printStackTrace();
            }

            h.setSecret(uid);
            
            h.setExpireTime(lastLoginTime);
        }
        if (c != null) {
            c.close();
        }
        return h;
    }
    
    public int clear() {
        return clearTable("gameuser_history", 0);
    }
}
