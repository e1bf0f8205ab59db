/*
 * Documents are read and written only through the inherited queries, with no order column.
 */
package com.valreren.app.repository;

import com.valreren.app.model.Document;
import com.j256.ormlite.dao.Dao;

public class DocumentRepository extends BaseRepository<Document> {

    public DocumentRepository(Dao<Document, ?> dao) {
        super(dao);
    }
}
