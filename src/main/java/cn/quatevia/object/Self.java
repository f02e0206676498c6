/*
 * Reply describing the caller's own stats: today's steps, total distance, rank and percentage,
 * best day's steps and rank, and tasks completed. All are strings, next to banner data.
 */
package cn.quatevia.object;

public class Self {
    public String returnCode;
    public String returnMsg;
    public String nickname;
    public String avatar;
    public String gender;
    public String dailySteps;//今日步数
    public String totalDistance;//总里程
    public String location;
    public String rankingPercentage;
    public String rankingNumber;//排名
    public String topDailySteps;//历史最高步数
    public String topDailyRank;//历史最高排名
    public String taskCompleted;//完成任务次数
    public String banner;
    public String bannerUrl;
}
