package cn.quatevia.object;

/**
 * 部门排行信息
 */
public class RankingTeam {
    public String name;
    public String logo;
    public String subsidiaryName;//分公司名称
    public String departmentName;//部门名称
    public String topDailyRank;//历史最好成绩排名
    public String topDailySteps;//历史最好成绩
    /**
     * Counts and ranks are strings. In string order "10" sorts before "9", so parse them before
     * sorting.
     */
    public String memberCount;//部门成员数量
    public String topDailyMembers;//历史部门活跃人数
}
