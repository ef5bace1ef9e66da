/*
 * Stores and loads SyncPairEntity objects in the sync_pairs table through Room, implementing the
 * SyncPairDao interface. The write calls (insert, update, delete, updateSyncResult and
 * updateStatus) are suspending calls that each run one statement inside a database transaction.
 * Reads either run once with a cancellation signal, or become Flows that query again whenever Room
 * reports a change to sync_pairs. All paths share one column layout: 33 entity fields in a fixed
 * order, booleans as 1 or 0, enums as their constant names through the private switch helpers, and
 * the last-sync time through one shared DbConverters instance. Each read reverses those mappings,
 * so any column change has to be made in both bind methods and in all four cursor blocks.
 */
package com.lordezo.data.db;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.lordezo.data.db.entities.SyncPairEntity;
import com.lordezo.domain.model.ConflictStrategy;
import com.lordezo.domain.model.DeleteBehavior;
import com.lordezo.domain.model.ScheduleType;
import com.lordezo.domain.model.SyncDirection;
import com.lordezo.domain.model.SyncStatus;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * Turns off unchecked and deprecation warnings for the whole class, covering the Room and
 * Continuation types it uses as they are.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class SyncPairDao_Impl implements SyncPairDao {
  // The database that runs all statements and transactions. Its invalidation tracking also decides
  // when the Flow queries run again.
  private final RoomDatabase __db;

  // Insert adapter. The constructor defines its SQL text and the order in which values are bound.
  private final EntityInsertionAdapter<SyncPairEntity> __insertionAdapterOfSyncPairEntity;

  // A single converter instance shared by every bind and read. Here it handles only the lastSyncAt
  // column, between an Instant and a nullable Long.
  private final DbConverters __dbConverters = new DbConverters();

  // Delete adapter that uses only the entity's id. No other field of the passed object affects
  // which row is removed.
  private final EntityDeletionOrUpdateAdapter<SyncPairEntity> __deletionAdapterOfSyncPairEntity;

  // Full-row update adapter keyed by id. It binds 34 values: the 33 columns, then the id a second
  // time for the WHERE clause.
  private final EntityDeletionOrUpdateAdapter<SyncPairEntity> __updateAdapterOfSyncPairEntity;

  // Shared statement behind updateSyncResult. Each use must acquire it and later release it, and
  // updateSyncResult keeps that pairing with a finally block.
  private final SharedSQLiteStatement __preparedStmtOfUpdateSyncResult;

  // Shared statement behind updateStatus. It follows the same acquire-and-release rule as the
  // statement above.
  private final SharedSQLiteStatement __preparedStmtOfUpdateStatus;

  // Creates all five statement holders up front. No SQL is compiled at this point; each holder
  // supplies its text through its createQuery override when a statement is requested.
  public SyncPairDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSyncPairEntity = new EntityInsertionAdapter<SyncPairEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // With INSERT OR ABORT, a constraint violation such as a duplicate key makes the statement
        // throw instead of replacing the existing row. The nullif(?, 0) wrapper binds an id of 0
        // as NULL, so SQLite chooses the stored key rather than storing a literal 0; any other id
        // is stored as given. The order of the column list fixes the positions that bind must
        // fill.
        return "INSERT OR ABORT INTO `sync_pairs` (`id`,`name`,`localPath`,`remotePath`,`accountId`,`syncDirection`,`conflictStrategy`,`deleteBehavior`,`recursive`,`scheduleType`,`scheduleIntervalMinutes`,`scheduleDailyTime`,`scheduleWeekdays`,`wifiOnly`,`wifiSsid`,`chargingOnly`,`minBatteryPct`,`excludePatterns`,`includeExtensions`,`excludeExtensions`,`skipHiddenFiles`,`minFileSizeKb`,`maxFileSizeKb`,`notifyOnComplete`,`notifyOnError`,`isEnabled`,`lastSyncAt`,`lastSyncResult`,`pendingConflicts`,`lastSyncUploaded`,`lastSyncDownloaded`,`lastSyncDeleted`,`lastSyncBytesTransferred`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Fills positions 1 to 33 in exactly the order of the column list above. Because SQLite
      // accepts most values in most columns, shifting one index would silently write values into
      // the wrong columns instead of raising an error.
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final SyncPairEntity entity) {
        // The id is passed as it is. The nullif in the SQL, not this line, is what turns 0 into
        // NULL.
        statement.bindLong(1, entity.getId());
        statement.bindString(2, entity.getName());
        statement.bindString(3, entity.getLocalPath());
        statement.bindString(4, entity.getRemotePath());
        statement.bindLong(5, entity.getAccountId());
        // Enum fields are stored as their constant names by the helpers at the end of the class.
        // Renaming a constant leaves rows already written with the old name unreadable by the
        // matching stringToEnum helper.
        statement.bindString(6, __SyncDirection_enumToString(entity.getSyncDirection()));
        statement.bindString(7, __ConflictStrategy_enumToString(entity.getConflictStrategy()));
        statement.bindString(8, __DeleteBehavior_enumToString(entity.getDeleteBehavior()));
        // Booleans are written as exactly 1 or 0. The readers treat any non-zero value as true,
        // and getEnabled relies on the value 1.
        final int _tmp = entity.getRecursive() ? 1 : 0;
        statement.bindLong(9, _tmp);
        // ScheduleType is stored by name, just like the three enums bound above it.
        statement.bindString(10, __ScheduleType_enumToString(entity.getScheduleType()));
        statement.bindLong(11, entity.getScheduleIntervalMinutes());
        // scheduleDailyTime is one of only two columns handled as nullable here. A null value is
        // bound as SQL NULL instead of being passed to bindString.
        if (entity.getScheduleDailyTime() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getScheduleDailyTime());
        }
        // The weekday value is stored as a plain integer, and the read paths hand it back
        // unchanged.
        statement.bindLong(13, entity.getScheduleWeekdays());
        final int _tmp_1 = entity.getWifiOnly() ? 1 : 0;
        statement.bindLong(14, _tmp_1);
        // wifiSsid, like every string column except scheduleDailyTime, is bound with no null
        // check. The entity is therefore expected to hold non-null text for these fields.
        statement.bindString(15, entity.getWifiSsid());
        final int _tmp_2 = entity.getChargingOnly() ? 1 : 0;
        statement.bindLong(16, _tmp_2);
        // minBatteryPct is an int widened to long by bindLong. That widening cannot change the
        // value.
        statement.bindLong(17, entity.getMinBatteryPct());
        // excludePatterns and the two extension lists are stored as single text values, exactly as
        // the entity holds them. No splitting or joining takes place here.
        statement.bindString(18, entity.getExcludePatterns());
        statement.bindString(19, entity.getIncludeExtensions());
        statement.bindString(20, entity.getExcludeExtensions());
        final int _tmp_3 = entity.getSkipHiddenFiles() ? 1 : 0;
        statement.bindLong(21, _tmp_3);
        // The file size limits are bound as longs. The readers fetch them with getLong into long
        // locals, so large limits keep their full range.
        statement.bindLong(22, entity.getMinFileSizeKb());
        statement.bindLong(23, entity.getMaxFileSizeKb());
        final int _tmp_4 = entity.getNotifyOnComplete() ? 1 : 0;
        statement.bindLong(24, _tmp_4);
        final int _tmp_5 = entity.getNotifyOnError() ? 1 : 0;
        statement.bindLong(25, _tmp_5);
        final int _tmp_6 = entity.isEnabled() ? 1 : 0;
        statement.bindLong(26, _tmp_6);
        // The Instant goes through DbConverters. A null result is bound as SQL NULL, and a
        // non-null result as that Long.
        final Long _tmp_7 = __dbConverters.fromInstant(entity.getLastSyncAt());
        if (_tmp_7 == null) {
          statement.bindNull(27);
        } else {
          statement.bindLong(27, _tmp_7);
        }
        // lastSyncResult holds a SyncStatus name. updateStatus and updateSyncResult also overwrite
        // this column directly, without a full-row update.
        statement.bindString(28, __SyncStatus_enumToString(entity.getLastSyncResult()));
        // The conflict and transfer counters are plain integer columns. The byte total is a long,
        // and the others are ints widened for binding.
        statement.bindLong(29, entity.getPendingConflicts());
        statement.bindLong(30, entity.getLastSyncUploaded());
        statement.bindLong(31, entity.getLastSyncDownloaded());
        statement.bindLong(32, entity.getLastSyncDeleted());
        statement.bindLong(33, entity.getLastSyncBytesTransferred());
      }
    };
    // Delete adapter that works by primary key alone.
    this.__deletionAdapterOfSyncPairEntity = new EntityDeletionOrUpdateAdapter<SyncPairEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Only the id is matched, so even an outdated copy of an entity still deletes the current
        // row with that id. If no row has that id, nothing is removed and no error is raised.
        return "DELETE FROM `sync_pairs` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final SyncPairEntity entity) {
        // The single placeholder takes the id. Every other field of the entity is ignored.
        statement.bindLong(1, entity.getId());
      }
    };
    // Update adapter that rewrites every stored column of one row.
    this.__updateAdapterOfSyncPairEntity = new EntityDeletionOrUpdateAdapter<SyncPairEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // UPDATE OR ABORT overwrites all columns of the row whose id matches, and a constraint
        // violation throws instead of being skipped. If no row has that id, the statement changes
        // nothing and still succeeds.
        return "UPDATE OR ABORT `sync_pairs` SET `id` = ?,`name` = ?,`localPath` = ?,`remotePath` = ?,`accountId` = ?,`syncDirection` = ?,`conflictStrategy` = ?,`deleteBehavior` = ?,`recursive` = ?,`scheduleType` = ?,`scheduleIntervalMinutes` = ?,`scheduleDailyTime` = ?,`scheduleWeekdays` = ?,`wifiOnly` = ?,`wifiSsid` = ?,`chargingOnly` = ?,`minBatteryPct` = ?,`excludePatterns` = ?,`includeExtensions` = ?,`excludeExtensions` = ?,`skipHiddenFiles` = ?,`minFileSizeKb` = ?,`maxFileSizeKb` = ?,`notifyOnComplete` = ?,`notifyOnError` = ?,`isEnabled` = ?,`lastSyncAt` = ?,`lastSyncResult` = ?,`pendingConflicts` = ?,`lastSyncUploaded` = ?,`lastSyncDownloaded` = ?,`lastSyncDeleted` = ?,`lastSyncBytesTransferred` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final SyncPairEntity entity) {
        // Positions 1 to 33 repeat the insert binding one for one, except that no nullif applies,
        // so an id of 0 is bound as 0 here.
        statement.bindLong(1, entity.getId());
        statement.bindString(2, entity.getName());
        statement.bindString(3, entity.getLocalPath());
        statement.bindString(4, entity.getRemotePath());
        statement.bindLong(5, entity.getAccountId());
        statement.bindString(6, __SyncDirection_enumToString(entity.getSyncDirection()));
        statement.bindString(7, __ConflictStrategy_enumToString(entity.getConflictStrategy()));
        statement.bindString(8, __DeleteBehavior_enumToString(entity.getDeleteBehavior()));
        final int _tmp = entity.getRecursive() ? 1 : 0;
        statement.bindLong(9, _tmp);
        statement.bindString(10, __ScheduleType_enumToString(entity.getScheduleType()));
        statement.bindLong(11, entity.getScheduleIntervalMinutes());
        // scheduleDailyTime gets the same null handling as on insert, so updating a pair can clear
        // its daily time back to NULL.
        if (entity.getScheduleDailyTime() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getScheduleDailyTime());
        }
        statement.bindLong(13, entity.getScheduleWeekdays());
        final int _tmp_1 = entity.getWifiOnly() ? 1 : 0;
        statement.bindLong(14, _tmp_1);
        statement.bindString(15, entity.getWifiSsid());
        final int _tmp_2 = entity.getChargingOnly() ? 1 : 0;
        statement.bindLong(16, _tmp_2);
        statement.bindLong(17, entity.getMinBatteryPct());
        statement.bindString(18, entity.getExcludePatterns());
        statement.bindString(19, entity.getIncludeExtensions());
        statement.bindString(20, entity.getExcludeExtensions());
        final int _tmp_3 = entity.getSkipHiddenFiles() ? 1 : 0;
        statement.bindLong(21, _tmp_3);
        statement.bindLong(22, entity.getMinFileSizeKb());
        statement.bindLong(23, entity.getMaxFileSizeKb());
        final int _tmp_4 = entity.getNotifyOnComplete() ? 1 : 0;
        statement.bindLong(24, _tmp_4);
        final int _tmp_5 = entity.getNotifyOnError() ? 1 : 0;
        statement.bindLong(25, _tmp_5);
        final int _tmp_6 = entity.isEnabled() ? 1 : 0;
        statement.bindLong(26, _tmp_6);
        // Uses the same converter path as insert, so an update can also clear lastSyncAt to NULL.
        final Long _tmp_7 = __dbConverters.fromInstant(entity.getLastSyncAt());
        if (_tmp_7 == null) {
          statement.bindNull(27);
        } else {
          statement.bindLong(27, _tmp_7);
        }
        statement.bindString(28, __SyncStatus_enumToString(entity.getLastSyncResult()));
        statement.bindLong(29, entity.getPendingConflicts());
        statement.bindLong(30, entity.getLastSyncUploaded());
        statement.bindLong(31, entity.getLastSyncDownloaded());
        statement.bindLong(32, entity.getLastSyncDeleted());
        statement.bindLong(33, entity.getLastSyncBytesTransferred());
        // Position 34 fills the WHERE clause with the same getId value used for SET, so this
        // update never moves a row to a different id.
        statement.bindLong(34, entity.getId());
      }
    };
    // Writes only the seven last-sync columns and leaves every configuration column untouched.
    // This lets a finished run record its results without loading and rewriting the whole entity.
    this.__preparedStmtOfUpdateSyncResult = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Eight placeholders: the seven SET values in the order updateSyncResult binds them, then
        // the id for WHERE.
        final String _query = "UPDATE sync_pairs SET lastSyncAt = ?, lastSyncResult = ?, pendingConflicts = ?, lastSyncUploaded = ?, lastSyncDownloaded = ?, lastSyncDeleted = ?, lastSyncBytesTransferred = ? WHERE id = ?";
        return _query;
      }
    };
    // Changes only lastSyncResult on one row. The timestamp and all counters keep their stored
    // values.
    this.__preparedStmtOfUpdateStatus = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Two placeholders: the status name first, then the id.
        final String _query = "UPDATE sync_pairs SET lastSyncResult = ? WHERE id = ?";
        return _query;
      }
    };
  }

  // Suspending insert that returns the new row id. CoroutinesRoom.execute is called with
  // inTransaction set to true, and the explicit begin and end calls below wrap the single insert
  // in its own transaction.
  @Override
  public Object insert(final SyncPairEntity pair, final Continuation<? super Long> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        // The transaction starts before the write so that a failure in the insert can be rolled
        // back as a whole.
        __db.beginTransaction();
        try {
          // insertAndReturnId reports the rowid of the inserted row. Together with the nullif
          // rule, this is how a caller learns the key given to a pair inserted with id 0.
          final Long _result = __insertionAdapterOfSyncPairEntity.insertAndReturnId(pair);
          // Marking the transaction successful is what makes endTransaction commit. If the insert
          // throws, this line is skipped and the insert is rolled back.
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          // Runs on every path so the transaction is always ended, either committing or rolling
          // back depending on whether the line above was reached.
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Suspending delete by id, using the same execute-and-transaction pattern as insert.
  @Override
  public Object delete(final SyncPairEntity pair, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handle returns the number of rows deleted, and that count is dropped. A caller cannot
          // tell from this method whether a row existed.
          __deletionAdapterOfSyncPairEntity.handle(pair);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Suspending full-row update, using the same transaction pattern as insert and delete.
  @Override
  public Object update(final SyncPairEntity pair, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // The affected-row count is discarded here, so updating an entity whose id is not in the
          // table finishes without any error.
          __updateAdapterOfSyncPairEntity.handle(pair);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Records the outcome of one run with a single UPDATE. For example, updateSyncResult(7, t,
  // SUCCESS, 0, 3, 2, 1, 4096) sets lastSyncAt from t, lastSyncResult to "SUCCESS",
  // pendingConflicts to 0, uploaded to 3, downloaded to 2, deleted to 1 and bytes to 4096, on row
  // 7 only.
  @Override
  public Object updateSyncResult(final long id, final Instant at, final SyncStatus result,
      final int conflicts, final int uploaded, final int downloaded, final int deleted,
      final long bytes, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Takes the shared compiled statement. The release in the outer finally pairs with this
        // acquire so the statement goes back for reuse once execution has started.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateSyncResult.acquire();
        int _argIndex = 1;
        // A null at, or any Instant the converter maps to null, clears lastSyncAt to SQL NULL.
        final Long _tmp = __dbConverters.fromInstant(at);
        if (_tmp == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindLong(_argIndex, _tmp);
        }
        _argIndex = 2;
        // result must not be null, because the switch in the helper cannot take a null value.
        _stmt.bindString(_argIndex, __SyncStatus_enumToString(result));
        _argIndex = 3;
        // The three counts and the conflict total are ints, widened to long here. Their values are
        // stored exactly.
        _stmt.bindLong(_argIndex, conflicts);
        _argIndex = 4;
        _stmt.bindLong(_argIndex, uploaded);
        _argIndex = 5;
        _stmt.bindLong(_argIndex, downloaded);
        _argIndex = 6;
        _stmt.bindLong(_argIndex, deleted);
        _argIndex = 7;
        // bytes is already a long, so a transfer total above the int range is stored without
        // truncation.
        _stmt.bindLong(_argIndex, bytes);
        _argIndex = 8;
        // The id is bound last because the WHERE placeholder follows all the SET placeholders in
        // the SQL.
        _stmt.bindLong(_argIndex, id);
        try {
          // The transaction starts only after binding is finished, so it covers just the single
          // UPDATE.
          __db.beginTransaction();
          try {
            // The number of changed rows is ignored. An unknown id leaves the table exactly as it
            // was.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          // Gives the statement back to its shared slot so the next call can reuse it, whether the
          // update succeeded or threw.
          __preparedStmtOfUpdateSyncResult.release(_stmt);
        }
      }
    }, $completion);
  }

  // Sets only lastSyncResult on one row, with the same acquire, bind, transaction and release
  // order as updateSyncResult. For example, updateStatus(7, SYNCING) stores "SYNCING" in row 7 and
  // leaves lastSyncAt and all counters as they were.
  @Override
  public Object updateStatus(final long id, final SyncStatus status,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Acquire comes before binding, and the release in the outer finally returns the
        // statement.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateStatus.acquire();
        int _argIndex = 1;
        // The status is stored by name. A null status fails in the helper's switch before any SQL
        // runs.
        _stmt.bindString(_argIndex, __SyncStatus_enumToString(status));
        _argIndex = 2;
        _stmt.bindLong(_argIndex, id);
        try {
          __db.beginTransaction();
          try {
            // The update runs inside its own transaction. A row count of zero, meaning no such id,
            // is not reported.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          // Returns the shared statement for reuse on every exit path from the try.
          __preparedStmtOfUpdateStatus.release(_stmt);
        }
      }
    }, $completion);
  }

  // Flow of every pair, sorted by name. The query object is built once when the Flow is created,
  // and createFlow runs the callable again whenever Room reports a change to sync_pairs, so each
  // emission is a freshly read full list.
  @Override
  public Flow<List<SyncPairEntity>> observeAll() {
    // ORDER BY name follows the column's collation in SQLite. That is a binary, case-sensitive
    // comparison unless the schema declares another collation.
    final String _sql = "SELECT * FROM sync_pairs ORDER BY name";
    // Zero arguments. This query object outlives any single run and is released only in finalize
    // below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The false flag means each read is not wrapped in a transaction. The table array limits which
    // changes trigger a fresh query: writes to other tables never do.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"sync_pairs"}, new Callable<List<SyncPairEntity>>() {
      @Override
      @NonNull
      public List<SyncPairEntity> call() throws Exception {
        // Runs the prepared query with no cancellation signal. Every run of the Flow uses this
        // same query object.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are found by name, so the physical column order of the table does not matter.
          // If a column is missing, this throws before any row is read.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "localPath");
          final int _cursorIndexOfRemotePath = CursorUtil.getColumnIndexOrThrow(_cursor, "remotePath");
          final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "accountId");
          final int _cursorIndexOfSyncDirection = CursorUtil.getColumnIndexOrThrow(_cursor, "syncDirection");
          final int _cursorIndexOfConflictStrategy = CursorUtil.getColumnIndexOrThrow(_cursor, "conflictStrategy");
          final int _cursorIndexOfDeleteBehavior = CursorUtil.getColumnIndexOrThrow(_cursor, "deleteBehavior");
          final int _cursorIndexOfRecursive = CursorUtil.getColumnIndexOrThrow(_cursor, "recursive");
          final int _cursorIndexOfScheduleType = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleType");
          final int _cursorIndexOfScheduleIntervalMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleIntervalMinutes");
          final int _cursorIndexOfScheduleDailyTime = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleDailyTime");
          final int _cursorIndexOfScheduleWeekdays = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleWeekdays");
          final int _cursorIndexOfWifiOnly = CursorUtil.getColumnIndexOrThrow(_cursor, "wifiOnly");
          final int _cursorIndexOfWifiSsid = CursorUtil.getColumnIndexOrThrow(_cursor, "wifiSsid");
          final int _cursorIndexOfChargingOnly = CursorUtil.getColumnIndexOrThrow(_cursor, "chargingOnly");
          final int _cursorIndexOfMinBatteryPct = CursorUtil.getColumnIndexOrThrow(_cursor, "minBatteryPct");
          final int _cursorIndexOfExcludePatterns = CursorUtil.getColumnIndexOrThrow(_cursor, "excludePatterns");
          final int _cursorIndexOfIncludeExtensions = CursorUtil.getColumnIndexOrThrow(_cursor, "includeExtensions");
          final int _cursorIndexOfExcludeExtensions = CursorUtil.getColumnIndexOrThrow(_cursor, "excludeExtensions");
          final int _cursorIndexOfSkipHiddenFiles = CursorUtil.getColumnIndexOrThrow(_cursor, "skipHiddenFiles");
          final int _cursorIndexOfMinFileSizeKb = CursorUtil.getColumnIndexOrThrow(_cursor, "minFileSizeKb");
          final int _cursorIndexOfMaxFileSizeKb = CursorUtil.getColumnIndexOrThrow(_cursor, "maxFileSizeKb");
          final int _cursorIndexOfNotifyOnComplete = CursorUtil.getColumnIndexOrThrow(_cursor, "notifyOnComplete");
          final int _cursorIndexOfNotifyOnError = CursorUtil.getColumnIndexOrThrow(_cursor, "notifyOnError");
          final int _cursorIndexOfIsEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "isEnabled");
          final int _cursorIndexOfLastSyncAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSyncAt");
          final int _cursorIndexOfLastSyncResult = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSyncResult");
          final int _cursorIndexOfPendingConflicts = CursorUtil.getColumnIndexOrThrow(_cursor, "pendingConflicts");
          final int _cursorIndexOfLastSyncUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSyncUploaded");
          final int _cursorIndexOfLastSyncDownloaded = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSyncDownloaded");
          final int _cursorIndexOfLastSyncDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSyncDeleted");
          final int _cursorIndexOfLastSyncBytesTransferred = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSyncBytesTransferred");
          // The list is sized from getCount so it never has to grow. An empty table yields an
          // empty list, never null.
          final List<SyncPairEntity> _result = new ArrayList<SyncPairEntity>(_cursor.getCount());
          // The cursor starts before the first row, so this loop visits each row once in name
          // order.
          while (_cursor.moveToNext()) {
            final SyncPairEntity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpLocalPath;
            _tmpLocalPath = _cursor.getString(_cursorIndexOfLocalPath);
            final String _tmpRemotePath;
            _tmpRemotePath = _cursor.getString(_cursorIndexOfRemotePath);
            final long _tmpAccountId;
            _tmpAccountId = _cursor.getLong(_cursorIndexOfAccountId);
            final SyncDirection _tmpSyncDirection;
            // The stored name is turned back into an enum by a switch helper. Text that matches no
            // constant throws IllegalArgumentException, which fails the whole read rather than
            // just this row.
            _tmpSyncDirection = __SyncDirection_stringToEnum(_cursor.getString(_cursorIndexOfSyncDirection));
            final ConflictStrategy _tmpConflictStrategy;
            _tmpConflictStrategy = __ConflictStrategy_stringToEnum(_cursor.getString(_cursorIndexOfConflictStrategy));
            final DeleteBehavior _tmpDeleteBehavior;
            _tmpDeleteBehavior = __DeleteBehavior_stringToEnum(_cursor.getString(_cursorIndexOfDeleteBehavior));
            final boolean _tmpRecursive;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfRecursive);
            // Any non-zero integer counts as true. This matches the 1 or 0 written by the bind
            // methods.
            _tmpRecursive = _tmp != 0;
            final ScheduleType _tmpScheduleType;
            _tmpScheduleType = __ScheduleType_stringToEnum(_cursor.getString(_cursorIndexOfScheduleType));
            final int _tmpScheduleIntervalMinutes;
            _tmpScheduleIntervalMinutes = _cursor.getInt(_cursorIndexOfScheduleIntervalMinutes);
            final String _tmpScheduleDailyTime;
            // isNull is checked first, so a NULL daily time reaches the entity as null rather than
            // being read through getString.
            if (_cursor.isNull(_cursorIndexOfScheduleDailyTime)) {
              _tmpScheduleDailyTime = null;
            } else {
              _tmpScheduleDailyTime = _cursor.getString(_cursorIndexOfScheduleDailyTime);
            }
            final int _tmpScheduleWeekdays;
            _tmpScheduleWeekdays = _cursor.getInt(_cursorIndexOfScheduleWeekdays);
            final boolean _tmpWifiOnly;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfWifiOnly);
            _tmpWifiOnly = _tmp_1 != 0;
            final String _tmpWifiSsid;
            _tmpWifiSsid = _cursor.getString(_cursorIndexOfWifiSsid);
            final boolean _tmpChargingOnly;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfChargingOnly);
            // chargingOnly follows the same non-zero-means-true rule as the other boolean columns.
            _tmpChargingOnly = _tmp_2 != 0;
            final int _tmpMinBatteryPct;
            _tmpMinBatteryPct = _cursor.getInt(_cursorIndexOfMinBatteryPct);
            final String _tmpExcludePatterns;
            _tmpExcludePatterns = _cursor.getString(_cursorIndexOfExcludePatterns);
            final String _tmpIncludeExtensions;
            _tmpIncludeExtensions = _cursor.getString(_cursorIndexOfIncludeExtensions);
            final String _tmpExcludeExtensions;
            _tmpExcludeExtensions = _cursor.getString(_cursorIndexOfExcludeExtensions);
            final boolean _tmpSkipHiddenFiles;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfSkipHiddenFiles);
            _tmpSkipHiddenFiles = _tmp_3 != 0;
            final long _tmpMinFileSizeKb;
            // Size limits are read with getLong, matching the long values the bind methods write.
            _tmpMinFileSizeKb = _cursor.getLong(_cursorIndexOfMinFileSizeKb);
            final long _tmpMaxFileSizeKb;
            _tmpMaxFileSizeKb = _cursor.getLong(_cursorIndexOfMaxFileSizeKb);
            final boolean _tmpNotifyOnComplete;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfNotifyOnComplete);
            _tmpNotifyOnComplete = _tmp_4 != 0;
            final boolean _tmpNotifyOnError;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfNotifyOnError);
            _tmpNotifyOnError = _tmp_5 != 0;
            final boolean _tmpIsEnabled;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfIsEnabled);
            _tmpIsEnabled = _tmp_6 != 0;
            final Instant _tmpLastSyncAt;
            final Long _tmp_7;
            // A nullable Long keeps SQL NULL separate from any stored number until the converter
            // sees it.
            if (_cursor.isNull(_cursorIndexOfLastSyncAt)) {
              _tmp_7 = null;
            } else {
              _tmp_7 = _cursor.getLong(_cursorIndexOfLastSyncAt);
            }
            // toInstant receives null for a NULL column. What it returns in that case is defined
            // in DbConverters.
            _tmpLastSyncAt = __dbConverters.toInstant(_tmp_7);
            final SyncStatus _tmpLastSyncResult;
            _tmpLastSyncResult = __SyncStatus_stringToEnum(_cursor.getString(_cursorIndexOfLastSyncResult));
            final int _tmpPendingConflicts;
            _tmpPendingConflicts = _cursor.getInt(_cursorIndexOfPendingConflicts);
            final int _tmpLastSyncUploaded;
            _tmpLastSyncUploaded = _cursor.getInt(_cursorIndexOfLastSyncUploaded);
            final int _tmpLastSyncDownloaded;
            _tmpLastSyncDownloaded = _cursor.getInt(_cursorIndexOfLastSyncDownloaded);
            final int _tmpLastSyncDeleted;
            _tmpLastSyncDeleted = _cursor.getInt(_cursorIndexOfLastSyncDeleted);
            final long _tmpLastSyncBytesTransferred;
            _tmpLastSyncBytesTransferred = _cursor.getLong(_cursorIndexOfLastSyncBytesTransferred);
            // The constructor arguments follow the entity's parameter order, which must stay in
            // step with the 33 values read above.
            _item = new SyncPairEntity(_tmpId,_tmpName,_tmpLocalPath,_tmpRemotePath,_tmpAccountId,_tmpSyncDirection,_tmpConflictStrategy,_tmpDeleteBehavior,_tmpRecursive,_tmpScheduleType,_tmpScheduleIntervalMinutes,_tmpScheduleDailyTime,_tmpScheduleWeekdays,_tmpWifiOnly,_tmpWifiSsid,_tmpChargingOnly,_tmpMinBatteryPct,_tmpExcludePatterns,_tmpIncludeExtensions,_tmpExcludeExtensions,_tmpSkipHiddenFiles,_tmpMinFileSizeKb,_tmpMaxFileSizeKb,_tmpNotifyOnComplete,_tmpNotifyOnError,_tmpIsEnabled,_tmpLastSyncAt,_tmpLastSyncResult,_tmpPendingConflicts,_tmpLastSyncUploaded,_tmpLastSyncDownloaded,_tmpLastSyncDeleted,_tmpLastSyncBytesTransferred);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed on every path. The query object is not released here because the
          // Flow may run this callable again.
          _cursor.close();
        }
      }

      // The query is released only when the callable is finalized by the garbage collector. By
      // then no further run can use it.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // One-shot list of pairs whose isEnabled column is 1. The query has no ORDER BY, so the order of
  // the list is whatever SQLite returns.
  @Override
  public Object getEnabled(final Continuation<? super List<SyncPairEntity>> $completion) {
    // Matches only the stored value 1. The bind methods write nothing else for true, so every
    // enabled pair written through them is found.
    final String _sql = "SELECT * FROM sync_pairs WHERE isEnabled = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The cancellation signal lets coroutine cancellation interrupt the query while it is running.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // Plain read with inTransaction false. No transaction is opened for it.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<SyncPairEntity>>() {
      @Override
      @NonNull
      public List<SyncPairEntity> call() throws Exception {
        // Runs the query once. The cursor mapping below is the same one observeAll uses.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "localPath");
          final int _cursorIndexOfRemotePath = CursorUtil.getColumnIndexOrThrow(_cursor, "remotePath");
          final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "accountId");
          final int _cursorIndexOfSyncDirection = CursorUtil.getColumnIndexOrThrow(_cursor, "syncDirection");
          final int _cursorIndexOfConflictStrategy = CursorUtil.getColumnIndexOrThrow(_cursor, "conflictStrategy");
          final int _cursorIndexOfDeleteBehavior = CursorUtil.getColumnIndexOrThrow(_cursor, "deleteBehavior");
          final int _cursorIndexOfRecursive = CursorUtil.getColumnIndexOrThrow(_cursor, "recursive");
          final int _cursorIndexOfScheduleType = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleType");
          final int _cursorIndexOfScheduleIntervalMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleIntervalMinutes");
          final int _cursorIndexOfScheduleDailyTime = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleDailyTime");
          final int _cursorIndexOfScheduleWeekdays = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleWeekdays");
          final int _cursorIndexOfWifiOnly = CursorUtil.getColumnIndexOrThrow(_cursor, "wifiOnly");
          final int _cursorIndexOfWifiSsid = CursorUtil.getColumnIndexOrThrow(_cursor, "wifiSsid");
          final int _cursorIndexOfChargingOnly = CursorUtil.getColumnIndexOrThrow(_cursor, "chargingOnly");
          final int _cursorIndexOfMinBatteryPct = CursorUtil.getColumnIndexOrThrow(_cursor, "minBatteryPct");
          final int _cursorIndexOfExcludePatterns = CursorUtil.getColumnIndexOrThrow(_cursor, "excludePatterns");
          final int _cursorIndexOfIncludeExtensions = CursorUtil.getColumnIndexOrThrow(_cursor, "includeExtensions");
          final int _cursorIndexOfExcludeExtensions = CursorUtil.getColumnIndexOrThrow(_cursor, "excludeExtensions");
          final int _cursorIndexOfSkipHiddenFiles = CursorUtil.getColumnIndexOrThrow(_cursor, "skipHiddenFiles");
          final int _cursorIndexOfMinFileSizeKb = CursorUtil.getColumnIndexOrThrow(_cursor, "minFileSizeKb");
          final int _cursorIndexOfMaxFileSizeKb = CursorUtil.getColumnIndexOrThrow(_cursor, "maxFileSizeKb");
          final int _cursorIndexOfNotifyOnComplete = CursorUtil.getColumnIndexOrThrow(_cursor, "notifyOnComplete");
          final int _cursorIndexOfNotifyOnError = CursorUtil.getColumnIndexOrThrow(_cursor, "notifyOnError");
          final int _cursorIndexOfIsEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "isEnabled");
          final int _cursorIndexOfLastSyncAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSyncAt");
          final int _cursorIndexOfLastSyncResult = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSyncResult");
          final int _cursorIndexOfPendingConflicts = CursorUtil.getColumnIndexOrThrow(_cursor, "pendingConflicts");
          final int _cursorIndexOfLastSyncUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSyncUploaded");
          final int _cursorIndexOfLastSyncDownloaded = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSyncDownloaded");
          final int _cursorIndexOfLastSyncDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSyncDeleted");
          final int _cursorIndexOfLastSyncBytesTransferred = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSyncBytesTransferred");
          // A result with no enabled pairs gives an empty list rather than null.
          final List<SyncPairEntity> _result = new ArrayList<SyncPairEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final SyncPairEntity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpLocalPath;
            _tmpLocalPath = _cursor.getString(_cursorIndexOfLocalPath);
            final String _tmpRemotePath;
            _tmpRemotePath = _cursor.getString(_cursorIndexOfRemotePath);
            final long _tmpAccountId;
            _tmpAccountId = _cursor.getLong(_cursorIndexOfAccountId);
            final SyncDirection _tmpSyncDirection;
            // Enum decoding here fails the whole call on any unknown stored name, just as in
            // observeAll.
            _tmpSyncDirection = __SyncDirection_stringToEnum(_cursor.getString(_cursorIndexOfSyncDirection));
            final ConflictStrategy _tmpConflictStrategy;
            _tmpConflictStrategy = __ConflictStrategy_stringToEnum(_cursor.getString(_cursorIndexOfConflictStrategy));
            final DeleteBehavior _tmpDeleteBehavior;
            _tmpDeleteBehavior = __DeleteBehavior_stringToEnum(_cursor.getString(_cursorIndexOfDeleteBehavior));
            final boolean _tmpRecursive;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfRecursive);
            _tmpRecursive = _tmp != 0;
            final ScheduleType _tmpScheduleType;
            _tmpScheduleType = __ScheduleType_stringToEnum(_cursor.getString(_cursorIndexOfScheduleType));
            final int _tmpScheduleIntervalMinutes;
            _tmpScheduleIntervalMinutes = _cursor.getInt(_cursorIndexOfScheduleIntervalMinutes);
            final String _tmpScheduleDailyTime;
            if (_cursor.isNull(_cursorIndexOfScheduleDailyTime)) {
              _tmpScheduleDailyTime = null;
            } else {
              _tmpScheduleDailyTime = _cursor.getString(_cursorIndexOfScheduleDailyTime);
            }
            final int _tmpScheduleWeekdays;
            _tmpScheduleWeekdays = _cursor.getInt(_cursorIndexOfScheduleWeekdays);
            final boolean _tmpWifiOnly;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfWifiOnly);
            _tmpWifiOnly = _tmp_1 != 0;
            final String _tmpWifiSsid;
            _tmpWifiSsid = _cursor.getString(_cursorIndexOfWifiSsid);
            final boolean _tmpChargingOnly;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfChargingOnly);
            _tmpChargingOnly = _tmp_2 != 0;
            final int _tmpMinBatteryPct;
            _tmpMinBatteryPct = _cursor.getInt(_cursorIndexOfMinBatteryPct);
            final String _tmpExcludePatterns;
            _tmpExcludePatterns = _cursor.getString(_cursorIndexOfExcludePatterns);
            final String _tmpIncludeExtensions;
            _tmpIncludeExtensions = _cursor.getString(_cursorIndexOfIncludeExtensions);
            final String _tmpExcludeExtensions;
            _tmpExcludeExtensions = _cursor.getString(_cursorIndexOfExcludeExtensions);
            final boolean _tmpSkipHiddenFiles;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfSkipHiddenFiles);
            _tmpSkipHiddenFiles = _tmp_3 != 0;
            final long _tmpMinFileSizeKb;
            _tmpMinFileSizeKb = _cursor.getLong(_cursorIndexOfMinFileSizeKb);
            final long _tmpMaxFileSizeKb;
            _tmpMaxFileSizeKb = _cursor.getLong(_cursorIndexOfMaxFileSizeKb);
            final boolean _tmpNotifyOnComplete;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfNotifyOnComplete);
            _tmpNotifyOnComplete = _tmp_4 != 0;
            final boolean _tmpNotifyOnError;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfNotifyOnError);
            _tmpNotifyOnError = _tmp_5 != 0;
            final boolean _tmpIsEnabled;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfIsEnabled);
            // Every row here has isEnabled true because of the WHERE clause. The column is still
            // read like all the others, so the mapping stays identical to observeAll.
            _tmpIsEnabled = _tmp_6 != 0;
            final Instant _tmpLastSyncAt;
            final Long _tmp_7;
            if (_cursor.isNull(_cursorIndexOfLastSyncAt)) {
              _tmp_7 = null;
            } else {
              _tmp_7 = _cursor.getLong(_cursorIndexOfLastSyncAt);
            }
            // NULL in lastSyncAt reaches toInstant as null, exactly as in the other readers.
            _tmpLastSyncAt = __dbConverters.toInstant(_tmp_7);
            final SyncStatus _tmpLastSyncResult;
            _tmpLastSyncResult = __SyncStatus_stringToEnum(_cursor.getString(_cursorIndexOfLastSyncResult));
            final int _tmpPendingConflicts;
            _tmpPendingConflicts = _cursor.getInt(_cursorIndexOfPendingConflicts);
            final int _tmpLastSyncUploaded;
            _tmpLastSyncUploaded = _cursor.getInt(_cursorIndexOfLastSyncUploaded);
            final int _tmpLastSyncDownloaded;
            _tmpLastSyncDownloaded = _cursor.getInt(_cursorIndexOfLastSyncDownloaded);
            final int _tmpLastSyncDeleted;
            _tmpLastSyncDeleted = _cursor.getInt(_cursorIndexOfLastSyncDeleted);
            final long _tmpLastSyncBytesTransferred;
            _tmpLastSyncBytesTransferred = _cursor.getLong(_cursorIndexOfLastSyncBytesTransferred);
            _item = new SyncPairEntity(_tmpId,_tmpName,_tmpLocalPath,_tmpRemotePath,_tmpAccountId,_tmpSyncDirection,_tmpConflictStrategy,_tmpDeleteBehavior,_tmpRecursive,_tmpScheduleType,_tmpScheduleIntervalMinutes,_tmpScheduleDailyTime,_tmpScheduleWeekdays,_tmpWifiOnly,_tmpWifiSsid,_tmpChargingOnly,_tmpMinBatteryPct,_tmpExcludePatterns,_tmpIncludeExtensions,_tmpExcludeExtensions,_tmpSkipHiddenFiles,_tmpMinFileSizeKb,_tmpMaxFileSizeKb,_tmpNotifyOnComplete,_tmpNotifyOnError,_tmpIsEnabled,_tmpLastSyncAt,_tmpLastSyncResult,_tmpPendingConflicts,_tmpLastSyncUploaded,_tmpLastSyncDownloaded,_tmpLastSyncDeleted,_tmpLastSyncBytesTransferred);
            _result.add(_item);
          }
          // Returns the list to the suspended caller once every row is mapped.
          return _result;
        } finally {
          _cursor.close();
          // This query runs only once, so unlike the Flow queries its query object is released
          // right after the cursor closes.
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns the pair with the given id, or null when no row has that id.
  @Override
  public Object getById(final long id,
      final Continuation<? super SyncPairEntity> $completion) {
    final String _sql = "SELECT * FROM sync_pairs WHERE id = ?";
    // One argument slot, filled at once because the id is known when the call is made.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    // As in getEnabled, cancelling the coroutine can stop the lookup.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<SyncPairEntity>() {
      @Override
      @Nullable
      public SyncPairEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "localPath");
          final int _cursorIndexOfRemotePath = CursorUtil.getColumnIndexOrThrow(_cursor, "remotePath");
          final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "accountId");
          final int _cursorIndexOfSyncDirection = CursorUtil.getColumnIndexOrThrow(_cursor, "syncDirection");
          final int _cursorIndexOfConflictStrategy = CursorUtil.getColumnIndexOrThrow(_cursor, "conflictStrategy");
          final int _cursorIndexOfDeleteBehavior = CursorUtil.getColumnIndexOrThrow(_cursor, "deleteBehavior");
          final int _cursorIndexOfRecursive = CursorUtil.getColumnIndexOrThrow(_cursor, "recursive");
          final int _cursorIndexOfScheduleType = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleType");
          final int _cursorIndexOfScheduleIntervalMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleIntervalMinutes");
          final int _cursorIndexOfScheduleDailyTime = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleDailyTime");
          final int _cursorIndexOfScheduleWeekdays = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleWeekdays");
          final int _cursorIndexOfWifiOnly = CursorUtil.getColumnIndexOrThrow(_cursor, "wifiOnly");
          final int _cursorIndexOfWifiSsid = CursorUtil.getColumnIndexOrThrow(_cursor, "wifiSsid");
          final int _cursorIndexOfChargingOnly = CursorUtil.getColumnIndexOrThrow(_cursor, "chargingOnly");
          final int _cursorIndexOfMinBatteryPct = CursorUtil.getColumnIndexOrThrow(_cursor, "minBatteryPct");
          final int _cursorIndexOfExcludePatterns = CursorUtil.getColumnIndexOrThrow(_cursor, "excludePatterns");
          final int _cursorIndexOfIncludeExtensions = CursorUtil.getColumnIndexOrThrow(_cursor, "includeExtensions");
          final int _cursorIndexOfExcludeExtensions = CursorUtil.getColumnIndexOrThrow(_cursor, "excludeExtensions");
          final int _cursorIndexOfSkipHiddenFiles = CursorUtil.getColumnIndexOrThrow(_cursor, "skipHiddenFiles");
          final int _cursorIndexOfMinFileSizeKb = CursorUtil.getColumnIndexOrThrow(_cursor, "minFileSizeKb");
          final int _cursorIndexOfMaxFileSizeKb = CursorUtil.getColumnIndexOrThrow(_cursor, "maxFileSizeKb");
          final int _cursorIndexOfNotifyOnComplete = CursorUtil.getColumnIndexOrThrow(_cursor, "notifyOnComplete");
          final int _cursorIndexOfNotifyOnError = CursorUtil.getColumnIndexOrThrow(_cursor, "notifyOnError");
          final int _cursorIndexOfIsEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "isEnabled");
          final int _cursorIndexOfLastSyncAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSyncAt");
          final int _cursorIndexOfLastSyncResult = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSyncResult");
          final int _cursorIndexOfPendingConflicts = CursorUtil.getColumnIndexOrThrow(_cursor, "pendingConflicts");
          final int _cursorIndexOfLastSyncUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSyncUploaded");
          final int _cursorIndexOfLastSyncDownloaded = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSyncDownloaded");
          final int _cursorIndexOfLastSyncDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSyncDeleted");
          final int _cursorIndexOfLastSyncBytesTransferred = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSyncBytesTransferred");
          final SyncPairEntity _result;
          // moveToFirst reads at most one row. When the cursor is empty the else branch is taken
          // and null is returned.
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpLocalPath;
            _tmpLocalPath = _cursor.getString(_cursorIndexOfLocalPath);
            final String _tmpRemotePath;
            _tmpRemotePath = _cursor.getString(_cursorIndexOfRemotePath);
            final long _tmpAccountId;
            _tmpAccountId = _cursor.getLong(_cursorIndexOfAccountId);
            final SyncDirection _tmpSyncDirection;
            // A stored name that no SyncDirection constant matches throws here, so the call fails
            // rather than returning null.
            _tmpSyncDirection = __SyncDirection_stringToEnum(_cursor.getString(_cursorIndexOfSyncDirection));
            final ConflictStrategy _tmpConflictStrategy;
            _tmpConflictStrategy = __ConflictStrategy_stringToEnum(_cursor.getString(_cursorIndexOfConflictStrategy));
            final DeleteBehavior _tmpDeleteBehavior;
            _tmpDeleteBehavior = __DeleteBehavior_stringToEnum(_cursor.getString(_cursorIndexOfDeleteBehavior));
            final boolean _tmpRecursive;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfRecursive);
            _tmpRecursive = _tmp != 0;
            final ScheduleType _tmpScheduleType;
            _tmpScheduleType = __ScheduleType_stringToEnum(_cursor.getString(_cursorIndexOfScheduleType));
            final int _tmpScheduleIntervalMinutes;
            _tmpScheduleIntervalMinutes = _cursor.getInt(_cursorIndexOfScheduleIntervalMinutes);
            final String _tmpScheduleDailyTime;
            if (_cursor.isNull(_cursorIndexOfScheduleDailyTime)) {
              _tmpScheduleDailyTime = null;
            } else {
              _tmpScheduleDailyTime = _cursor.getString(_cursorIndexOfScheduleDailyTime);
            }
            final int _tmpScheduleWeekdays;
            _tmpScheduleWeekdays = _cursor.getInt(_cursorIndexOfScheduleWeekdays);
            final boolean _tmpWifiOnly;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfWifiOnly);
            _tmpWifiOnly = _tmp_1 != 0;
            final String _tmpWifiSsid;
            _tmpWifiSsid = _cursor.getString(_cursorIndexOfWifiSsid);
            final boolean _tmpChargingOnly;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfChargingOnly);
            _tmpChargingOnly = _tmp_2 != 0;
            final int _tmpMinBatteryPct;
            _tmpMinBatteryPct = _cursor.getInt(_cursorIndexOfMinBatteryPct);
            final String _tmpExcludePatterns;
            _tmpExcludePatterns = _cursor.getString(_cursorIndexOfExcludePatterns);
            final String _tmpIncludeExtensions;
            _tmpIncludeExtensions = _cursor.getString(_cursorIndexOfIncludeExtensions);
            final String _tmpExcludeExtensions;
            _tmpExcludeExtensions = _cursor.getString(_cursorIndexOfExcludeExtensions);
            final boolean _tmpSkipHiddenFiles;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfSkipHiddenFiles);
            _tmpSkipHiddenFiles = _tmp_3 != 0;
            final long _tmpMinFileSizeKb;
            _tmpMinFileSizeKb = _cursor.getLong(_cursorIndexOfMinFileSizeKb);
            final long _tmpMaxFileSizeKb;
            _tmpMaxFileSizeKb = _cursor.getLong(_cursorIndexOfMaxFileSizeKb);
            final boolean _tmpNotifyOnComplete;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfNotifyOnComplete);
            _tmpNotifyOnComplete = _tmp_4 != 0;
            final boolean _tmpNotifyOnError;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfNotifyOnError);
            _tmpNotifyOnError = _tmp_5 != 0;
            final boolean _tmpIsEnabled;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfIsEnabled);
            _tmpIsEnabled = _tmp_6 != 0;
            final Instant _tmpLastSyncAt;
            final Long _tmp_7;
            if (_cursor.isNull(_cursorIndexOfLastSyncAt)) {
              _tmp_7 = null;
            } else {
              _tmp_7 = _cursor.getLong(_cursorIndexOfLastSyncAt);
            }
            // Conversion back to an Instant uses the same shared DbConverters instance as the
            // writers.
            _tmpLastSyncAt = __dbConverters.toInstant(_tmp_7);
            final SyncStatus _tmpLastSyncResult;
            _tmpLastSyncResult = __SyncStatus_stringToEnum(_cursor.getString(_cursorIndexOfLastSyncResult));
            final int _tmpPendingConflicts;
            _tmpPendingConflicts = _cursor.getInt(_cursorIndexOfPendingConflicts);
            final int _tmpLastSyncUploaded;
            _tmpLastSyncUploaded = _cursor.getInt(_cursorIndexOfLastSyncUploaded);
            final int _tmpLastSyncDownloaded;
            _tmpLastSyncDownloaded = _cursor.getInt(_cursorIndexOfLastSyncDownloaded);
            final int _tmpLastSyncDeleted;
            _tmpLastSyncDeleted = _cursor.getInt(_cursorIndexOfLastSyncDeleted);
            final long _tmpLastSyncBytesTransferred;
            _tmpLastSyncBytesTransferred = _cursor.getLong(_cursorIndexOfLastSyncBytesTransferred);
            _result = new SyncPairEntity(_tmpId,_tmpName,_tmpLocalPath,_tmpRemotePath,_tmpAccountId,_tmpSyncDirection,_tmpConflictStrategy,_tmpDeleteBehavior,_tmpRecursive,_tmpScheduleType,_tmpScheduleIntervalMinutes,_tmpScheduleDailyTime,_tmpScheduleWeekdays,_tmpWifiOnly,_tmpWifiSsid,_tmpChargingOnly,_tmpMinBatteryPct,_tmpExcludePatterns,_tmpIncludeExtensions,_tmpExcludeExtensions,_tmpSkipHiddenFiles,_tmpMinFileSizeKb,_tmpMaxFileSizeKb,_tmpNotifyOnComplete,_tmpNotifyOnError,_tmpIsEnabled,_tmpLastSyncAt,_tmpLastSyncResult,_tmpPendingConflicts,_tmpLastSyncUploaded,_tmpLastSyncDownloaded,_tmpLastSyncDeleted,_tmpLastSyncBytesTransferred);
          } else {
            // No matching row means null, which the @Nullable on call allows to reach the
            // suspending caller.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // Released after the single run, as in getEnabled.
          _statement.release();
        }
      }
    }, $completion);
  }

  // Flow of one pair by id. It queries again after any change to sync_pairs, including changes to
  // other rows, and emits null while no row has that id.
  @Override
  public Flow<SyncPairEntity> observeById(final long id) {
    final String _sql = "SELECT * FROM sync_pairs WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The id is bound once, and every later run of the Flow reuses this bound query.
    _statement.bindLong(_argIndex, id);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"sync_pairs"}, new Callable<SyncPairEntity>() {
      @Override
      @Nullable
      public SyncPairEntity call() throws Exception {
        // Each run reads the row again from scratch, so an emission reflects the state after the
        // latest change.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "localPath");
          final int _cursorIndexOfRemotePath = CursorUtil.getColumnIndexOrThrow(_cursor, "remotePath");
          final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "accountId");
          final int _cursorIndexOfSyncDirection = CursorUtil.getColumnIndexOrThrow(_cursor, "syncDirection");
          final int _cursorIndexOfConflictStrategy = CursorUtil.getColumnIndexOrThrow(_cursor, "conflictStrategy");
          final int _cursorIndexOfDeleteBehavior = CursorUtil.getColumnIndexOrThrow(_cursor, "deleteBehavior");
          final int _cursorIndexOfRecursive = CursorUtil.getColumnIndexOrThrow(_cursor, "recursive");
          final int _cursorIndexOfScheduleType = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleType");
          final int _cursorIndexOfScheduleIntervalMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleIntervalMinutes");
          final int _cursorIndexOfScheduleDailyTime = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleDailyTime");
          final int _cursorIndexOfScheduleWeekdays = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleWeekdays");
          final int _cursorIndexOfWifiOnly = CursorUtil.getColumnIndexOrThrow(_cursor, "wifiOnly");
          final int _cursorIndexOfWifiSsid = CursorUtil.getColumnIndexOrThrow(_cursor, "wifiSsid");
          final int _cursorIndexOfChargingOnly = CursorUtil.getColumnIndexOrThrow(_cursor, "chargingOnly");
          final int _cursorIndexOfMinBatteryPct = CursorUtil.getColumnIndexOrThrow(_cursor, "minBatteryPct");
          final int _cursorIndexOfExcludePatterns = CursorUtil.getColumnIndexOrThrow(_cursor, "excludePatterns");
          final int _cursorIndexOfIncludeExtensions = CursorUtil.getColumnIndexOrThrow(_cursor, "includeExtensions");
          final int _cursorIndexOfExcludeExtensions = CursorUtil.getColumnIndexOrThrow(_cursor, "excludeExtensions");
          final int _cursorIndexOfSkipHiddenFiles = CursorUtil.getColumnIndexOrThrow(_cursor, "skipHiddenFiles");
          final int _cursorIndexOfMinFileSizeKb = CursorUtil.getColumnIndexOrThrow(_cursor, "minFileSizeKb");
          final int _cursorIndexOfMaxFileSizeKb = CursorUtil.getColumnIndexOrThrow(_cursor, "maxFileSizeKb");
          final int _cursorIndexOfNotifyOnComplete = CursorUtil.getColumnIndexOrThrow(_cursor, "notifyOnComplete");
          final int _cursorIndexOfNotifyOnError = CursorUtil.getColumnIndexOrThrow(_cursor, "notifyOnError");
          final int _cursorIndexOfIsEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "isEnabled");
          final int _cursorIndexOfLastSyncAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSyncAt");
          final int _cursorIndexOfLastSyncResult = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSyncResult");
          final int _cursorIndexOfPendingConflicts = CursorUtil.getColumnIndexOrThrow(_cursor, "pendingConflicts");
          final int _cursorIndexOfLastSyncUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSyncUploaded");
          final int _cursorIndexOfLastSyncDownloaded = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSyncDownloaded");
          final int _cursorIndexOfLastSyncDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSyncDeleted");
          final int _cursorIndexOfLastSyncBytesTransferred = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSyncBytesTransferred");
          final SyncPairEntity _result;
          // Only the first row is mapped. An empty cursor leads to a null emission.
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpLocalPath;
            _tmpLocalPath = _cursor.getString(_cursorIndexOfLocalPath);
            final String _tmpRemotePath;
            _tmpRemotePath = _cursor.getString(_cursorIndexOfRemotePath);
            final long _tmpAccountId;
            _tmpAccountId = _cursor.getLong(_cursorIndexOfAccountId);
            final SyncDirection _tmpSyncDirection;
            _tmpSyncDirection = __SyncDirection_stringToEnum(_cursor.getString(_cursorIndexOfSyncDirection));
            final ConflictStrategy _tmpConflictStrategy;
            _tmpConflictStrategy = __ConflictStrategy_stringToEnum(_cursor.getString(_cursorIndexOfConflictStrategy));
            final DeleteBehavior _tmpDeleteBehavior;
            _tmpDeleteBehavior = __DeleteBehavior_stringToEnum(_cursor.getString(_cursorIndexOfDeleteBehavior));
            final boolean _tmpRecursive;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfRecursive);
            _tmpRecursive = _tmp != 0;
            final ScheduleType _tmpScheduleType;
            _tmpScheduleType = __ScheduleType_stringToEnum(_cursor.getString(_cursorIndexOfScheduleType));
            final int _tmpScheduleIntervalMinutes;
            _tmpScheduleIntervalMinutes = _cursor.getInt(_cursorIndexOfScheduleIntervalMinutes);
            final String _tmpScheduleDailyTime;
            if (_cursor.isNull(_cursorIndexOfScheduleDailyTime)) {
              _tmpScheduleDailyTime = null;
            } else {
              _tmpScheduleDailyTime = _cursor.getString(_cursorIndexOfScheduleDailyTime);
            }
            final int _tmpScheduleWeekdays;
            _tmpScheduleWeekdays = _cursor.getInt(_cursorIndexOfScheduleWeekdays);
            final boolean _tmpWifiOnly;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfWifiOnly);
            _tmpWifiOnly = _tmp_1 != 0;
            final String _tmpWifiSsid;
            _tmpWifiSsid = _cursor.getString(_cursorIndexOfWifiSsid);
            final boolean _tmpChargingOnly;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfChargingOnly);
            _tmpChargingOnly = _tmp_2 != 0;
            final int _tmpMinBatteryPct;
            _tmpMinBatteryPct = _cursor.getInt(_cursorIndexOfMinBatteryPct);
            final String _tmpExcludePatterns;
            _tmpExcludePatterns = _cursor.getString(_cursorIndexOfExcludePatterns);
            final String _tmpIncludeExtensions;
            _tmpIncludeExtensions = _cursor.getString(_cursorIndexOfIncludeExtensions);
            final String _tmpExcludeExtensions;
            _tmpExcludeExtensions = _cursor.getString(_cursorIndexOfExcludeExtensions);
            final boolean _tmpSkipHiddenFiles;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfSkipHiddenFiles);
            _tmpSkipHiddenFiles = _tmp_3 != 0;
            final long _tmpMinFileSizeKb;
            _tmpMinFileSizeKb = _cursor.getLong(_cursorIndexOfMinFileSizeKb);
            final long _tmpMaxFileSizeKb;
            _tmpMaxFileSizeKb = _cursor.getLong(_cursorIndexOfMaxFileSizeKb);
            final boolean _tmpNotifyOnComplete;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfNotifyOnComplete);
            _tmpNotifyOnComplete = _tmp_4 != 0;
            final boolean _tmpNotifyOnError;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfNotifyOnError);
            _tmpNotifyOnError = _tmp_5 != 0;
            final boolean _tmpIsEnabled;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfIsEnabled);
            _tmpIsEnabled = _tmp_6 != 0;
            final Instant _tmpLastSyncAt;
            final Long _tmp_7;
            if (_cursor.isNull(_cursorIndexOfLastSyncAt)) {
              _tmp_7 = null;
            } else {
              _tmp_7 = _cursor.getLong(_cursorIndexOfLastSyncAt);
            }
            _tmpLastSyncAt = __dbConverters.toInstant(_tmp_7);
            final SyncStatus _tmpLastSyncResult;
            _tmpLastSyncResult = __SyncStatus_stringToEnum(_cursor.getString(_cursorIndexOfLastSyncResult));
            final int _tmpPendingConflicts;
            _tmpPendingConflicts = _cursor.getInt(_cursorIndexOfPendingConflicts);
            final int _tmpLastSyncUploaded;
            _tmpLastSyncUploaded = _cursor.getInt(_cursorIndexOfLastSyncUploaded);
            final int _tmpLastSyncDownloaded;
            _tmpLastSyncDownloaded = _cursor.getInt(_cursorIndexOfLastSyncDownloaded);
            final int _tmpLastSyncDeleted;
            _tmpLastSyncDeleted = _cursor.getInt(_cursorIndexOfLastSyncDeleted);
            final long _tmpLastSyncBytesTransferred;
            _tmpLastSyncBytesTransferred = _cursor.getLong(_cursorIndexOfLastSyncBytesTransferred);
            _result = new SyncPairEntity(_tmpId,_tmpName,_tmpLocalPath,_tmpRemotePath,_tmpAccountId,_tmpSyncDirection,_tmpConflictStrategy,_tmpDeleteBehavior,_tmpRecursive,_tmpScheduleType,_tmpScheduleIntervalMinutes,_tmpScheduleDailyTime,_tmpScheduleWeekdays,_tmpWifiOnly,_tmpWifiSsid,_tmpChargingOnly,_tmpMinBatteryPct,_tmpExcludePatterns,_tmpIncludeExtensions,_tmpExcludeExtensions,_tmpSkipHiddenFiles,_tmpMinFileSizeKb,_tmpMaxFileSizeKb,_tmpNotifyOnComplete,_tmpNotifyOnError,_tmpIsEnabled,_tmpLastSyncAt,_tmpLastSyncResult,_tmpPendingConflicts,_tmpLastSyncUploaded,_tmpLastSyncDownloaded,_tmpLastSyncDeleted,_tmpLastSyncBytesTransferred);
          } else {
            // A pair that was deleted, or never existed, produces null instead of ending the Flow.
            _result = null;
          }
          return _result;
        } finally {
          // Closes this run's cursor but keeps the query object for the next run.
          _cursor.close();
        }
      }

      // Releases the bound query only once the callable itself is finalized, the same lifetime
      // rule observeAll uses.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Reports no converters that must be supplied from outside. DbConverters is created directly in
  // the field above.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Writes each SyncDirection as its constant name. The default branch is reached only by a
  // constant that has no case here, so adding a constant without a case makes every write of it
  // throw.
  private String __SyncDirection_enumToString(@NonNull final SyncDirection _value) {
    // Switching on a null value throws NullPointerException before any case is tried, so callers
    // must pass a non-null enum.
    switch (_value) {
      case UPLOAD_ONLY: return "UPLOAD_ONLY";
      case DOWNLOAD_ONLY: return "DOWNLOAD_ONLY";
      case TWO_WAY: return "TWO_WAY";
      default: throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
    }
  }

  // Maps all six ConflictStrategy constants to their names. The stored text must match the
  // stringToEnum cases exactly for reads to succeed.
  private String __ConflictStrategy_enumToString(@NonNull final ConflictStrategy _value) {
    switch (_value) {
      case KEEP_LOCAL: return "KEEP_LOCAL";
      case KEEP_REMOTE: return "KEEP_REMOTE";
      case KEEP_NEWEST: return "KEEP_NEWEST";
      case KEEP_LARGEST: return "KEEP_LARGEST";
      case KEEP_BOTH: return "KEEP_BOTH";
      case ASK: return "ASK";
      default: throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
    }
  }

  // Writes DeleteBehavior as its name. A constant with no case here reaches the default branch and
  // throws.
  private String __DeleteBehavior_enumToString(@NonNull final DeleteBehavior _value) {
    switch (_value) {
      case MIRROR: return "MIRROR";
      case KEEP: return "KEEP";
      case ARCHIVE: return "ARCHIVE";
      default: throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
    }
  }

  // Writes ScheduleType as its name. The text stored for each of the five cases must stay equal to
  // the matching stringToEnum case.
  private String __ScheduleType_enumToString(@NonNull final ScheduleType _value) {
    switch (_value) {
      case MANUAL: return "MANUAL";
      case ON_CHANGE: return "ON_CHANGE";
      case INTERVAL: return "INTERVAL";
      case DAILY: return "DAILY";
      case WEEKLY: return "WEEKLY";
      default: throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
    }
  }

  // Used by the full-row binds, updateSyncResult and updateStatus alike, so all of them write the
  // same seven names into lastSyncResult.
  private String __SyncStatus_enumToString(@NonNull final SyncStatus _value) {
    switch (_value) {
      case IDLE: return "IDLE";
      case SYNCING: return "SYNCING";
      case PAUSED: return "PAUSED";
      case SUCCESS: return "SUCCESS";
      case PARTIAL: return "PARTIAL";
      case FAILED: return "FAILED";
      case CONFLICT: return "CONFLICT";
      default: throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
    }
  }

  // Reverses the SyncDirection writer with an exact, case-sensitive match. "upload_only" or a name
  // from a renamed constant throws IllegalArgumentException.
  private SyncDirection __SyncDirection_stringToEnum(@NonNull final String _value) {
    // A String switch on null throws NullPointerException, so a NULL in this column fails the
    // read.
    switch (_value) {
      case "UPLOAD_ONLY": return SyncDirection.UPLOAD_ONLY;
      case "DOWNLOAD_ONLY": return SyncDirection.DOWNLOAD_ONLY;
      case "TWO_WAY": return SyncDirection.TWO_WAY;
      default: throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
    }
  }

  // Accepts only the six names the ConflictStrategy writer produces. Any other stored text throws.
  private ConflictStrategy __ConflictStrategy_stringToEnum(@NonNull final String _value) {
    switch (_value) {
      case "KEEP_LOCAL": return ConflictStrategy.KEEP_LOCAL;
      case "KEEP_REMOTE": return ConflictStrategy.KEEP_REMOTE;
      case "KEEP_NEWEST": return ConflictStrategy.KEEP_NEWEST;
      case "KEEP_LARGEST": return ConflictStrategy.KEEP_LARGEST;
      case "KEEP_BOTH": return ConflictStrategy.KEEP_BOTH;
      case "ASK": return ConflictStrategy.ASK;
      default: throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
    }
  }

  // Reverses the DeleteBehavior writer. Text outside its three names throws and aborts the
  // surrounding read.
  private DeleteBehavior __DeleteBehavior_stringToEnum(@NonNull final String _value) {
    switch (_value) {
      case "MIRROR": return DeleteBehavior.MIRROR;
      case "KEEP": return DeleteBehavior.KEEP;
      case "ARCHIVE": return DeleteBehavior.ARCHIVE;
      default: throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
    }
  }

  // Reverses the ScheduleType writer. For example, "DAILY" gives ScheduleType.DAILY, while "Daily"
  // falls through to the default and throws.
  private ScheduleType __ScheduleType_stringToEnum(@NonNull final String _value) {
    switch (_value) {
      case "MANUAL": return ScheduleType.MANUAL;
      case "ON_CHANGE": return ScheduleType.ON_CHANGE;
      case "INTERVAL": return ScheduleType.INTERVAL;
      case "DAILY": return ScheduleType.DAILY;
      case "WEEKLY": return ScheduleType.WEEKLY;
      default: throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
    }
  }

  // Decodes lastSyncResult for every reader. A name no SyncStatus case matches makes the whole
  // query fail.
  private SyncStatus __SyncStatus_stringToEnum(@NonNull final String _value) {
    switch (_value) {
      case "IDLE": return SyncStatus.IDLE;
      case "SYNCING": return SyncStatus.SYNCING;
      case "PAUSED": return SyncStatus.PAUSED;
      case "SUCCESS": return SyncStatus.SUCCESS;
      case "PARTIAL": return SyncStatus.PARTIAL;
      case "FAILED": return SyncStatus.FAILED;
      case "CONFLICT": return SyncStatus.CONFLICT;
      default: throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
    }
  }
}
