package com.telsabex.callshow.entity;

import com.telsabex.callshow.dao.DaoSession;
import com.telsabex.callshow.dao.ThemeEntityDao;

import java.util.List;

import org.greenrobot.greendao.DaoException;

/**
 * Theme record whose contacts list loads lazily; the DAO-backed methods only work after
 * __setDaoSession has attached a session.
 */
public class ThemeEntity {

    private Long id;
    private String name;
    private String keyword;
    /**
     * Null means not loaded yet; an empty list means loaded with no matching contacts.
     */
    private List<ContactsEntity> contactsEntityList;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient ThemeEntityDao myDao;

    public ThemeEntity(Long id, String name, String keyword) {
        this.id = id;
        this.name = name;
        this.keyword = keyword;
    }

    public ThemeEntity() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     */
    public List<ContactsEntity> getContactsEntityList() {
        // The query runs outside the lock, so two threads may both query, but only the first
        // result is stored and both callers return it.
        if (contactsEntityList == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            List<ContactsEntity> contactsEntityListNew = daoSession.getContactsEntityDao()._queryThemeEntity_ContactsEntityList(id);
            synchronized (this) {
                if (contactsEntityList == null) {
                    contactsEntityList = contactsEntityListNew;
                }
            }
        }
        return contactsEntityList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetContactsEntityList() {
        // Synchronized so a reset cannot interleave with the guarded assignment in the getter; the
        // next get queries again.
        contactsEntityList = null;
    }

    /**
     * Deletes this entity through its DAO.
     * Entity must be attached to an entity context.
     */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /**
     * Reloads this entity through its DAO.
     * Entity must be attached to an entity context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    /**
     * Updates this entity through its DAO.
     * Entity must be attached to an entity context.
     */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity, so delete, refresh and update then throw DaoException;
        // an already loaded contacts list is kept.
        myDao = daoSession != null ? daoSession.getThemeEntityDao() : null;
    }
}
