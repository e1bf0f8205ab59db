/*
 * Stores the App row through the inherited DAO.
 */
package com.valreren.app.repository;

import com.valreren.app.model.App;
import com.j256.ormlite.dao.Dao;

/**
 * The single App row.
 */
public class AppRepository extends BaseRepository<App> {

    public AppRepository(Dao<App, ?> dao) {
        super(dao);
    }

    public void update(App app) {
        // createOrUpdate inserts the row when its id is not stored yet and updates it otherwise.
        createOrUpdate(app);
    }
}
