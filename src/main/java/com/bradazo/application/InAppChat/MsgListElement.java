package com.bradazo.application.InAppChat;

/**
 * One chat bubble: the text and who wrote it (MsgDB.FROM_ME or MsgDB.FROM_SERVER).
 */
public class MsgListElement {
    private String msg;
    private String from;

    public MsgListElement(String msg, String from) {
        this.msg = msg;
        this.from = from;
    }

    public String getMsg() {
        return msg;
    }

    public String getFrom() {
        return from;
    }
}
