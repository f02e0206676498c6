package cn.quatevia.object;

/**
 * 团队活动详情参数
 */
public class TeamTaskDetalis {
    public String banner;
    public String teamStep;
    public String introduction;
    public String quolification;
    public String name;
    public String condition;
    public String startDate;
    public String endDate;
    public String userStep;
    public String reward;
    public String type;
    /**
     * The participation flag is a string, so compare its text instead of treating it as a boolean.
     */
    public String isParticipator;
    /** Days the task still runs, an integer as text. */
    public String remainingDays;
}
