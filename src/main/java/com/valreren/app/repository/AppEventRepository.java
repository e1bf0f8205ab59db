/*
 * Lists every stored AppEvent through the inherited ORMLite DAO.
 */
package com.valreren.app.repository;

import com.valreren.app.model.AppEvent;
import com.valreren.app.utils.Tools;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;

public class AppEventRepository extends BaseRepository<AppEvent> {

    public AppEventRepository(Dao<AppEvent, ?> dao) {
        super(dao);
    }

    public ArrayList<AppEvent> findAll() {
        try {
            // Copies the DAO result into an ArrayList; a failed query is logged and gives an empty
            // list, never null.
            return new ArrayList<AppEvent>(dao.queryForAll());
        } catch (SQLException e) {
            Tools.logErrorMessage(e.getMessage());
            return new ArrayList<AppEvent>();
        }
    }
}
