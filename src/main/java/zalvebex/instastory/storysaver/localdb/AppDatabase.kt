/*
 * Room database holding three entity tables, shared as one instance per process; getInstance
 * builds it lazily from the application context, and Room supplies the bodies of the abstract DAO
 * getters.
 */
package zalvebex.instastory.storysaver.localdb

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import billing.cache.AugmentedSkuDetails
import billing.cache.AugmentedSkuDetailsDao
import app.model.Marker
import app.model.User
import billing.cache.PremiumUser
import billing.cache.PremiumUserDao
import app.core.base.model.ItemDao

/**
 * The Room database for this app
 */
@Database(
    entities = [
        AugmentedSkuDetails::class,
        PremiumUser::class,
        User::class
    ], version = 4, exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {

    abstract fun getTaskDao(): Marker
    abstract fun getCacheDao(): AugmentedSkuDetailsDao
    abstract fun getEntryDao(): PremiumUserDao
    abstract fun getItemDao(): ItemDao

    companion object {
        /**
         * Volatile so a thread reading INSTANCE outside the lock sees a database fully built by
         * another thread.
         */
        @Volatile
        private var INSTANCE: AppDatabase? = null

        fun getDatabaseName(): String {
            return "AppDB"
        }

        // Queries are allowed on the main thread; schema changes drop and recreate the database
        private fun buildDatabase(appContext: Context): AppDatabase {
            return Room.databaseBuilder(
                appContext,
                AppDatabase::class.java,
                getDatabaseName()
            ).allowMainThreadQueries()
                .fallbackToDestructiveMigration()
                .build()
        }

        /**
         * The second null check inside synchronized stops two threads that both saw null from each
         * building a database; passing applicationContext keeps the singleton from holding an
         * activity.
         */
        fun getInstance(context: Context): AppDatabase {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: buildDatabase(context.applicationContext).also { INSTANCE = it }
            }
        }
    }
}
