/*
 * Stores and reads per-file sync state rows in the sync_file_states table through a Room database,
 * with queries keyed by a sync pair id and a relative path. The constructor builds one shared
 * insert-or-replace adapter and two reusable delete statements. Each write method wraps its
 * statement in its own transaction and runs it through CoroutinesRoom.execute, so callers suspend
 * instead of blocking. Each read method maps cursor rows to SyncFileStateEntity column by column,
 * turning stored longs into Instant values through the DbConverters instance this class holds. Two
 * timestamp columns may be NULL on disk, but lastSyncedAt must be present or the read throws.
 */
package com.lordezo.data.db;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.lordezo.data.db.entities.SyncFileStateEntity;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SyncFileStateDao_Impl implements SyncFileStateDao {
  // Database that every statement, query, transaction and flow in this class runs against; each
  // method relies on it for transaction begin and end.
  private final RoomDatabase __db;

  // Turns one entity, or each entity of a list, into a bound INSERT OR REPLACE; both upsert
  // methods use it.
  private final EntityInsertionAdapter<SyncFileStateEntity> __insertionAdapterOfSyncFileStateEntity;

  // Created here with new rather than supplied by the database, which is why getRequiredConverters
  // at the end returns an empty list.
  private final DbConverters __dbConverters = new DbConverters();

  // Compiled once and reused; each use must acquire, bind, run and then release, so the same
  // statement can serve the next call.
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  private final SharedSQLiteStatement __preparedStmtOfDeleteForPair;

  // Only builds the three statement holders bound to the given database; nothing runs against the
  // database here.
  public SyncFileStateDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSyncFileStateEntity = new EntityInsertionAdapter<SyncFileStateEntity>(__db) {
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final SyncFileStateEntity entity) {
        // Bind positions 1 to 10 must follow the column order in createQuery below. Reordering one
        // side without the other would write values into the wrong columns without any error.
        statement.bindLong(1, entity.getSyncPairId());
        // Bound with no null branch, unlike the hash and etag columns, so each entity must carry a
        // relative path.
        statement.bindString(2, entity.getRelativePath());
        // When the converter yields null, the column gets SQL NULL; otherwise it gets the returned
        // long.
        final Long _tmp = __dbConverters.fromInstant(entity.getLocalModifiedAt());
        if (_tmp == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, _tmp);
        }
        // Sizes are primitive longs with no null branch, so an absent size can only be stored as a
        // number such as 0, never as NULL.
        statement.bindLong(4, entity.getLocalSizeBytes());
        if (entity.getLocalHash() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getLocalHash());
        }
        final Long _tmp_1 = __dbConverters.fromInstant(entity.getRemoteModifiedAt());
        if (_tmp_1 == null) {
          statement.bindNull(6);
        } else {
          statement.bindLong(6, _tmp_1);
        }
        statement.bindLong(7, entity.getRemoteSizeBytes());
        if (entity.getRemoteEtag() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getRemoteEtag());
        }
        // A null here is written as NULL, but every read method below throws on a NULL
        // lastSyncedAt, so such a row cannot be read back.
        final Long _tmp_2 = __dbConverters.fromInstant(entity.getLastSyncedAt());
        if (_tmp_2 == null) {
          statement.bindNull(9);
        } else {
          statement.bindLong(9, _tmp_2);
        }
        if (entity.getSyncedHash() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getSyncedHash());
        }
      }

      @Override
      @NonNull
      protected String createQuery() {
        // OR REPLACE means a new row that collides with an existing one on the table's primary key
        // or a unique constraint makes SQLite delete the old row and insert the new one, which is
        // what makes these methods upserts.
        return "INSERT OR REPLACE INTO `sync_file_states` (`syncPairId`,`relativePath`,`localModifiedAt`,`localSizeBytes`,`localHash`,`remoteModifiedAt`,`remoteSizeBytes`,`remoteEtag`,`lastSyncedAt`,`syncedHash`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Bound with pairId at position 1 and path at position 2 by delete below; the argument
        // order must match the placeholders.
        final String _query = "DELETE FROM sync_file_states WHERE syncPairId = ? AND relativePath = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteForPair = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Removes every state row of one pair; when the pair has no rows, nothing changes and no
        // error is raised.
        final String _query = "DELETE FROM sync_file_states WHERE syncPairId = ?";
        return _query;
      }
    };
  }

  @Override
  public Object upsert(final SyncFileStateEntity entity,
      final Continuation<? super Unit> $completion) {
    // Suspends the caller until the insert commits or fails; an exception thrown inside the
    // callable reaches the caller through the continuation.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // begin, insert, mark successful, then end in finally: if insert throws,
        // setTransactionSuccessful is skipped and endTransaction rolls the insert back.
        __db.beginTransaction();
        try {
          __insertionAdapterOfSyncFileStateEntity.insert(entity);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object upsertAll(final List<SyncFileStateEntity> entities,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // The whole list is written inside one transaction, so a failure on any element rolls
          // back the elements already inserted. An empty list commits a transaction that changes
          // nothing.
          __insertionAdapterOfSyncFileStateEntity.insert(entities);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object delete(final long pairId, final String path,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Arguments are bound before the transaction starts; the acquired statement belongs to
        // this call until the release in the outer finally.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, pairId);
        _argIndex = 2;
        _stmt.bindString(_argIndex, path);
        try {
          __db.beginTransaction();
          try {
            // The affected-row count is dropped, so deleting a path that has no row finishes
            // normally.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          // Sits in the outer finally so the statement is handed back even when beginTransaction
          // or the delete throws; otherwise the shared statement would stay held after a failure.
          __preparedStmtOfDelete.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteForPair(final long pairId,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Same acquire, bind, transaction, release order as delete, with pairId as the single
        // argument.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteForPair.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, pairId);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteForPair.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Flow<List<SyncFileStateEntity>> observeForPair(final long pairId) {
    // Rows come sorted by relativePath, so each emission has a stable order; getForPair below has
    // no ORDER BY, and its order is not defined.
    final String _sql = "SELECT * FROM sync_file_states WHERE syncPairId = ? ORDER BY relativePath ASC";
    // The statement is bound once here and reused for every re-run of the flow's query, so pairId
    // is fixed for the life of the returned flow.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, pairId);
    // Room re-runs the callable and emits a fresh list whenever sync_file_states is marked
    // changed. Any write through this class, such as upsert or deleteForPair, triggers a new
    // emission. The false flag runs the read outside a transaction.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"sync_file_states"}, new Callable<List<SyncFileStateEntity>>() {
      @Override
      @NonNull
      public List<SyncFileStateEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name on each run and throw if a name is missing, so
          // the table must keep all ten columns that SELECT * returns.
          final int _cursorIndexOfSyncPairId = CursorUtil.getColumnIndexOrThrow(_cursor, "syncPairId");
          final int _cursorIndexOfRelativePath = CursorUtil.getColumnIndexOrThrow(_cursor, "relativePath");
          final int _cursorIndexOfLocalModifiedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "localModifiedAt");
          final int _cursorIndexOfLocalSizeBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "localSizeBytes");
          final int _cursorIndexOfLocalHash = CursorUtil.getColumnIndexOrThrow(_cursor, "localHash");
          final int _cursorIndexOfRemoteModifiedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteModifiedAt");
          final int _cursorIndexOfRemoteSizeBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteSizeBytes");
          final int _cursorIndexOfRemoteEtag = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteEtag");
          final int _cursorIndexOfLastSyncedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSyncedAt");
          final int _cursorIndexOfSyncedHash = CursorUtil.getColumnIndexOrThrow(_cursor, "syncedHash");
          // Sized from the row count, so a pair with 3 rows builds a list of capacity 3; a pair
          // with no rows yields an empty list, not null.
          final List<SyncFileStateEntity> _result = new ArrayList<SyncFileStateEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final SyncFileStateEntity _item;
            final long _tmpSyncPairId;
            _tmpSyncPairId = _cursor.getLong(_cursorIndexOfSyncPairId);
            final String _tmpRelativePath;
            _tmpRelativePath = _cursor.getString(_cursorIndexOfRelativePath);
            final Instant _tmpLocalModifiedAt;
            final Long _tmp;
            // isNull is checked before getLong so a NULL timestamp stays null and is not read as a
            // number such as 0.
            if (_cursor.isNull(_cursorIndexOfLocalModifiedAt)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfLocalModifiedAt);
            }
            _tmpLocalModifiedAt = __dbConverters.toInstant(_tmp);
            final long _tmpLocalSizeBytes;
            _tmpLocalSizeBytes = _cursor.getLong(_cursorIndexOfLocalSizeBytes);
            final String _tmpLocalHash;
            // Hash, etag and syncedHash columns keep NULL as Java null through the same isNull
            // check.
            if (_cursor.isNull(_cursorIndexOfLocalHash)) {
              _tmpLocalHash = null;
            } else {
              _tmpLocalHash = _cursor.getString(_cursorIndexOfLocalHash);
            }
            final Instant _tmpRemoteModifiedAt;
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfRemoteModifiedAt)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfRemoteModifiedAt);
            }
            _tmpRemoteModifiedAt = __dbConverters.toInstant(_tmp_1);
            final long _tmpRemoteSizeBytes;
            _tmpRemoteSizeBytes = _cursor.getLong(_cursorIndexOfRemoteSizeBytes);
            final String _tmpRemoteEtag;
            if (_cursor.isNull(_cursorIndexOfRemoteEtag)) {
              _tmpRemoteEtag = null;
            } else {
              _tmpRemoteEtag = _cursor.getString(_cursorIndexOfRemoteEtag);
            }
            final Instant _tmpLastSyncedAt;
            final Long _tmp_2;
            if (_cursor.isNull(_cursorIndexOfLastSyncedAt)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getLong(_cursorIndexOfLastSyncedAt);
            }
            // lastSyncedAt is the one timestamp the entity requires. If the column is NULL or the
            // converter returns null, the whole list fails with IllegalStateException, and that
            // exception reaches the flow's collector.
            final Instant _tmp_3 = __dbConverters.toInstant(_tmp_2);
            if (_tmp_3 == null) {
              throw new IllegalStateException("Expected NON-NULL 'java.time.Instant', but it was NULL.");
            } else {
              _tmpLastSyncedAt = _tmp_3;
            }
            final String _tmpSyncedHash;
            if (_cursor.isNull(_cursorIndexOfSyncedHash)) {
              _tmpSyncedHash = null;
            } else {
              _tmpSyncedHash = _cursor.getString(_cursorIndexOfSyncedHash);
            }
            _item = new SyncFileStateEntity(_tmpSyncPairId,_tmpRelativePath,_tmpLocalModifiedAt,_tmpLocalSizeBytes,_tmpLocalHash,_tmpRemoteModifiedAt,_tmpRemoteSizeBytes,_tmpRemoteEtag,_tmpLastSyncedAt,_tmpSyncedHash);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed after every run, but the statement stays open because later
          // invalidations re-run it.
          _cursor.close();
        }
      }

      // The statement is released only when the callable object is finalized, since the flow may
      // need it again for any later emission.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Object getForPair(final long pairId,
      final Continuation<? super List<SyncFileStateEntity>> $completion) {
    // One-shot read of every row for a pair, with no ORDER BY, so callers must not rely on row
    // order.
    final String _sql = "SELECT * FROM sync_file_states WHERE syncPairId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, pairId);
    // The signal lets a cancelled coroutine interrupt the running query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // The false flag runs the read outside a transaction; the list is returned once through the
    // continuation.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<SyncFileStateEntity>>() {
      @Override
      @NonNull
      public List<SyncFileStateEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfSyncPairId = CursorUtil.getColumnIndexOrThrow(_cursor, "syncPairId");
          final int _cursorIndexOfRelativePath = CursorUtil.getColumnIndexOrThrow(_cursor, "relativePath");
          final int _cursorIndexOfLocalModifiedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "localModifiedAt");
          final int _cursorIndexOfLocalSizeBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "localSizeBytes");
          final int _cursorIndexOfLocalHash = CursorUtil.getColumnIndexOrThrow(_cursor, "localHash");
          final int _cursorIndexOfRemoteModifiedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteModifiedAt");
          final int _cursorIndexOfRemoteSizeBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteSizeBytes");
          final int _cursorIndexOfRemoteEtag = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteEtag");
          final int _cursorIndexOfLastSyncedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSyncedAt");
          final int _cursorIndexOfSyncedHash = CursorUtil.getColumnIndexOrThrow(_cursor, "syncedHash");
          final List<SyncFileStateEntity> _result = new ArrayList<SyncFileStateEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final SyncFileStateEntity _item;
            final long _tmpSyncPairId;
            _tmpSyncPairId = _cursor.getLong(_cursorIndexOfSyncPairId);
            final String _tmpRelativePath;
            _tmpRelativePath = _cursor.getString(_cursorIndexOfRelativePath);
            final Instant _tmpLocalModifiedAt;
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfLocalModifiedAt)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfLocalModifiedAt);
            }
            _tmpLocalModifiedAt = __dbConverters.toInstant(_tmp);
            final long _tmpLocalSizeBytes;
            _tmpLocalSizeBytes = _cursor.getLong(_cursorIndexOfLocalSizeBytes);
            final String _tmpLocalHash;
            if (_cursor.isNull(_cursorIndexOfLocalHash)) {
              _tmpLocalHash = null;
            } else {
              _tmpLocalHash = _cursor.getString(_cursorIndexOfLocalHash);
            }
            final Instant _tmpRemoteModifiedAt;
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfRemoteModifiedAt)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfRemoteModifiedAt);
            }
            _tmpRemoteModifiedAt = __dbConverters.toInstant(_tmp_1);
            final long _tmpRemoteSizeBytes;
            _tmpRemoteSizeBytes = _cursor.getLong(_cursorIndexOfRemoteSizeBytes);
            final String _tmpRemoteEtag;
            if (_cursor.isNull(_cursorIndexOfRemoteEtag)) {
              _tmpRemoteEtag = null;
            } else {
              _tmpRemoteEtag = _cursor.getString(_cursorIndexOfRemoteEtag);
            }
            final Instant _tmpLastSyncedAt;
            final Long _tmp_2;
            if (_cursor.isNull(_cursorIndexOfLastSyncedAt)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getLong(_cursorIndexOfLastSyncedAt);
            }
            final Instant _tmp_3 = __dbConverters.toInstant(_tmp_2);
            if (_tmp_3 == null) {
              // Same rule as the flow: a NULL lastSyncedAt in any row aborts the whole read
              // instead of skipping that row.
              throw new IllegalStateException("Expected NON-NULL 'java.time.Instant', but it was NULL.");
            } else {
              _tmpLastSyncedAt = _tmp_3;
            }
            final String _tmpSyncedHash;
            if (_cursor.isNull(_cursorIndexOfSyncedHash)) {
              _tmpSyncedHash = null;
            } else {
              _tmpSyncedHash = _cursor.getString(_cursorIndexOfSyncedHash);
            }
            _item = new SyncFileStateEntity(_tmpSyncPairId,_tmpRelativePath,_tmpLocalModifiedAt,_tmpLocalSizeBytes,_tmpLocalHash,_tmpRemoteModifiedAt,_tmpRemoteSizeBytes,_tmpRemoteEtag,_tmpLastSyncedAt,_tmpSyncedHash);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // Released here, unlike in observeForPair, because this statement runs exactly once.
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object get(final long pairId, final String path,
      final Continuation<? super SyncFileStateEntity> $completion) {
    final String _sql = "SELECT * FROM sync_file_states WHERE syncPairId = ? AND relativePath = ?";
    // Acquired with 2 argument slots to match the two placeholders in the query.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, pairId);
    _argIndex = 2;
    _statement.bindString(_argIndex, path);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<SyncFileStateEntity>() {
      @Override
      @Nullable
      public SyncFileStateEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfSyncPairId = CursorUtil.getColumnIndexOrThrow(_cursor, "syncPairId");
          final int _cursorIndexOfRelativePath = CursorUtil.getColumnIndexOrThrow(_cursor, "relativePath");
          final int _cursorIndexOfLocalModifiedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "localModifiedAt");
          final int _cursorIndexOfLocalSizeBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "localSizeBytes");
          final int _cursorIndexOfLocalHash = CursorUtil.getColumnIndexOrThrow(_cursor, "localHash");
          final int _cursorIndexOfRemoteModifiedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteModifiedAt");
          final int _cursorIndexOfRemoteSizeBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteSizeBytes");
          final int _cursorIndexOfRemoteEtag = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteEtag");
          final int _cursorIndexOfLastSyncedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSyncedAt");
          final int _cursorIndexOfSyncedHash = CursorUtil.getColumnIndexOrThrow(_cursor, "syncedHash");
          final SyncFileStateEntity _result;
          // Only the first row is mapped; with no matching row the result is null, which the
          // caller receives as a null entity.
          if (_cursor.moveToFirst()) {
            final long _tmpSyncPairId;
            _tmpSyncPairId = _cursor.getLong(_cursorIndexOfSyncPairId);
            final String _tmpRelativePath;
            _tmpRelativePath = _cursor.getString(_cursorIndexOfRelativePath);
            final Instant _tmpLocalModifiedAt;
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfLocalModifiedAt)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfLocalModifiedAt);
            }
            _tmpLocalModifiedAt = __dbConverters.toInstant(_tmp);
            final long _tmpLocalSizeBytes;
            _tmpLocalSizeBytes = _cursor.getLong(_cursorIndexOfLocalSizeBytes);
            final String _tmpLocalHash;
            if (_cursor.isNull(_cursorIndexOfLocalHash)) {
              _tmpLocalHash = null;
            } else {
              _tmpLocalHash = _cursor.getString(_cursorIndexOfLocalHash);
            }
            final Instant _tmpRemoteModifiedAt;
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfRemoteModifiedAt)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfRemoteModifiedAt);
            }
            _tmpRemoteModifiedAt = __dbConverters.toInstant(_tmp_1);
            final long _tmpRemoteSizeBytes;
            _tmpRemoteSizeBytes = _cursor.getLong(_cursorIndexOfRemoteSizeBytes);
            final String _tmpRemoteEtag;
            if (_cursor.isNull(_cursorIndexOfRemoteEtag)) {
              _tmpRemoteEtag = null;
            } else {
              _tmpRemoteEtag = _cursor.getString(_cursorIndexOfRemoteEtag);
            }
            final Instant _tmpLastSyncedAt;
            final Long _tmp_2;
            if (_cursor.isNull(_cursorIndexOfLastSyncedAt)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getLong(_cursorIndexOfLastSyncedAt);
            }
            final Instant _tmp_3 = __dbConverters.toInstant(_tmp_2);
            if (_tmp_3 == null) {
              // A matching row with no lastSyncedAt throws instead of returning null, so a null
              // result always means no row matched.
              throw new IllegalStateException("Expected NON-NULL 'java.time.Instant', but it was NULL.");
            } else {
              _tmpLastSyncedAt = _tmp_3;
            }
            final String _tmpSyncedHash;
            if (_cursor.isNull(_cursorIndexOfSyncedHash)) {
              _tmpSyncedHash = null;
            } else {
              _tmpSyncedHash = _cursor.getString(_cursorIndexOfSyncedHash);
            }
            _result = new SyncFileStateEntity(_tmpSyncPairId,_tmpRelativePath,_tmpLocalModifiedAt,_tmpLocalSizeBytes,_tmpLocalHash,_tmpRemoteModifiedAt,_tmpRemoteSizeBytes,_tmpRemoteEtag,_tmpLastSyncedAt,_tmpSyncedHash);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Empty because the only converter this class uses is created directly in the field above, not
  // supplied by the database.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
