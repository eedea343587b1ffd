/*
 * Creates the empty carrier table, whose rows hold a timestamp, telephone and country codes, SMS
 * fields, toll and recurrence flags and an autoincrement id; the statement fails if the table
 * already exists.
 */
package app.db.upgrade2;

import android.database.sqlite.SQLiteDatabase;


import java.util.ArrayList;

/**
 * Creates the carrier table
 * 
 */
public final class CarrierTableUpgrade
{
	public static void createCarrierTable(SQLiteDatabase db) 
    {
	    ArrayList<String> queries = new ArrayList<String>();
	    queries.add("CREATE TABLE `carrier` (`timestamp` BIGINT , `tel_code` VARCHAR , `tel` VARCHAR , `iso_country` VARCHAR , `iso_lang` VARCHAR , `mobile_network_id` INTEGER , `name` VARCHAR , `sms` VARCHAR , `sms_payload` VARCHAR , `is_toll` SMALLINT , `is_recurring` SMALLINT , `id` INTEGER PRIMARY KEY AUTOINCREMENT );");
	    for(String query : queries)
	    {
	         db.execSQL(query);
	    } 
	}
}
