/*
 * Maps CollectedEntity objects to rows of the COLLECTED_ENTITY SQLite table through greenDAO's
 * AbstractDao. createTable and dropTable manage the schema, and bindValues turns an entity into
 * statement parameters for inserts and updates. readKey and readEntity turn cursor rows back into
 * objects. SQLite assigns ids on insert, and updateKeyAfterInsert copies them back into the
 * entity.
 */
package com.telsabex.callshow.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.telsabex.callshow.entity.CollectedEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "COLLECTED_ENTITY".
*/
public class CollectedEntityDao extends AbstractDao<CollectedEntity, Long> {

    public static final String TABLENAME = "COLLECTED_ENTITY";

    /**
     * Properties of entity CollectedEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * A Property's ordinal is its column's position in a row; ordinal 0 is the primary key,
         * which maps the nullable Long id to _id.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        /**
         * themeId is a primitive int, so its column is NOT NULL, and a unique index below allows
         * only one row per theme id.
         */
        public final static Property themeId = new Property(1, int.class, "themeId", false, "THEME_ID");
        public final static Property themeTitle = new Property(2, String.class, "themeTitle", false, "THEME_TITLE");
        public final static Property videoUrl = new Property(3, String.class, "videoUrl", false, "VIDEO_URL");
        public final static Property gifUrl = new Property(4, String.class, "gifUrl", false, "GIF_URL");
        public final static Property jpegUrl = new Property(5, String.class, "jpegUrl", false, "JPEG_URL");
        public final static Property authorId = new Property(6, int.class, "authorId", false, "AUTHOR_ID");
        public final static Property authorName = new Property(7, String.class, "authorName", false, "AUTHOR_NAME");
        public final static Property likeCount = new Property(8, int.class, "likeCount", false, "LIKE_COUNT");
        public final static Property downloadCount = new Property(9, int.class, "downloadCount", false, "DOWNLOAD_COUNT");
        public final static Property transmitCount = new Property(10, int.class, "transmitCount", false, "TRANSMIT_COUNT");
        public final static Property localeFilePath = new Property(11, String.class, "localeFilePath", false, "LOCALE_FILE_PATH");
    }


    public CollectedEntityDao(DaoConfig config) {
        super(config);
    }
    
    public CollectedEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, both statements get the prefix, for example CREATE TABLE IF NOT
        // EXISTS for the table and CREATE UNIQUE INDEX IF NOT EXISTS for the index, so a repeat
        // call leaves an existing schema alone; with false, a second call fails.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Each trailing number is the Property ordinal; for example, VIDEO_URL is column 3, is
        // bound as parameter 4 and is read at offset + 3.
        db.execSQL("CREATE TABLE " + constraint + "\"COLLECTED_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"THEME_ID\" INTEGER NOT NULL ," + // 1: themeId
                "\"THEME_TITLE\" TEXT," + // 2: themeTitle
                "\"VIDEO_URL\" TEXT," + // 3: videoUrl
                "\"GIF_URL\" TEXT," + // 4: gifUrl
                "\"JPEG_URL\" TEXT," + // 5: jpegUrl
                "\"AUTHOR_ID\" INTEGER NOT NULL ," + // 6: authorId
                "\"AUTHOR_NAME\" TEXT," + // 7: authorName
                "\"LIKE_COUNT\" INTEGER NOT NULL ," + // 8: likeCount
                "\"DOWNLOAD_COUNT\" INTEGER NOT NULL ," + // 9: downloadCount
                "\"TRANSMIT_COUNT\" INTEGER NOT NULL ," + // 10: transmitCount
                "\"LOCALE_FILE_PATH\" TEXT);"); // 11: localeFilePath
        // Add Indexes: one row a theme, so insertOrReplace of a server page replaces a local like
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_COLLECTED_ENTITY_THEME_ID ON \"COLLECTED_ENTITY\"" +
                " (\"THEME_ID\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // The IF EXISTS prefix makes dropping a missing table a no-op instead of an SQLite error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"COLLECTED_ENTITY\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, CollectedEntity entity) {
        // The statement is reused, and a null field just skips its bind, so clearing first stops
        // the previous entity's value from staying at that index. An unbound parameter is NULL in
        // SQLite, so a null id lets AUTOINCREMENT pick the key.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Statement parameters are 1-based, so each bind index is the ordinal plus one, running
        // from themeId at 2 to localeFilePath at 12.
        stmt.bindLong(2, entity.getThemeId());
 
        String themeTitle = entity.getThemeTitle();
        if (themeTitle != null) {
            stmt.bindString(3, themeTitle);
        }
 
        String videoUrl = entity.getVideoUrl();
        if (videoUrl != null) {
            stmt.bindString(4, videoUrl);
        }
 
        String gifUrl = entity.getGifUrl();
        if (gifUrl != null) {
            stmt.bindString(5, gifUrl);
        }
 
        String jpegUrl = entity.getJpegUrl();
        if (jpegUrl != null) {
            stmt.bindString(6, jpegUrl);
        }
        // Primitive int fields are always bound to match their NOT NULL columns, and one that was
        // never set is stored as 0.
        stmt.bindLong(7, entity.getAuthorId());
 
        String authorName = entity.getAuthorName();
        if (authorName != null) {
            stmt.bindString(8, authorName);
        }
        stmt.bindLong(9, entity.getLikeCount());
        stmt.bindLong(10, entity.getDownloadCount());
        stmt.bindLong(11, entity.getTransmitCount());
 
        String localeFilePath = entity.getLocaleFilePath();
        if (localeFilePath != null) {
            stmt.bindString(12, localeFilePath);
        }
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, CollectedEntity entity) {
        // Does the same binding as the DatabaseStatement overload, but for a raw Android
        // SQLiteStatement, so the two overloads must change together.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getThemeId());
 
        String themeTitle = entity.getThemeTitle();
        if (themeTitle != null) {
            stmt.bindString(3, themeTitle);
        }
 
        String videoUrl = entity.getVideoUrl();
        if (videoUrl != null) {
            stmt.bindString(4, videoUrl);
        }
 
        String gifUrl = entity.getGifUrl();
        if (gifUrl != null) {
            stmt.bindString(5, gifUrl);
        }
 
        String jpegUrl = entity.getJpegUrl();
        if (jpegUrl != null) {
            stmt.bindString(6, jpegUrl);
        }
        stmt.bindLong(7, entity.getAuthorId());
 
        String authorName = entity.getAuthorName();
        if (authorName != null) {
            stmt.bindString(8, authorName);
        }
        stmt.bindLong(9, entity.getLikeCount());
        stmt.bindLong(10, entity.getDownloadCount());
        stmt.bindLong(11, entity.getTransmitCount());
 
        String localeFilePath = entity.getLocaleFilePath();
        if (localeFilePath != null) {
            stmt.bindString(12, localeFilePath);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, which is nonzero when a query
        // selects other columns first.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public CollectedEntity readEntity(Cursor cursor, int offset) {
        // Arguments go to the all-fields constructor in column order, and isNull checks turn an
        // SQL NULL into a Java null for the object-typed fields.
        CollectedEntity entity = new CollectedEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // themeId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // themeTitle
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // videoUrl
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // gifUrl
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // jpegUrl
            cursor.getInt(offset + 6), // authorId
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // authorName
            cursor.getInt(offset + 8), // likeCount
            cursor.getInt(offset + 9), // downloadCount
            cursor.getInt(offset + 10), // transmitCount
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11) // localeFilePath
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, CollectedEntity entity, int offset) {
        // Refills an existing instance in place from the same column positions, which greenDAO
        // uses to refresh an entity it already holds.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setThemeId(cursor.getInt(offset + 1));
        entity.setThemeTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setVideoUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setGifUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setJpegUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setAuthorId(cursor.getInt(offset + 6));
        entity.setAuthorName(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setLikeCount(cursor.getInt(offset + 8));
        entity.setDownloadCount(cursor.getInt(offset + 9));
        entity.setTransmitCount(cursor.getInt(offset + 10));
        entity.setLocaleFilePath(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(CollectedEntity entity, long rowId) {
        // Writing the row id back lets later update or delete calls find this row by key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(CollectedEntity entity) {
        // Returns null both for a null entity and for one that was never inserted, whose id is
        // still null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(CollectedEntity entity) {
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // True lets greenDAO update rows from entities and refresh instances in place.
        return true;
    }
    
}
