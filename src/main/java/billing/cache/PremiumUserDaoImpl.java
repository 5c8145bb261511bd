package billing.cache;

import android.database.Cursor;

import androidx.lifecycle.LiveData;

@SuppressWarnings({"unchecked","deprecation"})
public final class PremiumUserDaoImpl implements PremiumUserDao {
  public final g.u.h_2 __db;

  public final g.u.c __insertionAdapterOfPremiumUser;

  public PremiumUserDaoImpl(g.u.h_2 __db) {
    this.__db = __db;
    this.__insertionAdapterOfPremiumUser = new g.u.c(__db) {
      @Override
      public String c() {
        // INSERT OR REPLACE overwrites a clashing row instead of rejecting the insert.
        return "INSERT OR REPLACE INTO `premium_user`(`entitled`,`id`) VALUES (?,?)";
      }

      @Override
      public void a(g.w.a.f_2 stmt, Object object) {
        PremiumUser value = (PremiumUser) object;
        // entitled is stored as 1 or 0. The read below treats any nonzero value as true.
        stmt.a(1, (long) (value.entitled ? 1 : 0));
        stmt.a(2, value.id);
      }
    };
    new g.u.b(__db) {
      @Override
      public String c() {
        return "DELETE FROM `premium_user` WHERE `id` = ?";
      }

      @Override
      public void a(g.w.a.f_2 stmt, Object object) {
        stmt.a(1, ((PremiumUser) object).id);
      }
    };
    new g.u.b(__db) {
      @Override
      public String c() {
        return "UPDATE OR ABORT `premium_user` SET `entitled` = ?,`id` = ? WHERE `id` = ?";
      }

      @Override
      public void a(g.w.a.f_2 stmt, Object object) {
        PremiumUser value = (PremiumUser) object;
        stmt.a(1, (long) (value.entitled ? 1 : 0));
        stmt.a(2, value.id);
        stmt.a(3, value.id);
      }
    };
  }

  // Returns the same instance that was passed to the constructor.
  public static g.u.h_2 getDatabase(PremiumUserDaoImpl dao) {
    return dao.__db;
  }

  @Override
  public LiveData<PremiumUser> getPremiumUser() {
    // LIMIT 1 means at most one row is read. An empty table makes a() return null until a row
    // exists.
    final String _sql = "SELECT * FROM premium_user LIMIT 1";
    final g.u.j_2 _statement = g.u.j_2.a(_sql, 0);
    return new g.o.b(__db.j()) {
      public g.u.f_2.c _observer;

      @Override
      public PremiumUser a() {
        if (_observer == null) {
          _observer = new PremiumInvalidationObserver(this, "premium_user");
          __db.h().b(_observer);
        }
        final Cursor _cursor = __db.a(_statement);
        try {
          final int _cursorIndexOfEntitled = _cursor.getColumnIndexOrThrow("entitled");
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final PremiumUser _result;
          if(_cursor.moveToFirst()) {
            final boolean _tmpEntitled;
            _tmpEntitled = _cursor.getInt(_cursorIndexOfEntitled) != 0;
            _result = new PremiumUser(_tmpEntitled);
            // id is not a constructor argument, so it is set from the id column after
            // construction.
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
        _statement.b();
      }
    }.b;
  }
}
