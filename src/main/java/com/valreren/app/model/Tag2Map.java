/*
 * Gives the tag-to-map join rows a table of their own.
 */
package com.valreren.app.model;

import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class Tag2Map extends Tag2 {
}
