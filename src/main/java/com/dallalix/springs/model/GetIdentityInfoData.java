/*
 * Identity info payload: user name, font size, language, role ids, two lists of menu columns, the
 * identity map, a report-column flag, gesture code and CMS columns.
 */
package com.dallalix.springs.model;

import java.io.Serializable;
import java.util.List;

public class GetIdentityInfoData implements Serializable {

    public String userId;
    public String userName;
    public String fontSize;
    public String languageType;
    public long[] roleList;
    public List<DynamicMenuItemModel> appTopColumnList;
    public List<DynamicMenuItemModel> appBottomsColumnList;
    public IdentityTypeMap identityTypeMap;
    public boolean showReportColumn;
    public String gestureCode;

    public List<CMSColumnListItemModel> cmsColumnList;
}
