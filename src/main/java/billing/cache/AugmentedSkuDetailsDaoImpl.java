/*
 * Reads and writes rows of the AugmentedSkuDetails table through Room for the
 * AugmentedSkuDetailsDao interface. Writes go through a prepared INSERT OR REPLACE adapter inside
 * a transaction. Reads map each cursor row, column by column, into an AugmentedSkuDetails built
 * from seven values. The two list queries return LiveData whose compute() runs on the database
 * query executor and registers a table observer on its first run, so committed changes to the
 * table make it query again. The single-row lookup runs on the caller's thread and returns a plain
 * object or null.
 */
package billing.cache;

import android.database.Cursor;

import androidx.lifecycle.ComputableLiveData;
import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked","deprecation"})
public final class AugmentedSkuDetailsDaoImpl implements AugmentedSkuDetailsDao  {
  // Supplies the transactions, cursors, query executor and invalidation tracker that every method
  // here uses.
  public final RoomDatabase database;

  // Reused for every insert; its bind() fills the seven placeholders in the same column order as
  // the INSERT text, so changing one without the other puts values into the wrong columns.
  public final EntityInsertionAdapter insertionAdapter;

  // Holds an UPDATE whose first placeholder is the new canPurchase value and whose second is the
  // sku it applies to.
  public final SharedSQLiteStatement updateAdapter;

  public AugmentedSkuDetailsDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter(database) {
      @Override
      public String createQuery() {
        // OR REPLACE means a row that collides on a primary or unique key is deleted and the new
        // one written, so inserting an existing entry overwrites it instead of failing.
        return "INSERT OR REPLACE INTO `AugmentedSkuDetails`(`canPurchase`,`sku`,`type`,`price`,`title`,`description`,`originalJson`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Object object) {
        AugmentedSkuDetails value = (AugmentedSkuDetails) object;
        // SQLite has no boolean type, so canPurchase is stored as 1 for true and 0 for false;
        // reads turn any nonzero value back into true.
        stmt.bindLong(1, (long) (value.getCanPurchase() ? 1 : 0));
        // Each nullable string is bound as SQL NULL when absent, because bindString rejects a null
        // argument.
        if (value.sku == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.sku);
        }
        if (value.getType() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getType());
        }
        if (value.getPrice() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPrice());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getTitle());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getDescription());
        }
        if (value.originalJson == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.originalJson);
        }
      }
    };
    this.updateAdapter = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        return "UPDATE AugmentedSkuDetails SET canPurchase = ? WHERE sku = ?";
      }
    };
  }

  @Override
  public void insert(final AugmentedSkuDetails skuDetails) {
    // The transaction makes the write atomic: if insert throws, setTransactionSuccessful is
    // skipped and endTransaction rolls the write back. A committed write is what lets the
    // invalidation tracker wake the LiveData queries below.
    database.beginTransaction();
    try {
      insertionAdapter.insert(skuDetails);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public LiveData<List<AugmentedSkuDetails>> getSubsSkuDetails() {
    // Only subscription rows match; the literal 'subs' has to equal the type string stored at
    // insert time.
    final String _sql = "SELECT * FROM AugmentedSkuDetails WHERE type = 'subs'";
    // The statement is taken once and reused by every recompute; it goes back to the pool only in
    // finalize(), once the LiveData is no longer reachable.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData(database.getQueryExecutor()) {
      // Kept as a field because the tracker holds observers only weakly; this reference keeps the
      // observer alive for as long as the LiveData exists.
      public InvalidationTracker.Observer _observer;

      @Override
      public List<AugmentedSkuDetails> compute() {
        // The observer is created and registered only on the first run, then reused. Its callback
        // calls invalidate() on this instance whenever it fires for the AugmentedSkuDetails table.
        if (_observer == null) {
          _observer = new SubsInvalidationObserver(this, "AugmentedSkuDetails");
          database.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = database.query(_statement);
        try {
          // Indexes are looked up by name because SELECT * returns columns in table order; a
          // missing column throws instead of reading the wrong one.
          final int _cursorIndexOfCanPurchase = _cursor.getColumnIndexOrThrow("canPurchase");
          final int _cursorIndexOfSku = _cursor.getColumnIndexOrThrow("sku");
          final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
          final int _cursorIndexOfPrice = _cursor.getColumnIndexOrThrow("price");
          final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
          final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
          final int _cursorIndexOfOriginalJson = _cursor.getColumnIndexOrThrow("originalJson");
          // Sized from the row count, so three subscription rows give a capacity of 3; no matching
          // rows yield an empty list, not null.
          final List<AugmentedSkuDetails> _result = new ArrayList<AugmentedSkuDetails>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final AugmentedSkuDetails _item;
            final boolean _tmpCanPurchase;
            _tmpCanPurchase = _cursor.getInt(_cursorIndexOfCanPurchase) != 0;
            final String _tmpSku;
            _tmpSku = _cursor.getString(_cursorIndexOfSku);
            final String _tmpType;
            _tmpType = _cursor.getString(_cursorIndexOfType);
            final String _tmpPrice;
            _tmpPrice = _cursor.getString(_cursorIndexOfPrice);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            final String _tmpOriginalJson;
            _tmpOriginalJson = _cursor.getString(_cursorIndexOfOriginalJson);
            _item = new AugmentedSkuDetails(_tmpCanPurchase,_tmpSku,_tmpType,_tmpPrice,_tmpTitle,_tmpDescription,_tmpOriginalJson);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closed in finally so that a failing column lookup or read does not leak the cursor;
          // the statement stays acquired for the next recompute.
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public LiveData<List<AugmentedSkuDetails>> getInappSkuDetails() {
    // Same flow as the subscription query but for 'inapp' rows. Its observer also watches the
    // whole table, so a change to subscription rows recomputes this list as well.
    final String _sql = "SELECT * FROM AugmentedSkuDetails WHERE type = 'inapp'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData(database.getQueryExecutor()) {
      public InvalidationTracker.Observer _observer;

      @Override
      public List<AugmentedSkuDetails> compute() {
        if (_observer == null) {
          _observer = new InappInvalidationObserver(this, "AugmentedSkuDetails");
          database.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = database.query(_statement);
        try {
          final int _cursorIndexOfCanPurchase = _cursor.getColumnIndexOrThrow("canPurchase");
          final int _cursorIndexOfSku = _cursor.getColumnIndexOrThrow("sku");
          final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
          final int _cursorIndexOfPrice = _cursor.getColumnIndexOrThrow("price");
          final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
          final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
          final int _cursorIndexOfOriginalJson = _cursor.getColumnIndexOrThrow("originalJson");
          final List<AugmentedSkuDetails> _result = new ArrayList<AugmentedSkuDetails>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final AugmentedSkuDetails _item;
            final boolean _tmpCanPurchase;
            _tmpCanPurchase = _cursor.getInt(_cursorIndexOfCanPurchase) != 0;
            final String _tmpSku;
            _tmpSku = _cursor.getString(_cursorIndexOfSku);
            final String _tmpType;
            _tmpType = _cursor.getString(_cursorIndexOfType);
            final String _tmpPrice;
            _tmpPrice = _cursor.getString(_cursorIndexOfPrice);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            final String _tmpOriginalJson;
            _tmpOriginalJson = _cursor.getString(_cursorIndexOfOriginalJson);
            _item = new AugmentedSkuDetails(_tmpCanPurchase,_tmpSku,_tmpType,_tmpPrice,_tmpTitle,_tmpDescription,_tmpOriginalJson);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  // Runs synchronously on the calling thread, with no LiveData or observer, and releases its
  // statement on every call.
  @Override
  public AugmentedSkuDetails getSkuDetails(final String sku) {
    final String _sql = "SELECT * FROM AugmentedSkuDetails WHERE sku = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null sku is bound as NULL; since sku = NULL is never true in SQL, such a lookup finds no
    // row and returns null.
    if (sku == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, sku);
    }
    final Cursor _cursor = database.query(_statement);
    try {
      final int _cursorIndexOfCanPurchase = _cursor.getColumnIndexOrThrow("canPurchase");
      final int _cursorIndexOfSku = _cursor.getColumnIndexOrThrow("sku");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfPrice = _cursor.getColumnIndexOrThrow("price");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
      final int _cursorIndexOfOriginalJson = _cursor.getColumnIndexOrThrow("originalJson");
      final AugmentedSkuDetails _result;
      // Only the first matching row is read; with no match the result is null rather than an
      // exception.
      if(_cursor.moveToFirst()) {
        final boolean _tmpCanPurchase;
        _tmpCanPurchase = _cursor.getInt(_cursorIndexOfCanPurchase) != 0;
        final String _tmpSku;
        _tmpSku = _cursor.getString(_cursorIndexOfSku);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        final String _tmpPrice;
        _tmpPrice = _cursor.getString(_cursorIndexOfPrice);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        final String _tmpOriginalJson;
        _tmpOriginalJson = _cursor.getString(_cursorIndexOfOriginalJson);
        _result = new AugmentedSkuDetails(_tmpCanPurchase,_tmpSku,_tmpType,_tmpPrice,_tmpTitle,_tmpDescription,_tmpOriginalJson);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // Release comes after close, so the pooled statement is returned only once the cursor built
      // on it is finished.
      _statement.release();
    }
  }
}
