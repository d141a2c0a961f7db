/*
 * Maps ThemeEntity objects to rows of the THEME_ENTITY table through greenDAO. Properties fixes
 * the column order as _id at 0, NAME at 1 and KEYWORD at 2, and the read methods rely on that
 * order. The bind methods use indexes one higher, because SQL parameters count from 1. When an
 * entity has no id, the insert leaves _id to AUTOINCREMENT and updateKeyAfterInsert writes the new
 * row id back; entities attached to the identity scope also get the session.
 */
package com.telsabex.callshow.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.telsabex.callshow.entity.ThemeEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "THEME_ENTITY".
*/
public class ThemeEntityDao extends AbstractDao<ThemeEntity, Long> {

    public static final String TABLENAME = "THEME_ENTITY";

    /**
     * Properties of entity ThemeEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The ordinal must match the column position used in readEntity, and "_id" is the primary
         * key column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Keyword = new Property(2, String.class, "keyword", false, "KEYWORD");
    }

    private DaoSession daoSession;

    public ThemeEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // NAME and KEYWORD are NOT NULL, so saving a ThemeEntity with either value left null
        // fails.
        db.execSQL("CREATE TABLE " + constraint + "\"THEME_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"NAME\" TEXT NOT NULL ," + // 1: name
                "\"KEYWORD\" TEXT NOT NULL );"); // 2: keyword
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"THEME_ENTITY\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, ThemeEntity entity) {
        // clearBindings runs first so that a value bound during an earlier use of a reused
        // statement cannot carry over. When id is null, parameter 1 stays NULL and SQLite assigns
        // the next row id.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getName());
        stmt.bindString(3, entity.getKeyword());
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ThemeEntity entity) {
        // Binds the same three values as the DatabaseStatement version, for callers that hand over
        // a raw SQLiteStatement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getName());
        stmt.bindString(3, entity.getKeyword());
    }

    @Override
    protected final void attachEntity(ThemeEntity entity) {
        super.attachEntity(entity);
        // After the base class attaches the entity, the entity also receives this DAO's session
        // through __setDaoSession.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset allows the entity's columns to start partway along the row. A NULL id is read as
        // null, not 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ThemeEntity readEntity(Cursor cursor, int offset) {
        // The id is read with a null check, but name and keyword are not, since the schema forbids
        // NULL in those columns.
        ThemeEntity entity = new ThemeEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // name
            cursor.getString(offset + 2) // keyword
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ThemeEntity entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.getString(offset + 1));
        entity.setKeyword(cursor.getString(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(ThemeEntity entity, long rowId) {
        // rowId is the value SQLite assigned; in a table that has never held rows, the first
        // insert gets 1. The id is stored on the entity so that later updates and deletes target
        // that row.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(ThemeEntity entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ThemeEntity entity) {
        // Expects a non-null entity, unlike getKey. An entity with a null id counts as not yet
        // saved.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO refresh existing entity instances in place through
        // readEntity(cursor, entity, offset).
        return true;
    }
}
