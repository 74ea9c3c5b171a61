package com.common.database.greendao;

import com.common.database.entity.MessageTranslation;

import g.b.a.c_2;
import g.b.a.h.d_2;

import java.util.Map;

public class DaoSession extends c_2 {

    private final g.b.a.i.a_2 messageTranslationDaoConfig;

    private final MessageTranslationDao messageTranslationDao;

    public DaoSession(org.greenrobot.greendao.database.a_2 db, d_2 type,
                      Map<Class<? extends g.b.a.a_2<?, ?>>, g.b.a.i.a_2> daoConfigMap) {
        super(db);

        // daoConfigMap must hold an entry for MessageTranslationDao. Without one, get returns null
        // and the clone call throws a NullPointerException.
        messageTranslationDaoConfig = daoConfigMap.get(MessageTranslationDao.class).clone();
        messageTranslationDaoConfig.c(type);

        messageTranslationDao = new MessageTranslationDao(messageTranslationDaoConfig, this);

        a(MessageTranslation.class, messageTranslationDao);
    }
    
    public MessageTranslationDao getMessageTranslationDao() {
        return messageTranslationDao;
    }

}
