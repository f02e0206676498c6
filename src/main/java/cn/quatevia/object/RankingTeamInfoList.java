/*
 * Reply with a list of RankingTeamInfo entries, their date, and a banner with its link.
 */
package cn.quatevia.object;

import java.util.ArrayList;

/**
 * 获取部门排行列表
 */
public class RankingTeamInfoList {
   public ArrayList<RankingTeamInfo> list;
   public String date;
    public String returnCode;
    public String returnMsg;
    public String banner;
    public String bannerUrl;
}
