/*
 * Holds one DAO per table for a single session over the shared database. The constructor clones
 * each registered DaoConfig from the master's map, so the identity scope set here applies only to
 * this session. It then builds the DAOs on those copies and registers each under an entity class,
 * so generic session calls reach the matching DAO.
 */
package com.telsabex.callshow.dao;

import com.telsabex.callshow.entity.CollectedEntity;
import com.telsabex.callshow.entity.ContactsEntity;
import com.telsabex.callshow.entity.ThemeEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig collectedEntityDaoConfig;
    private final DaoConfig contactsEntityDaoConfig;
    private final DaoConfig themeEntityDaoConfig;
    private final DaoConfig localVideoEntityDaoConfig;

    private final CollectedEntityDao collectedEntityDao;
    private final ContactsEntityDao contactsEntityDao;
    private final ThemeEntityDao themeEntityDao;
    private final LocalVideoEntityDao localVideoEntityDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // clone() leaves the master's map untouched. initIdentityScope then gives this session its
        // own entity cache of the requested type; with Session scope, for example, loading id 5
        // twice returns the same object.
        collectedEntityDaoConfig = daoConfigMap.get(CollectedEntityDao.class).clone();
        collectedEntityDaoConfig.initIdentityScope(type);

        contactsEntityDaoConfig = daoConfigMap.get(ContactsEntityDao.class).clone();
        contactsEntityDaoConfig.initIdentityScope(type);

        themeEntityDaoConfig = daoConfigMap.get(ThemeEntityDao.class).clone();
        themeEntityDaoConfig.initIdentityScope(type);

        localVideoEntityDaoConfig = daoConfigMap.get(LocalVideoEntityDao.class).clone();
        localVideoEntityDaoConfig.initIdentityScope(type);

        // The DAOs are built only after their configs are scoped, because each DAO takes its
        // identity scope from the config it is given.
        collectedEntityDao = new CollectedEntityDao(collectedEntityDaoConfig, this);
        contactsEntityDao = new ContactsEntityDao(contactsEntityDaoConfig, this);
        themeEntityDao = new ThemeEntityDao(themeEntityDaoConfig, this);
        localVideoEntityDao = new LocalVideoEntityDao(localVideoEntityDaoConfig, this);

        registerDao(CollectedEntity.class, collectedEntityDao);
        registerDao(ContactsEntity.class, contactsEntityDao);
        registerDao(ThemeEntity.class, themeEntityDao);
        // LocalVideoEntityDao is registered under BaseEntity.class, so session-level insert,
        // update or delete calls on a BaseEntity are routed to it.
        registerDao(BaseEntity.class, localVideoEntityDao);
    }
    
    public CollectedEntityDao getCollectedEntityDao() {
        return collectedEntityDao;
    }

    public ContactsEntityDao getContactsEntityDao() {
        return contactsEntityDao;
    }

    public ThemeEntityDao getThemeEntityDao() {
        return themeEntityDao;
    }

    public LocalVideoEntityDao getLocalVideoEntityDao() {
        return localVideoEntityDao;
    }

}
