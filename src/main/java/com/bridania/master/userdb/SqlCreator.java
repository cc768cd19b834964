/*
 * Lets each user-database row class hand over its own table definition as text.
 */
package com.bridania.master.userdb;

/**
 * Supplies the create statement of one user-database table; UserDatabase runs each creator's
 * statement when the database file is made.
 */
public interface SqlCreator {

    String getSqlCreateString();
}
