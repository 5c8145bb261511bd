package billing.cache;

import android.database.Cursor;

import androidx.lifecycle.LiveData;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked","deprecation"})
public final class AugmentedSkuDetailsDaoImpl implements AugmentedSkuDetailsDao  {
  public final g.u.h_2 database;

  public final g.u.c insertionAdapter;

  public final g.u.l_2 updateAdapter;

  public AugmentedSkuDetailsDaoImpl(g.u.h_2 database) {
    this.database = database;
    this.insertionAdapter = new g.u.c(database) {
      @Override
      public String c() {
        // INSERT OR REPLACE overwrites a row that clashes on a unique or primary key instead of
        // failing. The placeholder order fixes each bind index.
        return "INSERT OR REPLACE INTO `AugmentedSkuDetails`(`canPurchase`,`sku`,`type`,`price`,`title`,`description`,`originalJson`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void a(g.w.a.f_2 stmt, Object object) {
        AugmentedSkuDetails value = (AugmentedSkuDetails) object;
        // canPurchase is written as 1 or 0. The reads below treat any nonzero value as true.
        stmt.a(1, (long) (value.isCanPurchase() ? 1 : 0));
        // Each nullable text field uses the one-argument overload when null, so a null never
        // reaches the string overload.
        if (value.sku == null) {
          stmt.a(2);
        } else {
          stmt.a(2, value.sku);
        }
        if (value.getType() == null) {
          stmt.a(3);
        } else {
          stmt.a(3, value.getType());
        }
        if (value.getPrice() == null) {
          stmt.a(4);
        } else {
          stmt.a(4, value.getPrice());
        }
        if (value.getTitle() == null) {
          stmt.a(5);
        } else {
          stmt.a(5, value.getTitle());
        }
        if (value.getDescription() == null) {
          stmt.a(6);
        } else {
          stmt.a(6, value.getDescription());
        }
        if (value.originalJson == null) {
          stmt.a(7);
        } else {
          stmt.a(7, value.originalJson);
        }
      }
    };
    this.updateAdapter = new g.u.l_2(database) {
      @Override
      public String c() {
        // Two placeholders: the new canPurchase value first, then the sku that selects the row.
        return "UPDATE AugmentedSkuDetails SET canPurchase = ? WHERE sku = ?";
      }
    };
  }

  @Override
  public void insert(final AugmentedSkuDetails skuDetails) {
    // The last call is in finally, so it runs even when the insert throws. The middle call is
    // reached only if the insert returns normally.
    database.c();
    try {
      insertionAdapter.a(skuDetails);
      database.m();
    } finally {
      database.f();
    }
  }

  @Override
  public LiveData<List<AugmentedSkuDetails>> getSubsSkuDetails() {
    // Only rows whose type is exactly 'subs' match. SQLite's default collation makes this
    // comparison case-sensitive.
    final String _sql = "SELECT * FROM AugmentedSkuDetails WHERE type = 'subs'";
    final g.u.j_2 _statement = g.u.j_2.a(_sql, 0);
    return new g.o.b(database.j()) {
      public g.u.f_2.c _observer;

      @Override
      public List<AugmentedSkuDetails> a() {
        // The observer is created and registered only on the first run, then reused. Its callback
        // calls b() on this instance whenever it fires for the AugmentedSkuDetails table.
        if (_observer == null) {
          _observer = new SubsInvalidationObserver(this, "AugmentedSkuDetails");
          database.h().b(_observer);
        }
        final Cursor _cursor = database.a(_statement);
        try {
          // Columns are found by name, so the column order of SELECT * does not matter. A missing
          // column throws IllegalArgumentException.
          final int _cursorIndexOfCanPurchase = _cursor.getColumnIndexOrThrow("canPurchase");
          final int _cursorIndexOfSku = _cursor.getColumnIndexOrThrow("sku");
          final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
          final int _cursorIndexOfPrice = _cursor.getColumnIndexOrThrow("price");
          final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
          final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
          final int _cursorIndexOfOriginalJson = _cursor.getColumnIndexOrThrow("originalJson");
          // getCount() only presizes the list. An empty result gives an empty list, never null.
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
          // The cursor is closed even if a read throws. The statement stays open for later runs.
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        // The statement is released only when this instance is finalized, not after each query.
        _statement.b();
      }
    }.b;
  }

  @Override
  public LiveData<List<AugmentedSkuDetails>> getInappSkuDetails() {
    // Same as the subscription query, but only rows whose type is exactly 'inapp' match.
    final String _sql = "SELECT * FROM AugmentedSkuDetails WHERE type = 'inapp'";
    final g.u.j_2 _statement = g.u.j_2.a(_sql, 0);
    return new g.o.b(database.j()) {
      public g.u.f_2.c _observer;

      @Override
      public List<AugmentedSkuDetails> a() {
        if (_observer == null) {
          // Registered only once, like the subscription observer, and it watches the same table.
          _observer = new InappInvalidationObserver(this, "AugmentedSkuDetails");
          database.h().b(_observer);
        }
        final Cursor _cursor = database.a(_statement);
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
        _statement.b();
      }
    }.b;
  }

  @Override
  public AugmentedSkuDetails getSkuDetails(final String sku) {
    final String _sql = "SELECT * FROM AugmentedSkuDetails WHERE sku = ?";
    final g.u.j_2 _statement = g.u.j_2.a(_sql, 1);
    int _argIndex = 1;
    if (sku == null) {
      _statement.a(_argIndex);
    } else {
      _statement.a(_argIndex, sku);
    }
    final Cursor _cursor = database.a(_statement);
    try {
      final int _cursorIndexOfCanPurchase = _cursor.getColumnIndexOrThrow("canPurchase");
      final int _cursorIndexOfSku = _cursor.getColumnIndexOrThrow("sku");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfPrice = _cursor.getColumnIndexOrThrow("price");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
      final int _cursorIndexOfOriginalJson = _cursor.getColumnIndexOrThrow("originalJson");
      final AugmentedSkuDetails _result;
      // Only the first row is read, so extra rows with the same sku are ignored. No match returns
      // null rather than throwing.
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
      // This statement is used once, so it is released right away instead of in a finalizer.
      _statement.b();
    }
  }
}
