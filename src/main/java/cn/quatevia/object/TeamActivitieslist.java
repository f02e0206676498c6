/*
 * Serializable reply holding the list of TeamActivities plus return code and message.
 */
package cn.quatevia.object;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 团队活动
 */
public class TeamActivitieslist implements Serializable {
    private static final long serialVersionUID = 5886799928116516301L;
    public String returnCode;
    public String returnMsg;
	public ArrayList<TeamActivities> tasks;
 
}
