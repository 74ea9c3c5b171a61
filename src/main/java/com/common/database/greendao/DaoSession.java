/*
 * Builds the per-session MessageTranslationDao from the configuration registered in DaoMaster,
 * then registers it so the session's generic entity calls reach it. Each session clones that
 * config, so its identity scope is its own and is not shared with other sessions.
 */
package com.common.database.greendao;

import com.common.database.entity.MessageTranslation;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig messageTranslationDaoConfig;

    private final MessageTranslationDao messageTranslationDao;

    public DaoSession(Database db, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // get returns null if DaoMaster did not register MessageTranslationDao, and clone would
        // then throw.
        messageTranslationDaoConfig = daoConfigMap.get(MessageTranslationDao.class).clone();
        messageTranslationDaoConfig.initIdentityScope(type);

        messageTranslationDao = new MessageTranslationDao(messageTranslationDaoConfig, this);

        registerDao(MessageTranslation.class, messageTranslationDao);
    }
    
    public MessageTranslationDao getMessageTranslationDao() {
        return messageTranslationDao;
    }

}
