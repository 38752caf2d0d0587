/*
 * Holds a titled text document with id, title and content strings, each with a plain getter and
 * setter; unset fields stay null.
 */
package com.hb.coffee.model;

import java.io.Serializable;

public class Document implements Serializable {

    private String content;
    private String id;
    private String title;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
