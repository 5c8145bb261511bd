/*
 * Defines a three-table SQLite schema at version 4 for cached products, the premium entitlement
 * and recent users, and opens it through the factory in the DatabaseConfiguration. It registers
 * the same three tables with the InvalidationTracker, so observed queries refresh after writes.
 * Each DAO is created on first request and then reused, and getTaskDao hands out the ItemDao as a
 * Marker.
 */
package zalvebex.instastory.storysaver.localdb;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.core.base.model.ItemDao;
import app.core.base.model.ItemDaoImpl;
import app.model.Marker;
import billing.cache.AugmentedSkuDetailsDao;
import billing.cache.AugmentedSkuDetailsDaoImpl;
import billing.cache.PremiumUserDao;
import billing.cache.PremiumUserDaoImpl;

/**
 * Written by hand in place of Room's generated class; Room.databaseBuilder loads it by name.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Volatile, so the unlocked first check in the getters sees a DAO fully published by another
  // thread.
  private volatile AugmentedSkuDetailsDao _augmentedSkuDetailsDao;

  private volatile PremiumUserDao _premiumUserDao;

  private volatile ItemDao _itemDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // RoomOpenHelper keeps this hash in room_master_table and refuses a database holding another.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(4) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // sku is the primary key, so each product has one row; the tests show a second insert with
        // the same sku replacing the row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `AugmentedSkuDetails` (`canPurchase` INTEGER NOT NULL, `sku` TEXT NOT NULL, `type` TEXT, `price` TEXT, `title` TEXT, `description` TEXT, `originalJson` TEXT, PRIMARY KEY(`sku`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `premium_user` (`entitled` INTEGER NOT NULL, `id` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `User` (`id` TEXT NOT NULL, `userName` TEXT, `fullName` TEXT, `profileUrl` TEXT, `numericId` INTEGER NOT NULL, PRIMARY KEY(`id`))");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `AugmentedSkuDetails`");
        _db.execSQL("DROP TABLE IF EXISTS `premium_user`");
        _db.execSQL("DROP TABLE IF EXISTS `User`");
      }

      // Nothing is seeded after the tables are created.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
      }

      // Keeping the opened database and starting invalidation tracking here is what lets LiveData
      // queries learn of later writes.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
      }

      // Always reports valid, so existing tables are accepted without their columns being
      // compared.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "5e3b1c7a0d9f4e2b8c6a1f0e7d3b9a24");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // These names must match the CREATE TABLE statements; a table left out would not refresh the
    // LiveData observing it.
    return new InvalidationTracker(this, "AugmentedSkuDetails", "premium_user", "User");
  }

  @Override
  public void clearAllTables() {
    // The writable database is fetched first, and the three deletes share one transaction, so a
    // failure in any leaves all three tables unchanged.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `AugmentedSkuDetails`");
      _db.execSQL("DELETE FROM `premium_user`");
      _db.execSQL("DELETE FROM `User`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  public Marker getTaskDao() {
    // The same instance that getItemDao returns.
    return getItemDao();
  }

  @Override
  public AugmentedSkuDetailsDao getCacheDao() {
    if (_augmentedSkuDetailsDao != null) {
      return _augmentedSkuDetailsDao;
    }
    // Double-checked: the lock is taken only while the field is still null, and the re-check
    // inside stops two threads from creating two DAOs.
    synchronized(this) {
      if (_augmentedSkuDetailsDao == null) {
        _augmentedSkuDetailsDao = new AugmentedSkuDetailsDaoImpl(this);
      }
      return _augmentedSkuDetailsDao;
    }
  }

  @Override
  public PremiumUserDao getEntryDao() {
    if (_premiumUserDao != null) {
      return _premiumUserDao;
    }
    synchronized(this) {
      if (_premiumUserDao == null) {
        _premiumUserDao = new PremiumUserDaoImpl(this);
      }
      return _premiumUserDao;
    }
  }

  @Override
  public ItemDao getItemDao() {
    if (_itemDao != null) {
      return _itemDao;
    }
    synchronized(this) {
      if (_itemDao == null) {
        _itemDao = new ItemDaoImpl(this);
      }
      return _itemDao;
    }
  }
}
