/*
 * Gives the app one process-wide access point to the translation table. It opens the database on
 * first use and runs each read and write on the RxJava io scheduler, and it delivers query results
 * to the caller's consumer on the Android main thread. getInstance must be called before any query
 * or save, because the constructor creates the static session.
 */
package com.common.database.manager;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import com.common.database.entity.MessageTranslation;
import com.common.database.greendao.DaoMaster;
import com.common.database.greendao.DaoSession;
import com.common.database.greendao.MessageTranslationDao;

import org.greenrobot.greendao.query.WhereCondition;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class TranslationDatabase {
    private static String dbName = "db_chat_translation";
    private static volatile TranslationDatabase instance;
    private static DaoSession daoSession;
    private static DaoMaster daoMaster;

    private TranslationDatabase(Context context) {

        // instance is still null while the constructor runs, so this branch runs on every
        // construction, and getInstance allows only one.
        if(instance == null){
            SQLiteOpenHelper helper = new DaoMaster.DevOpenHelper(context, dbName, null);
            daoMaster = new DaoMaster(helper.getWritableDatabase());
            daoSession = daoMaster.newSession();
        }

    }
    public static TranslationDatabase getInstance(Context context){

        // Double-checked locking: the volatile field lets the unsynchronized first read see a
        // fully built object, and the second check stops two threads that both saw null from
        // building two instances.
        if(instance == null){
            synchronized (TranslationDatabase.class){
                if(instance == null){
                    instance = new TranslationDatabase(context);
                }
            }
        }
        return instance;
    }

    public void queryTranslations(String messageId,String lang, Consumer<List<MessageTranslation>> callback){
        final WhereCondition messageIdProperty = MessageTranslationDao.Properties.MessageId.eq(messageId);
        final WhereCondition langProperty = MessageTranslationDao.Properties.Lang.eq(lang);
       // The two conditions are joined with AND, so only rows matching both the message id and the
       // language come back, possibly as an empty list.
       Observable.fromCallable(() -> daoSession.getMessageTranslationDao().queryBuilder()
                .where(messageIdProperty,langProperty)
                .list())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);

    }
    public void saveTranslation(String messageId,String text,String lang){
        MessageTranslation item = new MessageTranslation();
        item.setMessageId(messageId);
        item.setText(text);
        item.setLang(lang);
        // The new item has no id and MESSAGE_ID is unique, so saving again for the same message id
        // replaces the earlier row, whatever its language.
        Observable.fromCallable(() -> daoSession.getMessageTranslationDao().insertOrReplace(item))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long rowId) {
                        // The inserted entity is not used.
                    }
                });
    }



}
