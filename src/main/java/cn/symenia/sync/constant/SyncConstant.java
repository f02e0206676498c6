/*
 * Holds sync endpoint paths and return codes, plus a helper that builds a full URL by plain
 * concatenation.
 */
package cn.symenia.sync.constant;

public class SyncConstant {
    public static String GET_DATE_URL="sync/datalist";
    public static String PUT_DATA_URL="sync/putdata";
    public static String GET_DATA_URL="sync/getdata";
    public static final String SUCCESS="0000";
    public static final String SERVER_ERROR="a001";
    public static final String NOTNET_ERROR="w0001";
    public static final String INVALID_PARAMETER="c004";
    /**
     * Joins with no separator, so a domain ending in "/" plus GET_DATE_URL yields that domain
     * followed by sync/datalist.
     */
    public static String getURL(String domain,String command){
    	return domain+command;
    }
}
