/*
 * Stores and observes the premium-entitlement record in the premium_user table through Room.
 * insert writes a row with INSERT OR REPLACE inside a transaction. getPremiumUser exposes the
 * first row as LiveData that queries again on the database executor whenever a
 * PremiumInvalidationObserver reports a change to that table.
 */
package billing.cache;

import android.database.Cursor;

import androidx.lifecycle.ComputableLiveData;
import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

@SuppressWarnings({"unchecked","deprecation"})
public final class PremiumUserDaoImpl implements PremiumUserDao {
  public final RoomDatabase __db;

  // Binds entitled as 1 or 0 and id as a long; because conflicts replace, writing the same id
  // again overwrites the earlier row.
  public final EntityInsertionAdapter __insertionAdapterOfPremiumUser;

  public PremiumUserDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPremiumUser = new EntityInsertionAdapter(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `premium_user`(`entitled`,`id`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Object object) {
        PremiumUser value = (PremiumUser) object;
        stmt.bindLong(1, (long) (value.entitled ? 1 : 0));
        stmt.bindLong(2, value.id);
      }
    };
    new EntityDeletionOrUpdateAdapter(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `premium_user` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Object object) {
        stmt.bindLong(1, ((PremiumUser) object).id);
      }
    };
    new EntityDeletionOrUpdateAdapter(__db) {
      @Override
      public String createQuery() {
        // The id is bound twice, once as the new value and once as the WHERE key, so the row keeps
        // its id; OR ABORT stops the statement on a constraint violation.
        return "UPDATE OR ABORT `premium_user` SET `entitled` = ?,`id` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Object object) {
        PremiumUser value = (PremiumUser) object;
        stmt.bindLong(1, (long) (value.entitled ? 1 : 0));
        stmt.bindLong(2, value.id);
        stmt.bindLong(3, value.id);
      }
    };
  }

  // Gives static access to the database this DAO was built with.
  public static RoomDatabase getDatabase(PremiumUserDaoImpl dao) {
    return dao.__db;
  }

  @Override
  public void insert(final PremiumUser premiumUser) {
    // If the insert throws, the transaction is never marked successful and endTransaction rolls it
    // back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfPremiumUser.insert(premiumUser);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<PremiumUser> getPremiumUser() {
    // LIMIT 1 means at most one row is read. An empty table makes compute() return null until a row
    // exists.
    final String _sql = "SELECT * FROM premium_user LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData(__db.getQueryExecutor()) {
      public InvalidationTracker.Observer _observer;

      @Override
      public PremiumUser compute() {
        // Registered once, on the first compute; the field keeps the weakly held observer alive
        // while the LiveData is reachable, and its invalidate() call makes compute run again.
        if (_observer == null) {
          _observer = new PremiumInvalidationObserver(this, "premium_user");
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfEntitled = _cursor.getColumnIndexOrThrow("entitled");
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final PremiumUser _result;
          if(_cursor.moveToFirst()) {
            final boolean _tmpEntitled;
            _tmpEntitled = _cursor.getInt(_cursorIndexOfEntitled) != 0;
            // The constructor takes only entitled, so id is assigned afterwards from its own
            // column.
            _result = new PremiumUser(_tmpEntitled);
            _result.id = _cursor.getInt(_cursorIndexOfId);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        // Returns the pooled statement once this LiveData is garbage collected; until then each
        // recompute reuses it.
        _statement.release();
      }
    }.getLiveData();
  }
}
