/*
 * Serializable team activity record made of string fields. The static copy method transfers all of
 * its values into another existing instance.
 */
package cn.quatevia.object;

import java.io.Serializable;

/**
 * 团队活动参数
 */
public class TeamActivities implements Serializable {
    private static final long serialVersionUID = 8812986117071748132L;

	public String taskId;
    public String type;
	public String name;
	public String tag;
	public String startDate;
	public String endDate;
	public String banner;
	public String reward;
    public String logo;
    public String linkUrl;
    public String pNumbers;
    public String pid;


    /**
     * Assigns every one of src's twelve fields into des, sharing the String references, so des
     * ends up equal field by field. Neither argument may be null.
     */
    public static void copy (TeamActivities src,TeamActivities des){
    	des.taskId = src.taskId;
    	des.type = src.type;
    	des.name =src.name;
    	des.tag=src.tag;
       	des.tag=src.tag;
        des.logo=src.logo;
    	des.startDate=src.startDate;
    	des.endDate=src.endDate;
    	des.reward=src.reward;
    	des.banner=src.banner;
        des.linkUrl=src.linkUrl;
        des.pNumbers=src.pNumbers;
        des.pid=src.pid;
    }
}
