/*
 * Request body for a version check: BaseRequest fills the headers from stored preferences when it
 * is built, and the nested parameter object is created with each request so callers only set its
 * fields before sending.
 */
package com.dallalix.springs.model;

import com.dallalix.springs.model.network.BaseRequest;

public class TestCheckVersionRequestParams  extends BaseRequest {

    public UpgradeParameter  parameter = new UpgradeParameter();

    /**
     * Inner class bound to its enclosing request; all strings start null and clientType and
     * envType start at 0 until set.
     */
    public class  UpgradeParameter{
        public String pid;
        public String upgradeLevel;
        public String cid;
        public String adid;
        public String uid;
        public String pkg;
        public String vName;
        public String vCode;
        public String ke;
        public String mno;
        public String sv;
        public String osVersion;
        public String tsv;
        public String nt;
        public String ma;
        public int clientType;
        public int envType;
        public String md5;
        public String model;
        public String phoneBrand;
    }
}
