/*
 * Maps BaseEntity objects, each an id plus the strings name, keyword, extraOne and extraTwo, to
 * the LOCAL_VIDEO_ENTITY table through greenDAO. createTable and dropTable manage the schema, and
 * the two bindValues overloads write an entity into statement parameters. readKey and the two
 * readEntity methods rebuild entities from a cursor. Every text column is nullable and there is no
 * unique index, so duplicate rows are allowed.
 */
package com.telsabex.callshow.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "LOCAL_VIDEO_ENTITY" (rows are BaseEntity: name = title, keyword = cover image,
 * extraOne = local path, extraTwo = video url).
*/
public class LocalVideoEntityDao extends AbstractDao<BaseEntity, Long> {

    public static final String TABLENAME = "LOCAL_VIDEO_ENTITY";

    /**
     * Properties of entity BaseEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * A Property's ordinal is its column's position in a row, and only id, mapped to _id, is
         * the primary key.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property name = new Property(1, String.class, "name", false, "NAME");
        public final static Property keyword = new Property(2, String.class, "keyword", false, "KEYWORD");
        public final static Property extraOne = new Property(3, String.class, "extraOne", false, "EXTRA_ONE");
        public final static Property extraTwo = new Property(4, String.class, "extraTwo", false, "EXTRA_TWO");
    }


    public LocalVideoEntityDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The two-argument form attaches the DAO to a DaoSession, and the one-argument form builds it
     * from the DaoConfig alone.
     */
    public LocalVideoEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // ifNotExists adds the IF NOT EXISTS prefix, so a repeat call on an existing table does
        // nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The column order fixes positions 0 to 4, which the bind indices (position plus one) and
        // the cursor offsets below depend on.
        db.execSQL("CREATE TABLE " + constraint + "\"LOCAL_VIDEO_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"KEYWORD\" TEXT," + // 2: keyword
                "\"EXTRA_ONE\" TEXT," + // 3: extraOne
                "\"EXTRA_TWO\" TEXT);"); // 4: extraTwo
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // The IF EXISTS prefix makes dropping a missing table a no-op instead of an SQLite error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LOCAL_VIDEO_ENTITY\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, BaseEntity entity) {
        // The statement is reused, so clearing stops a previous entity's strings from staying
        // bound when this entity's field is null; a null id stays unbound, and AUTOINCREMENT then
        // picks the key.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // Each string is bound only when it is non-null, with name at parameter 2 and extraTwo at
        // 5.
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String keyword = entity.getKeyword();
        if (keyword != null) {
            stmt.bindString(3, keyword);
        }
 
        String extraOne = entity.getExtraOne();
        if (extraOne != null) {
            stmt.bindString(4, extraOne);
        }
 
        String extraTwo = entity.getExtraTwo();
        if (extraTwo != null) {
            stmt.bindString(5, extraTwo);
        }
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, BaseEntity entity) {
        // Does the same binding as the DatabaseStatement overload, but for a raw SQLiteStatement,
        // so both overloads must change together.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String keyword = entity.getKeyword();
        if (keyword != null) {
            stmt.bindString(3, keyword);
        }
 
        String extraOne = entity.getExtraOne();
        if (extraOne != null) {
            stmt.bindString(4, extraOne);
        }
 
        String extraTwo = entity.getExtraTwo();
        if (extraTwo != null) {
            stmt.bindString(5, extraTwo);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start, and the key is the column at offset + 0,
        // which is null when that column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public BaseEntity readEntity(Cursor cursor, int offset) {
        // Arguments go to the five-field constructor in column order, and each isNull check turns
        // an SQL NULL into a Java null.
        BaseEntity entity = new BaseEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // keyword
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // extraOne
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // extraTwo
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, BaseEntity entity, int offset) {
        // Refills an existing instance in place, which greenDAO uses when it refreshes an entity
        // it already holds.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setKeyword(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setExtraOne(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setExtraTwo(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(BaseEntity entity, long rowId) {
        // Copying the SQLite row id back into the entity lets later update or delete calls find
        // the row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(BaseEntity entity) {
        // Returns null for a null entity and for one that has not been inserted.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(BaseEntity entity) {
        // True once an id has been set by an insert or by reading a row.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // True lets greenDAO update rows from entities and refresh instances in place.
        return true;
    }
    
}
