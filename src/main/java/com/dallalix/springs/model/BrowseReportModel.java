/*
 * Holds a report's name and the URL of its attachment.
 */
package com.dallalix.springs.model;

import java.io.Serializable;

public class BrowseReportModel implements Serializable {

    public String attachmentUrl;
    public String reportName;
}
