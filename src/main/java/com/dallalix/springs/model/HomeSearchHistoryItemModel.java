/*
 * Serializable record for one search history entry, holding only its title.
 */
package com.dallalix.springs.model;

import java.io.Serializable;

public class HomeSearchHistoryItemModel implements Serializable {

    public String title;
}
