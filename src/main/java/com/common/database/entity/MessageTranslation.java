/*
 * Holds one stored translation: a row id, the id of the message it translates, the translated text
 * and its language. MessageTranslationDao reads and writes these four fields, and
 * TranslationDatabase builds a new row with the no-argument constructor and setters before
 * inserting it.
 */
package com.common.database.entity;

public class MessageTranslation {

    private Long id;

    private String messageId;

    private String text;

    private String lang;

    public MessageTranslation(Long id, String messageId, String text,String lang) {
        this.id = id;
        this.messageId = messageId;
        this.text = text;
        this.lang = lang;
    }

    public Long getId() {
        return id;
    }

    public String getLang() {
        return lang;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getText() {
        return text;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setText(String text) {
        this.text = text;
    }

    public MessageTranslation() {
    }
}
