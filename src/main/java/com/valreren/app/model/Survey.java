/*
 * One survey of an event stored as an ORMLite row. The questions stay as the JSON text received
 * and are not decoded here. answers is a plain in-memory map that starts empty, is never stored,
 * and is empty again whenever the survey is loaded.
 */
package com.valreren.app.model;

import com.valreren.app.parser.BaseParser;
import com.google.gson.internal.LinkedTreeMap;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.HashMap;

@DatabaseTable
public class Survey {
    @DatabaseField(columnName = "_id", id = true)
    public String id;
    @DatabaseField
    public String name;
    @DatabaseField
    //json array of questions
    public String questions;
    @DatabaseField
    public String appEventId;
    /**
     * Not a column: question id to answer, filled by whoever fills the survey.
     */
    public HashMap<String, Object> answers = new HashMap<String, Object>();

    public void parseFromLinkedTreeMap(LinkedTreeMap<String, Object> item, AppEvent event) {
        this.id = (String) BaseParser.getValue(item, "id");
        this.name = (String) BaseParser.getValue(item, "name");
        this.questions = BaseParser.getValueJson(item, "questions");
        this.appEventId = event.id;
    }
}
