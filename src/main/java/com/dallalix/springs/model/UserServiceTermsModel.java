/*
 * Holds a service terms entry as a url and a title.
 */
package com.dallalix.springs.model;

import java.io.Serializable;

public class UserServiceTermsModel implements Serializable {

    public String url;

    public String title;
}
