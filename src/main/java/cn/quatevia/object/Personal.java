/*
 * Personal detail reply combining the caller's own PersonalSelf figures with a list of
 * PersonalList entries, plus date, banner and reply status.
 */
package cn.quatevia.object;

import java.util.ArrayList;

/**
 * 个人详情
 */
public class Personal {
    public PersonalSelf self;
    public ArrayList<PersonalList> list;
    public String date;
    public String banner;
    public String bannerUrl;
    public String returnCode;
    public String returnMsg;
}
