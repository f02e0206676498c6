package cn.quatevia.object;

public class Tasks {
	public String taskId;
    /**
     * The dates and the reward are strings, and no format is enforced here.
     */
    public String startDate;
	public String name;
    public String type;
    public String reward;
    public String endDate;
    public  String logo;
    /** Days the task still runs, an integer as text. */
    public String remainingDays;
}
