/*
 * Stores recently picked users in the User table. insert writes or replaces a row and delete
 * removes one by id, each inside its own transaction. getAll reads every row, highest numericId
 * first. The two statement adapters are built once in the constructor over the shared RoomDatabase
 * and reused by every call.
 */
package app.core.base.model;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.model.User;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked","deprecation"})
public final class ItemDaoImpl implements ItemDao {
  // AppDatabase_Impl passes itself in here; every query and transaction goes through it.
  public final RoomDatabase __db;

  public final EntityInsertionAdapter __insertionAdapterOfUser;

  public final EntityDeletionOrUpdateAdapter __deletionAdapterOfUser;

  public ItemDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUser = new EntityInsertionAdapter(__db) {
      @Override
      public String createQuery() {
        // A user picked again replaces its row, so only the newest click time is kept.
        return "INSERT OR REPLACE INTO `User`(`id`,`userName`,`fullName`,`profileUrl`,`numericId`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Object object) {
        User value = (User) object;
        // bindString rejects null, so id, userName, fullName and profileUrl must all be non-null
        // when a user is inserted.
        stmt.bindString(1, value.getId());
        stmt.bindString(2, value.getUserName());
        stmt.bindString(3, value.getFullName());
        stmt.bindString(4, value.getProfileUrl());
        stmt.bindLong(5, value.getNumericId());
      }
    };
    // Only the id is bound, so the other fields of the passed user do not affect which row goes;
    // an unknown id deletes nothing.
    this.__deletionAdapterOfUser = new EntityDeletionOrUpdateAdapter(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `User` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Object object) {
        stmt.bindString(1, ((User) object).getId());
      }
    };
  }

  @Override
  public List<User> getAll() {
    final String _sql = "SELECT * FROM User ORDER BY numericId DESC";
    // The query has no placeholders, hence 0 arguments; the acquired statement is released in the
    // finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfUserName = _cursor.getColumnIndexOrThrow("userName");
      final int _cursorIndexOfFullName = _cursor.getColumnIndexOrThrow("fullName");
      final int _cursorIndexOfProfileUrl = _cursor.getColumnIndexOrThrow("profileUrl");
      final int _cursorIndexOfNumericId = _cursor.getColumnIndexOrThrow("numericId");
      // Sized from the row count; an empty table gives an empty list, not null.
      final List<User> _result = new ArrayList<User>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        // The lateinit fields are not constructor arguments, so each is set after construction.
        final User _item = new User(_cursor.getString(_cursorIndexOfId));
        _item.setUserName(_cursor.getString(_cursorIndexOfUserName));
        _item.setFullName(_cursor.getString(_cursorIndexOfFullName));
        _item.setProfileUrl(_cursor.getString(_cursorIndexOfProfileUrl));
        _item.setNumericId(_cursor.getLong(_cursorIndexOfNumericId));
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing here also covers getColumnIndexOrThrow throwing when a column is missing.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insert(final User user) {
    // If the adapter throws, setTransactionSuccessful is skipped and endTransaction rolls the
    // insert back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfUser.insert(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final User user) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfUser.handle(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
